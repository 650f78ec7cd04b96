/*
 * The account to prove comes from the shared UserBean, with the phone number preferred, and is
 * shown through ContextUtil's formatting. Both buttons pass a network check in onClick first. One
 * asks the server to send a code; the other sends the typed code back with the same account and
 * the "1" argument, and a retCode of "0" moves on to BindPhoneNumberActivity.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.ValidationUtils;
import com.lanvofen.morellato.m02.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

/**
 * Proves the current account before it is changed: a code is sent to the account's phone (or
 * email when it has no phone), and the right code opens BindPhoneNumberActivity.
 */
public class VerifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener {
	private String mAccount;
	private EditText etVerCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone_number);
		initTitleBar(R.string.verify_account_title);
		TextView tvAccount = findViewById(R.id.verify_account_tv);
		// With neither a phone nor an email the field stays blank and mAccount stays empty, which
		// getVerCode reports.
		if (TextUtils.isEmpty(UserBean.getInstance().mobileNo)) {
			mAccount = UserBean.getInstance().email;
			if (!TextUtils.isEmpty(mAccount)) {
				tvAccount.setText(ContextUtil.getEmail(mAccount));
			}
		} else {
			mAccount = UserBean.getInstance().mobileNo;
			tvAccount.setText(ContextUtil.getPhoneNumber(mAccount));
		}
		etVerCode = findViewById(R.id.verify_code_et);
		findViewById(R.id.verify_get_code_tv).setOnClickListener(this);
		findViewById(R.id.verify_next_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The network check comes before the switch, so both buttons are stopped when offline.
		if (!ContextUtil.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.toastMessage(getApplication(), R.string.network_not_available, R.mipmap.ic_conn_fail);
			return;
		}
		switch (v.getId()) {
			case R.id.verify_get_code_tv:
				getVerCode();
				break;
			case R.id.verify_next_btn:
				compareVerifyCode(etVerCode.getText().toString());
				break;
		}
	}

	private void getVerCode() {
		if (TextUtils.isEmpty(mAccount)) {
			ToastUtils.showShort(mContext, R.string.empty_correct_phone_number);
			return;
		}
		// The first argument tells the server whether the account is an email, judged from its
		// form.
		NetWorkManager.getInstance().getVerifyingCode(ValidationUtils.isEmail(mAccount), mAccount, "1", new RequestCallback() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONObject jsonObject = new JSONObject((String) result);
					if ("0".equals(jsonObject.optString("retCode"))) {
						ToastUtils.showSuccShort(mContext, R.string.send_succeed);
					} else {
						// On a refusal the server's own message is shown.
						ToastUtils.showLong(mContext, jsonObject.optString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ServerError error) {
				ToastUtils.showShort(mContext, R.string.network_not_available);
			}
		});
	}

	private void compareVerifyCode(String verifyingCode) {
		// The code is sent as typed, untrimmed; only an empty field is caught here, and mAccount
		// is not checked again.
		if (TextUtils.isEmpty(verifyingCode)) {
			ToastUtils.showShort(mContext, R.string.empty_vercode);
			return;
		}
		// Only this request shows a progress dialog; getVerCode runs without one.
		DialogUtil.showProgress(this, R.string.wait_please);
		NetWorkManager.getInstance().compareVerifyCode(mAccount, verifyingCode, "1", new RequestCallback() {
			@Override
			public void onSuccess(Object result) {
				DialogUtil.closeProgress();
				try {
					JSONObject jsonObject = new JSONObject((String) result);
					if ("0".equals(jsonObject.optString("retCode"))) {
						startActivity(new Intent(mContext, BindPhoneNumberActivity.class));
						// Finishing keeps Back on the bind screen from returning to this
						// verification step.
						finish();
					} else {
						// Any retCode other than "0" shows the same code error, unlike getVerCode,
						// which shows the server's message.
						ToastUtils.showLong(mContext, R.string.verifycode_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ServerError error) {
				// The dialog is closed on failure too.
				DialogUtil.closeProgress();
				ToastUtils.showShort(mContext, R.string.network_not_available);
			}
		});
	}
}
