/*
 * Lets the user edit one line of text and returns it to the caller as a result. The intent
 * supplies the title, the start value, the hint, the maximum length (default 20) and a flag for a
 * phone keypad. A text watcher enables the confirm button and shows the clear icon only while the
 * field holds text. On confirm the keyboard is hidden and the result is sent 50 ms later by
 * NoticeHandler, which reads the field at that moment.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DensityUtil;
import com.lanvano.health.android.utils.EmojiFilter;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;

/**
 * 信息输入界面
 */
public class InfoEditActivity extends BaseActivity {

    public static final String EXTRA_TITLE = "_title";
    public static final String EXTRA_VALUE = "_value";
    public static final String EXTRA_RESULT = "_result";
    public static final String EXTRA_HINT = "_hint";
    public static final String EXTRA_LENGTH = "_length";
    public static final String EXTRA_INPUT_TYPE = "_input_type";

    private EditText mEditText;
    private ImageView btn_clean;
    private GillsansTextView button;
    private NoticeHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_edit);

        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        String value = getIntent().getStringExtra(EXTRA_VALUE);
        String hint = getIntent().getStringExtra(EXTRA_HINT);
        int length = getIntent().getIntExtra(EXTRA_LENGTH, 20);
        boolean inputType = getIntent().getBooleanExtra(EXTRA_INPUT_TYPE, false);


        button = findViewById(R.id.menu_btn);
        button.setText(R.string.confirm);
        button.setTextColor(Color.WHITE);
        // Converts 10 dp to pixels so the padding keeps the same physical size on every screen
        // density.
        int padding = DensityUtil.dip2px(mContext, 10);
        button.setPadding(padding, padding, padding, padding);
        button.setVisibility(View.VISIBLE);

        mHandler = new NoticeHandler();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check also guards a tap made while the watcher has not yet disabled
                // the button; in that case the prompt toast is shown.
                if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                    hideSoftKeyBroad(mEditText);
                    // The handler reads the field when the message arrives, so the text it returns
                    // is the text at that moment, 50 ms after the tap.
                    mHandler.sendEmptyMessageDelayed(0, 50);
                } else {
                    ToastUtils.showShort(mContext, getString(R.string.input_content) + title);
                }
            }
        });

        initTitleBar(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBroad(mEditText);
                finish();
            }
        });
        mEditText = findViewById(R.id.edit_et);
        btn_clean = findViewById(R.id.btn_clean);
        mEditText.setText(value);
        mEditText.setHint(hint);
        // A non-empty start value puts the cursor at its end. An empty one leaves the button
        // disabled until the watcher enables it.
        if (!TextUtils.isEmpty(value)) {
            btn_clean.setVisibility(View.VISIBLE);
            mEditText.setSelection(value.length());
        } else {
            button.setEnabled(false);
        }
        // setFilters replaces every existing filter, so the field keeps only these two: the length
        // cap and the emoji filter.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length), new EmojiFilter()});

        if (inputType) {
            mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the button and the clear icon in step with the text. Clearing through
                // btn_clean also lands here and disables the button.
                if (s != null && s.length() > 0) {
                    btn_clean.setVisibility(View.VISIBLE);
                    button.setEnabled(true);
                } else {
                    btn_clean.setVisibility(View.INVISIBLE);
                    button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });

    }

    private void hideSoftKeyBroad(EditText editText) {
        ContextUtil.hideSoftKeyBroad(this, editText);
    }

    class NoticeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            // Returns the full field text, which can include leading or trailing spaces.
            intent.putExtra(EXTRA_RESULT, mEditText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
