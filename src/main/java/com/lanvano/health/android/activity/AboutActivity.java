/*
 * Shows the about screen: a title, a back button that closes the activity, and the app version
 * name prefixed with "V". A long press on the version text swaps it for two lines of location
 * coordinates, one read from shared preferences and one from static fields on AMLocationManager.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.manager.AMLocationManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.morellato.m02.App;
import com.lanvofen.morellato.m02.R;

public class AboutActivity extends BaseActivity {
	private GillsansTextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// Must run after setContentView, because setStatusBarHeight looks up a view in the
		// inflated layout.
		setStatusBarHeight();
		((GillsansTextView) findViewById(R.id.title_tv)).setText(R.string.about_txt);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tvVersion=findViewById(R.id.version_tv);
		tvVersion.setText("V"+ ContextUtil.getAppVersionName(this));

		// Location debug info, shown on long press of the version text
		final StringBuffer sb=new StringBuffer();
		String longVal=SPUtils.getStringValue(App.getAPP(),"location_longitude");
		String latVal=SPUtils.getStringValue(App.getAPP(),"location_latitude");
		sb.append("gd-lon:").append(longVal).append(";gd-lat").append(latVal).append("\n");
		sb.append("google-lon:").append(AMLocationManager.googlelong).append(";google-lat").append(AMLocationManager.googlelat).append("\n");
		tvVersion.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				tvVersion.setText(sb.toString());
				// Returning false leaves the long click unconsumed, so other long-click handling
				// on the view can still run.
				return false;
			}
		});
	}

	@Override
	public void setStatusBarHeight() {
		View statusBarV = findViewById(R.id.status_bar_height_v);
		ViewGroup.LayoutParams lp = statusBarV.getLayoutParams();
		// Sets the placeholder view's height to the value from getStatusBarHeight, then reassigns
		// the params so the new height is applied.
		lp.height = getStatusBarHeight(this);
		statusBarV.setLayoutParams(lp);
	}
}
