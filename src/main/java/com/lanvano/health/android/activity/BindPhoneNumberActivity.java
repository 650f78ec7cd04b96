/*
 * Binds a new phone number or email to the logged-in user through a two-step flow: request a
 * verification code for the typed account, then submit the code for server comparison. Only when
 * the server answers retCode "0" does saveUserInfo push the account to the profile. After that it
 * updates and caches the shared UserBean, clears it, logs out of App.mHoinIOT if present, opens
 * CompleteMaterialActivity and closes every other screen. A 60-step countdown on the get-code
 * button, driven by a self-reposting Runnable, blocks repeat code requests until it runs out.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.UserTempData;
import com.lanvano.health.android.utils.ValidationUtils;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.App;
import com.lanvofen.morellato.m02.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/*绑定手机*/
public class BindPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

	private EditText etAccount, etVerCode;
	private Button btnSubmit;
	private ImageView btn_clean;
	private GillsansTextView btnGetVerCode;

	private String mAccount, mPwd;
	/**
	 * Seconds left on the resend countdown; it is reset to 60 whenever the countdown reaches zero.
	 */
	private int times = 60;
	/**
	 * Kept so onDestroy can remove the pending countdown tick from the button's queue.
	 */
	private Runnable reSendRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone_number);
		initTitleBar(R.string.bind_new_phone_number);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown reposts itself, so it is stopped with the screen.
		if (reSendRunnable != null) {
			btnGetVerCode.removeCallbacks(reSendRunnable);
		}
	}

	private void initView()
	{
		etAccount =  findViewById(R.id.et_phonenumber);
		etVerCode =  findViewById(R.id.et_vercode);
		btnSubmit = findViewById(R.id.submit_btn);
		btnSubmit.setOnClickListener(this);
		btn_clean =  findViewById(R.id.btn_clean);
		btnGetVerCode =  findViewById(R.id.tv_vercode);
		btnGetVerCode.setOnClickListener(this);
		etAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The submit button is enabled exactly while the account field holds at least one
				// character.
				changeSubmitButtonState(s.length());
				if (s != null && s.length() > 0) {
					btn_clean.setVisibility(View.VISIBLE);

				} else {
					btn_clean.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btn_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				etAccount.setText("");

			}
		});
	}
	private void changeSubmitButtonState(int count) {
		if (count > 0) {
			btnSubmit.setEnabled(true);
		} else {
			btnSubmit.setEnabled(false);
		}
	}
	@Override
	public void onClick(View v) {
		// The network check runs before the view switch, so with no connection neither submit nor
		// get-code does anything beyond the toast.
		if (!ContextUtil.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.toastMessage(getApplication(), R.string.network_not_available, R.mipmap.ic_conn_fail);
			return;
		}
		switch (v.getId()) {
			case R.id.submit_btn:
				compareVerifyCode(etVerCode.getText().toString());
				break;
			case R.id.tv_vercode:
				getVerCode();
				break;
		}
	}

	/**
	 * 比对验证码-修改电话是否有效
	 * @param verifyingCode
	 */
	private void compareVerifyCode(String verifyingCode)
	{
		final String account = etAccount.getText().toString();
		if (TextUtils.isEmpty(account)) {
			ToastUtils.showShort(mContext, R.string.input_new_phone);
		} else if (TextUtils.isEmpty(verifyingCode)) {
			ToastUtils.showShort(mContext, R.string.empty_vercode);
		} else {
			DialogUtil.showProgress(BindPhoneNumberActivity.this, R.string.wait_please);
			// A progress dialog is shown before the request and closed first thing in both
			// callbacks.
			NetWorkManager.getInstance().compareVerifyCode(account, verifyingCode, "2", new RequestCallback() {
				@Override
				public void onSuccess(Object result) {
					DialogUtil.closeProgress();
					if (result instanceof String) {
						try {
							JSONObject jsonObject = new JSONObject((String)result);
							String retCode = jsonObject.optString("retCode");
							String message = jsonObject.optString("message");
							// Only a matching code leads on to saveUserInfo; any other retCode
							// just shows the error toast, and a non-String result leaves the
							// screen as it is.
							if ("0".equals(retCode)) { //验证码正确
								saveUserInfo(account);
							}else {
								ToastUtils.showLong(mContext, R.string.verifycode_error);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFail(ServerError error) {
					DialogUtil.closeProgress();
					ToastUtils.showShort(mContext, R.string.network_not_available);
				}
			});
		}
	}

	//	判断改为邮箱还是电话
	public void saveUserInfo(final String account)
	{
		HashMap<String, String> params = new HashMap<>();
		// An email account also sends an empty mobileNo, which clears any stored number; a phone
		// account sends only mobileNo and leaves email untouched.
		if (ValidationUtils.isEmail(account)) {
			params.put("email", account);
			params.put("mobileNo", "");
		}else {
			params.put("mobileNo", account);
		}
		params.put("userId", String.valueOf(UserBean.getInstance().userid));
		params.put("appPackName", getPackageName());
		NetWorkManager.getInstance().update(params, new RequestCallback() {
			@Override
			public void onSuccess(Object result) {
				DialogUtil.closeProgress();
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) result);
						String retCode = jsonObject.optString("retCode");
						String message = jsonObject.optString("message");
						if ("0".equals(retCode)) {
							// The in-memory UserBean is changed the same way as the request
							// params. It is handed to UserTempData.cacheUserBean before destory is
							// called on it.
							if (ValidationUtils.isEmail(account)) {
								UserBean.getInstance().email = account;
								UserBean.getInstance().mobileNo = "";
							}else {
								UserBean.getInstance().mobileNo = account;
							}
							ToastUtils.showSuccShort(mContext, R.string.save_user_info_success);
							UserTempData.cacheUserBean(mContext);
							UserBean.getInstance().destory();
							if (App.mHoinIOT!= null)
							{
								App.mHoinIOT.logout();
							}
							// The next screen is started before finishAll and the broadcast, and
							// this activity is finished last.
							startActivity(new Intent(mContext, CompleteMaterialActivity.class));
							ActivityCollector.finishAll();
							sendBroadcast(new Intent("ferace_action_finish_all_activity"));
							finish();
						}else {
							// On a non-zero retCode the server's own message text is shown rather
							// than a fixed string.
							ToastUtils.showLong(mContext, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFail(ServerError error) {
				ToastUtils.showShort(mContext, R.string.network_not_available);
			}
		});
	}


	private void getVerCode()
	{
		mAccount = etAccount.getText().toString();
		if (TextUtils.isEmpty(mAccount)) {
			ToastUtils.showShort(mContext, R.string.empty_correct_phone_number);
		} else {
			// The button is made unclickable before the request so repeated taps cannot send
			// several code requests while one is pending.
			btnGetVerCode.setClickable(false);
			boolean isEmail = ValidationUtils.isEmail(mAccount);
			NetWorkManager.getInstance().getVerifyingCode(isEmail, mAccount, "2",new RequestCallback() {
				@Override
				public void onSuccess(Object result) {
					if (result instanceof String) {
						try {
							JSONObject jsonObject = new JSONObject((String)result);
							String retCode = jsonObject.optString("retCode");
							String message = jsonObject.optString("message");
							// On success the early return leaves the button unclickable, because
							// setResend now owns its state. Every other path falls through or goes
							// to onFail and makes it clickable again.
							if ("0".equals(retCode)) {
								setResend();
								ToastUtils.showSuccShort(mContext, R.string.send_succeed);
								return;
							} else {
								ToastUtils.showLong(mContext, message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					btnGetVerCode.setClickable(true);
				}

				@Override
				public void onFail(ServerError error) {
					ToastUtils.showShort(mContext, R.string.network_not_available);
					btnGetVerCode.setClickable(true);
				}
			});
		}
	}

	/**
	 * Starts the countdown: the label shows "60s" at once, then each tick one second later lowers
	 * times and reposts itself. From 60 the label runs down to "1s". On the sixtieth tick times
	 * reaches 0, the label returns to the get-code text, the button becomes clickable and times is
	 * back at 60.
	 */
	private void setResend() {
		btnGetVerCode.setText(getString(R.string.code_resend, String.format(Locale.ENGLISH, "%ds", times)));
		btnGetVerCode.setClickable(false);
		reSendRunnable = new Runnable(){
			@Override
			public void run() {
				times--;
				if (times <= 0) {
					btnGetVerCode.setText(R.string.get_vercode);
					btnGetVerCode.setClickable(true);
					times = 60;
				} else {
					btnGetVerCode.setText(getString(R.string.code_resend, String.format(Locale.ENGLISH, "%ds", times)));
					btnGetVerCode.setClickable(false);
					btnGetVerCode.postDelayed(this, 1000);
				}
			}
		};
		btnGetVerCode.postDelayed(reSendRunnable, 1000);
	}
}
