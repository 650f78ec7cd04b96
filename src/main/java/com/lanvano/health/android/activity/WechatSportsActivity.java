package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvofen.morellato.m02.R;

/**
 * Shows the band's WeChat Sports code (the "extra_code" extra) for the user to add in WeChat.
 */
public class WechatSportsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_sports);
		initTitleBar(R.string.wechat_sports_title);
		TextView tvCode = findViewById(R.id.wechat_code_tv);
		tvCode.setText(getIntent().getStringExtra("extra_code"));
	}
}
