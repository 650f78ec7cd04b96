/*
 * Shows which account the signed-in user is bound to. When the shared user record has a mobile
 * number, the row is labelled as a phone account and shows the number through ContextUtil;
 * otherwise it is labelled as an email account and shows the email if one is set. Tapping the row
 * opens VerifyPhoneNumberActivity.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;

public class AccountBindActivity extends BaseActivity  {

	GillsansTextView tvPhoneNumner;
	GillsansTextView tvAccount;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_bind);
		initTitleBar(R.string.account_binding);
		tvPhoneNumner = findViewById(R.id.tv_phone_number);
		tvAccount = findViewById(R.id.tv_phone_acount);
		// An empty or null mobile number selects the email branch; if the email is also empty, the
		// number view keeps whatever text the layout gives it.
		if(TextUtils.isEmpty(UserBean.getInstance().mobileNo)){
			tvAccount.setText(R.string.email_account);
			String email=UserBean.getInstance().email;
			if(!TextUtils.isEmpty(email)){
				tvPhoneNumner.setText(ContextUtil.getEmail(email));
			}
		}else {
			tvAccount.setText(R.string.iphone_acount);
			tvPhoneNumner.setText(ContextUtil.getPhoneNumber(UserBean.getInstance().mobileNo));
		}

		findViewById(R.id.account_bind_layoutrl_0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, VerifyPhoneNumberActivity.class));
			}
		});
	}



}
