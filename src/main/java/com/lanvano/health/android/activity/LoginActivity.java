/*
 * The two fields and the network are checked locally before the server is called, and a progress
 * dialog stays up while the request runs. The JSON reply means success when retCode is "0". On
 * success the user id and sn are set on the shared UserBean and cached, auto login is switched on,
 * and HomeActivity replaces this screen.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.UserTempData;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.morellato.m02.HomeActivity;
import com.lanvofen.morellato.m02.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

/**
 * Account (phone number or email) and password, checked by the server. On success the session
 * sn is kept and the home screen opens, which restores the session and fetches the user details.
 */
public class LoginActivity extends BaseActivity {
	private EditText etAccount, etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTitleBar(R.string.login_title);
		hideOrShowBackbtn(true);
		etAccount = findViewById(R.id.login_account_et);
		etPassword = findViewById(R.id.login_password_et);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The account is trimmed but the password is not, so spaces in a password are kept.
		String account = etAccount.getText().toString().trim();
		String password = etPassword.getText().toString();
		if (TextUtils.isEmpty(account)) {
			ToastUtils.showShort(mContext, R.string.login_empty_account);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showShort(mContext, R.string.login_empty_password);
			return;
		}
		// The network is checked last, so an empty field is reported even when offline.
		if (!ContextUtil.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.toastMessage(getApplication(), R.string.network_not_available, R.mipmap.ic_conn_fail);
			return;
		}
		DialogUtil.showProgress(this, R.string.wait_please);
		NetWorkManager.getInstance().login(account, password, new RequestCallback() {
			@Override
			public void onSuccess(Object result) {
				// The dialog is closed before the reply is read, on success and on failure alike.
				DialogUtil.closeProgress();
				try {
					JSONObject jsonObject = new JSONObject((String) result);
					if ("0".equals(jsonObject.optString("retCode"))) {
						// getJSONObject throws when data is missing, which ends in the catch with
						// no message to the user; a missing userId or sn does not throw.
						JSONObject data = jsonObject.getJSONObject("data");
						UserBean.getInstance().userid = data.optString("userId");
						UserBean.getInstance().sn = data.optString("sn");
						// The fields are set before the cache is written, so the cache holds the
						// new session.
						UserTempData.cacheUserBean(mContext);
						SPUtils.setBooleanValue(mContext, "auto_login", true);
						startActivity(new Intent(mContext, HomeActivity.class));
						// Finishing keeps Back from returning to the login form.
						finish();
					} else {
						ToastUtils.showShort(mContext, R.string.login_failed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ServerError error) {
				DialogUtil.closeProgress();
				// Every server error is reported as no network.
				ToastUtils.showShort(mContext, R.string.network_not_available);
			}
		});
	}
}
