/*
 * Contacts are read once the permission is held, gathered per contact, merged with the stored
 * choice and then shown. mList holds the beans and mTexts the row texts at the same positions, and
 * updateList must run after any change to mList so texts and checks follow it. A choice changes in
 * two ways: a direct toggle for single-number contacts, or a round trip through InfoChooseActivity
 * for the rest. Both end in saveChoice, which rebuilds the whole choice from the flags in mList.
 */
package com.lanvano.health.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.ConstactBean;
import com.lanvofen.morellato.m02.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The phone's contacts that have numbers, one ConstactBean each. A tap chooses a contact; one with
 * several numbers opens InfoChooseActivity in its contact mode, and the numbers chosen there are
 * kept on the contact as its subscript. Each change of the choice sends the chosen contacts, each
 * with the numbers that count, to the band and keeps the choice under "key_contacts".
 */
public class ContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The two request codes keep the permission reply and the number-choice result apart.
     */
    private final int REQUEST_CONTACTS = 0x01;
    private final int REQUEST_CHOOSE_NUMBER = 0x02;
    private ListView listView;
    /**
     * Indexed like the list rows, so a position from the ListView or from InfoChooseActivity
     * points into it.
     */
    private ArrayList<ConstactBean> mList = new ArrayList<>();
    /**
     * The adapter reads this list itself, so it is refilled in place and never replaced.
     */
    private List<String> mTexts = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initTitleBar(R.string.setting_contacts);
        listView = findViewById(R.id.contacts_lv);
        listView.setEmptyView(findViewById(R.id.contacts_empty_tv));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mTexts);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Below Android 6.0 the permission comes with the install, so contacts load at once;
        // otherwise they load only when the grant arrives, and a refusal leaves the list empty
        // with its empty view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        } else {
            loadContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since only one permission is asked for.
        if (requestCode == REQUEST_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    /**
     * One row per phone number comes back; rows of the same contact are gathered into one bean. A
     * contact kept as chosen, with the same name and numbers, is chosen again.
     */
    private void loadContacts() {
        // Keyed by contact id so that the rows of one contact meet in one bean; the linked map
        // keeps the order by display name that the query asks for.
        LinkedHashMap<Long, ConstactBean> contacts = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(2);
                // Rows without a number are skipped, so a contact with no numbers makes no bean.
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                ConstactBean bean = contacts.get(cursor.getLong(0));
                if (bean == null) {
                    bean = new ConstactBean();
                    bean.setName(cursor.getString(1));
                    contacts.put(cursor.getLong(0), bean);
                }
                bean.getPhoneno().add(number);
            }
            cursor.close();
        }
        mList.clear();
        mList.addAll(contacts.values());
        List<ConstactBean> chosen = (List<ConstactBean>) Settings.bracelet().getObject("key_contacts");
        if (chosen != null) {
            for (int i = 0; i < mList.size(); i++) {
                for (ConstactBean bean : chosen) {
                    // The match needs the same name and the same numbers in the same order; a
                    // contact who gained a number after the choice was stored is shown unchosen.
                    // The stored bean replaces the fresh one, so its flag and subscript come back.
                    if (bean.getName().equals(mList.get(i).getName()) && bean.getPhoneno().equals(mList.get(i).getPhoneno())) {
                        mList.set(i, bean);
                    }
                }
            }
        }
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConstactBean bean = mList.get(position);
        // A contact with one number needs no picking, so a tap toggles it at once.
        if (bean.getPhoneno().size() > 1) {
            Intent intent = new Intent(this, InfoChooseActivity.class);
            intent.putExtra(InfoChooseActivity.EXTRA_FORM_CONTACT, InfoChooseActivity.MODE_FORM_CONTACT_Y);
            intent.putExtra(InfoChooseActivity.EXTRA_MODE, InfoChooseActivity.MODE_MULTIPLE);
            intent.putExtra(InfoChooseActivity.EXTRA_TITLE, bean.getName());
            intent.putExtra(InfoChooseActivity.EXTRA_DATA, bean);
            // The position goes out and comes back so the result can be put into its row.
            intent.putExtra(InfoChooseActivity.EXTRA_POSTION, position);
            startActivityForResult(intent, REQUEST_CHOOSE_NUMBER);
        } else {
            bean.setFlag(!bean.getFlag());
            saveChoice();
        }
        // Runs on both paths: for a multi-number contact the ListView has already flipped the
        // row's check on the tap, and this sets it back to the bean's flag until the result
        // arrives.
        updateList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_NUMBER && resultCode == RESULT_OK && data != null) {
            int position = data.getIntExtra(InfoChooseActivity.EXTRA_POSTION, -1);
            ConstactBean bean = (ConstactBean) data.getSerializableExtra(InfoChooseActivity.EXTRA_DATA);
            ArrayList<Integer> chosen = (ArrayList<Integer>) data.getSerializableExtra(InfoChooseActivity.EXTRA_RESULT);
            // A cancelled chooser, a missing extra or a position outside the list changes nothing.
            if (position >= 0 && position < mList.size() && bean != null && chosen != null) {
                // No number chosen means the contact is not chosen either.
                bean.setSubscript(chosen);
                bean.setFlag(!chosen.isEmpty());
                // The bean that comes back replaces the one in the row.
                mList.set(position, bean);
                saveChoice();
                updateList();
            }
        }
    }

    /**
     * Two lists come from the flags: chosen keeps the whole beans, with subscripts, for restoring
     * this screen, and contacts holds new beans with only the name and the numbers that count, for
     * the band.
     */
    private void saveChoice() {
        ArrayList<ConstactBean> chosen = new ArrayList<>();
        ArrayList<ConstactBean> contacts = new ArrayList<>();
        for (ConstactBean bean : mList) {
            if (bean.getFlag()) {
                chosen.add(bean);
                ConstactBean contact = new ConstactBean();
                contact.setName(bean.getName());
                contact.setPhoneno(numbers(bean));
                contacts.add(contact);
            }
        }
        // When there is no command sender nothing goes to the band, but the choice is still
        // stored.
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().setContacts(contacts);
        }
        Settings.bracelet().putObject("key_contacts", chosen);
    }

    /**
     * The numbers that count: the chosen ones, or all of them when none were picked one by one.
     */
    private ArrayList<String> numbers(ConstactBean bean) {
        // Example: numbers [A, B, C] with subscript [0, 2] give [A, C]. An unchosen contact
        // returns all its numbers.
        if (bean.getFlag() && bean.getSubscript().size() > 0) {
            ArrayList<String> numbers = new ArrayList<>();
            for (int sub : bean.getSubscript()) {
                numbers.add(bean.getPhoneno().get(sub));
            }
            return numbers;
        }
        // This is the bean's own list, not a copy, and saveChoice puts it straight on the band's
        // bean.
        return bean.getPhoneno();
    }

    /**
     * A row shows the name and the numbers that count.
     */
    private void updateList() {
        mTexts.clear();
        for (ConstactBean bean : mList) {
            mTexts.add(bean.getName() + "\n" + TextUtils.join(", ", numbers(bean)));
        }
        mAdapter.notifyDataSetChanged();
        // Checks are set by position from the flags after the texts are refreshed.
        for (int i = 0; i < mList.size(); i++) {
            listView.setItemChecked(i, mList.get(i).getFlag());
        }
    }
}
