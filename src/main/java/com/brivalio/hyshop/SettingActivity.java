/*
 * Shows the settings layout under a custom action bar whose icon works as a return button. Both
 * that icon and the hardware back key start a new MainActivity and finish this screen, because the
 * main screen is not on the back stack when settings is open.
 */
package com.brivalio.hyshop;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * 设置界面，从主界面的菜单打开；返回时回到主界面
 */
public class SettingActivity extends BaseActivity {
	private ActionBar actionBar;
	private View viewtitle;
	private TextView titletext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		setActionbar();
	}

	@SuppressLint("InflateParams")
	private void setActionbar() {
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.returnbutton);
		viewtitle = LayoutInflater.from(this).inflate(R.layout.actionbarview, null);
		titletext = (TextView) viewtitle.findViewById(R.id.main_title_textView);
		titletext.setText("设置");
		actionBar.setCustomView(viewtitle, new ActionBar.LayoutParams(Gravity.CENTER));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		// 返回
		case android.R.id.home:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		}
		// Returns true for every item, including ones not handled in the switch.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 主界面打开设置时已经关闭，所以返回键重新打开主界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
