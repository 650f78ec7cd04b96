/*
 * Shows a list of strings in which the user picks one or several entries, and returns the choice
 * to the caller as a result. In contact mode the strings are the phone numbers of a ConstactBean:
 * the bean's flag and subscript indices preselect entries, and the result is the chosen indices
 * together with the bean and the two positions passed in. In the other mode the strings and the
 * preselection come as string lists, and the result is the list of chosen strings. The selection
 * is kept as strings in resultList, so each list row looks itself up by value.
 */
package com.lanvano.health.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.entity.ConstactBean;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;

import java.util.ArrayList;

/**
 * 信息选择界面
 */
public class InfoChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final boolean MODE_FORM_CONTACT_Y=true;
    public static final boolean MODE_FORM_CONTACT_N=false;
    public static final String EXTRA_FORM_CONTACT="_contact";

    /**
     * MODE_SINGLE keeps at most one chosen item. Any other mode value toggles items, up to
     * mMaxChoose.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTIPLE = 1;
    public static final String EXTRA_RESULT = "_result";
    public static final String EXTRA_TITLE = "_title";
    public static final String EXTRA_MODE = "_mode";
    public static final String EXTRA_POSTION="_postion";
    public static final String EXTRA_SELECTED_ITEM_POSITION="_selecteditemposition";
    public static final String EXTRA_MAX_CHOOSE = "_max_choose";
    public static final String EXTRA_DATA = "_data";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    private ListView listView;
    private CommonAdapter<String> mAdapter;
    private int mMode = MODE_SINGLE;
    /**
     * A value of 0 or less, including the default -1, means there is no limit in multiple mode.
     */
    private int mMaxChoose=-1;
    private boolean mForm;
    private int mPostion;
    private int mSelcetPostion;
    private ConstactBean mBean;
    private Context mContext;
    private ArrayList<String> mList = new ArrayList<>();
    /**
     * Holds the chosen values, not positions. Equal strings in mList therefore share one selection
     * state.
     */
    private ArrayList<String> resultList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_info_choose);
        setStatusBarHeight();
        mMode = getIntent().getIntExtra(EXTRA_MODE, MODE_SINGLE);
        mForm = getIntent().getBooleanExtra(EXTRA_FORM_CONTACT,false);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        mMaxChoose=getIntent().getIntExtra(EXTRA_MAX_CHOOSE,-1);
        if (mForm){
            mBean= (ConstactBean) getIntent().getSerializableExtra(EXTRA_DATA);
            mPostion=getIntent().getIntExtra(EXTRA_POSTION,-1);
            mSelcetPostion=getIntent().getIntExtra(EXTRA_SELECTED_ITEM_POSITION,-1);
            if (mBean!=null){
                // A set flag with indices preselects only those numbers. A set flag with an empty
                // index list preselects every number. A cleared flag preselects nothing.
                if (mBean.getFlag()){
                    ArrayList<Integer> subscript = mBean.getSubscript();
                    if (mBean.getSubscript().size()>0){
                        ArrayList<String> list=mBean.getPhoneno();
                        for (int sub:subscript){
                            resultList.add(list.get(sub));
                        }
                    }else {
                        if (mBean.getPhoneno()!=null){
                            resultList.addAll(mBean.getPhoneno());
                        }
                    }
                }
                if (mBean.getPhoneno()!=null) mList.addAll(mBean.getPhoneno());
            }
        }else {
            ArrayList<String> dataList = getIntent().getStringArrayListExtra(EXTRA_DATA);
            if (dataList != null) mList.addAll(dataList);
            // Preselected strings that are not in the data list are still kept in resultList. In
            // plain mode they are returned unchanged on confirm.
            if (getIntent().hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
                ArrayList<String> tempList = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
                if (tempList != null) resultList.addAll(tempList);
            }
        }
        init(title);
    }


    private void init(String title) {
        listView = findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        GillsansTextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText(title);
        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                if (mForm){
                    ArrayList<Integer> indexList=new ArrayList<>();
                    for (String result:resultList){
                        // indexOf returns the first match, so a duplicated number always maps to
                        // its first position. Selected values that are not in mList are dropped.
                        int i = mList.indexOf(result);
                        if (i!=-1) indexList.add(i);
                    }
                    // The flag is only ever set here, never cleared, so a bean that came in
                    // flagged stays flagged even when nothing is chosen.
                    if (indexList.size()>0) mBean.setFlag(true);
                    intent.putExtra(EXTRA_SELECTED_ITEM_POSITION, mSelcetPostion);
                    intent.putExtra(EXTRA_POSTION, mPostion);
                    intent.putExtra(EXTRA_DATA, mBean);
                    intent.putExtra(EXTRA_RESULT, indexList);
                }else {
                    // Returns the chosen strings in the order they were picked, not in list order.
                    intent.putExtra(EXTRA_RESULT, resultList);
                }
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        mAdapter = new CommonAdapter<String>(mContext, mList, R.layout.item_info_choose) {
            @Override
            public void convert(ViewHolder holder, String item) {
                holder.setTextView(R.id.content_tv, item);
                if (resultList.contains(item)) {
                    holder.setImageView(R.id.status_iv, R.mipmap.mis_btn_selected);
                } else {
                    holder.setImageView(R.id.status_iv, R.mipmap.mis_btn_unselected);
                }
            }
        };
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Single mode replaces the selection, so tapping the chosen item again keeps it selected.
        String item = mList.get(position);
        if (mMode == MODE_SINGLE) {
            resultList.clear();
            resultList.add(item);
        } else {
            if (resultList.contains(item)) {
                resultList.remove(item);
            } else {
                int size=resultList.size();
                // With mMaxChoose 3 and three items chosen, a fourth tap shows a toast and adds
                // nothing. Tapping a chosen item still removes it.
                if (mMaxChoose>0){
                    if (size<mMaxChoose){
                        resultList.add(item);
                    }else{
                        ToastUtils.show(mContext, R.string.can_not_be_added,Toast.LENGTH_SHORT);
                    }
                }else {
                    resultList.add(item);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }


    private class ResultItem {
        public String value;
        public int position;
    }
}
