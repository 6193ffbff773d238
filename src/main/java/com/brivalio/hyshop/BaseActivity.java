/*
 * Base activity for the app's screens. On creation it registers each instance with the application
 * singleton. Three typed helpers start a background task and keep it in a matching list. When the
 * activity is destroyed, every task in those lists that is not already cancelled is cancelled.
 */
package com.brivalio.hyshop;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 功　能:Activity基类
 *
 */
public class BaseActivity extends FragmentActivity {
	private View view;
	private TextView title;
	private ActionBar actionBar;
	String classname;
	/**
	 * Each list holds the value of execute(), which is the task itself, so the same object can be
	 * cancelled later; the shown code only adds to these lists.
	 */
	List<AsyncTask<Void, Void, String>> atlist = new ArrayList<AsyncTask<Void, Void, String>>();
	List<AsyncTask<Void, Void, Bitmap>> btlist = new ArrayList<AsyncTask<Void, Void, Bitmap>>();
	List<AsyncTask<Void, Void, Boolean>> bltlist = new ArrayList<AsyncTask<Void, Void, Boolean>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SelfApplication.getInstance().addActivity(this);
	}
	/**
	 * 使用asynctask
	 */
	public void putAsyncTask(AsyncTask<Void, Void, String> at) {// 例如在onCreate()里
		atlist.add(at.execute());
	}
	public void putAsyncTaskbit(AsyncTask<Void, Void, Bitmap> at) {// 例如在onCreate()里
		btlist.add(at.execute());
	}
	public void putAsyncTaskbl(AsyncTask<Void, Void, Boolean> at) {// 例如在onCreate()里
		bltlist.add(at.execute());
	}
	/**
	 * cancel(true) may interrupt a worker thread that is still running, and a cancelled task runs
	 * onCancelled instead of onPostExecute.
	 */
	public void clearAsyncTask() {// 例如在onDestroy()或者某个你觉得合适的地方
		for (AsyncTask<Void, Void, String> at : atlist) {// 遍历
			if (at != null && !at.isCancelled()) {
				at.cancel(true);// 取消task
			}
		}
		for (AsyncTask<Void, Void, Bitmap> at : btlist) {// 遍历
			if (at != null && !at.isCancelled()) {
				at.cancel(true);// 取消task
			}
		}
		for (AsyncTask<Void, Void, Boolean> at : bltlist) {// 遍历
			if (at != null && !at.isCancelled()) {
				at.cancel(true);// 取消task
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Tasks are cancelled before super.onDestroy(), so their onPostExecute does not run on a
		// destroyed activity.
		clearAsyncTask();
		super.onDestroy();
	}
}
