/*
 * Runs a background counter that posts one message per second to a main-thread handler. The
 * handler shows the seconds left and, at zero, opens WebViewActivity with the application's web
 * path and closes this screen. The button takes that same path at once. Clearing the shared
 * autoJump flag stops both the countdown text and the automatic jump; the button, the jump itself
 * and onDestroy each clear it.
 */
package com.brivalio.hyshop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the seven payment result lines passed as extras "info1" to "info7". After a ten second
 * countdown it opens the web page, unless the button is pressed or the screen is left first.
 */
public class PayResult extends BaseActivity {
	private TextView text1;
	private TextView text2;
	private Button tiaobut;
	private TextView text3;
	private TextView timeNotification;
	private TextView text4;
	private TextView text5;
	private TextView text6;
	private TextView text7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payresult);
		initwight();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Ten iterations each sleep one second and then post 9 - i, so the label reads 9
				// down to 0 and the jump comes about ten seconds after start. Once autoJump is
				// false, the remaining iterations do nothing.
				for (int i = 0; i < 10; i++) {
					if (autoJump == true) {
						try {
							Message msg = new Message();
							msg.what = 1;
							Thread.sleep(1000);
							msg.arg1 = 9 - i;
							tiaohandler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	private void initwight() {
		text1 = (TextView) findViewById(R.id.pay_succeed_textView1);
		text2 = (TextView) findViewById(R.id.pay_succeed_textView2);
		text3 = (TextView) findViewById(R.id.pay_succeed_textView3);
		text4 = (TextView) findViewById(R.id.pay_succeed_textView4);
		text5 = (TextView) findViewById(R.id.pay_succeed_textView5);
		text6 = (TextView) findViewById(R.id.pay_succeed_textView6);
		text7 = (TextView) findViewById(R.id.pay_succeed_textView7);
		tiaobut = (Button) findViewById(R.id.pay_succeed_tiaobut);
		timeNotification = (TextView) findViewById(R.id.timeNotification);
		Intent intent = getIntent();
		text1.setText(intent.getStringExtra("info1"));
		text2.setText(intent.getStringExtra("info2"));
		text3.setText(intent.getStringExtra("info3"));
		text4.setText(intent.getStringExtra("info4"));
		text5.setText(intent.getStringExtra("info5"));
		text6.setText(intent.getStringExtra("info6"));
		text7.setText(intent.getStringExtra("info7"));

		tiaobut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cleared first so that any countdown message still queued is ignored by the
				// handler and cannot open a second web page.
				autoJump = false;
				Intent intent = new Intent();
				intent.putExtra("path", SelfApplication.getWebpath());
				intent.setClass(PayResult.this, WebViewActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views and start activities.
	 */
	@SuppressLint("HandlerLeak")
	private Handler tiaohandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 已点了按钮或离开了界面，不再倒计时跳转
			if (msg.what == 1 && autoJump) {
				timeNotification.setText((msg.arg1) + "秒钟后自动跳至商户页面");
				// Zero is the last value the counter posts (i = 9).
				if (msg.arg1 == 0) {
					autoJump = false;
					Intent intent = new Intent();
					intent.putExtra("path", SelfApplication.getWebpath());
					intent.setClass(PayResult.this, WebViewActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	};
	/**
	 * Shared by the counter thread, the handler, the button and onDestroy; any of them may clear
	 * it, and nothing sets it back to true.
	 */
	boolean autoJump = true;

	@Override
	protected void onDestroy() {
		// 离开界面后倒计时不再跳转
		autoJump = false;
		super.onDestroy();
	}

}
