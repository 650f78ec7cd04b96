/*
 * A screen with one button: a tap opens LoginActivity and ends this screen.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvano.health.android.BaseActivity;
import com.lanvofen.morellato.m02.R;

/**
 * Shown after the account was changed and the session ended: the user logs in again.
 */
public class CompleteMaterialActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_material);
		initTitleBar(R.string.complete_material_title);
		hideOrShowBackbtn(true);
		findViewById(R.id.complete_material_login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, LoginActivity.class));
				// Finishing here takes this screen off the back stack, so Back from the login
				// screen cannot return to it.
				finish();
			}
		});
	}
}
