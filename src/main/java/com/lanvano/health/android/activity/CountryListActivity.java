/*
 * One country-only Locale is built per ISO code, the Locales are sorted by their names in the
 * current language, and those names are shown. mList and the shown names share positions, so a
 * tapped position maps back to its Locale.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvano.health.android.BaseActivity;
import com.lanvofen.morellato.m02.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the countries by their names in the phone's language. A tap returns the chosen name under
 * EXTRA_COUNTRY and its ISO code under EXTRA_COUNTRY_CODE.
 */
public class CountryListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_COUNTRY = "country";
    public static final String EXTRA_COUNTRY_CODE = "country_code";
    private List<Locale> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        initTitleBar(R.string.setting_weather);
        for (String code : Locale.getISOCountries()) {
            // With an empty language the Locale stands for the country alone, which is all
            // getDisplayCountry and getCountry need.
            mList.add(new Locale("", code));
        }
        // A Collator compares by the rules of the default locale, so accented names sort beside
        // their plain letters instead of after Z, where String.compareTo would put them.
        final Collator collator = Collator.getInstance();
        Collections.sort(mList, new Comparator<Locale>() {
            @Override
            public int compare(Locale a, Locale b) {
                return collator.compare(a.getDisplayCountry(), b.getDisplayCountry());
            }
        });
        List<String> names = new ArrayList<>();
        for (Locale locale : mList) {
            names.add(locale.getDisplayCountry());
        }
        ListView listView = findViewById(R.id.country_lv);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Locale locale = mList.get(position);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_COUNTRY, locale.getDisplayCountry());
        // getCountry gives back the two-letter ISO code the Locale was made from, such as "FR" for
        // France.
        intent.putExtra(EXTRA_COUNTRY_CODE, locale.getCountry());
        setResult(RESULT_OK, intent);
        finish();
    }
}
