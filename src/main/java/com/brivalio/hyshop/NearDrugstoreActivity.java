/*
 * Shows a list of nearby stores loaded page by page from a server, using the device location from
 * the Baidu location client. The first location fix sets the coordinates into ypath. gettruepath
 * then adds the sort order, service filter and page to make path, and a netAsyncTask fetches and
 * parses that path into bresultlist. The first successful response also fills bserverbeanlist. The
 * sort popup and the service popup reset to page 1, clear the list and fetch again, while the
 * footer button fetches the next page and appends it. The fields pageindex, fast, id, isfirstdata,
 * islastpage and isfirstpopmenu are shared by these handlers and the task. Both adapters read
 * straight from the shared lists.
 */
package com.brivalio.hyshop;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brivalio.hyshop.dialog.Progress_Dialog;
import com.brivalio.hyshop.util.Http_util;
import com.brivalio.hyshop.util.ServerBean;
import com.brivalio.hyshop.util.StoreJsonUtil;
import com.brivalio.hyshop.util.storebean;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class NearDrugstoreActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ActionBar actionBar;
	private View viewtitle;
	private TextView titletext;

	/**
	 * Content of the sort popup pop; view2 is the content of the service filter popup pop1, and
	 * view3 is the footer row with the load-more button.
	 */
	View view;
	private View view2, view3;

	private LocationClient mLocationClient;
	/**
	 * Set by onReceiveLocation and read by requsetStore to build the base query.
	 */
	public double currentlatitude;
	public double currentlongitude;
	protected String currentcity;

	TextView seriationtext, servertext;
	ListView listview1;
	ListView poplistview;
	ImageView popima1, popima2, popima3;
	LinearLayout linear1, linear2, linear3, foodbut;
	private TextView foodbuttext;
	private ProgressBar foodbutpro;

	/**
	 * Set just before a footer-triggered load and cleared in onPreExecute, so the footer's own
	 * progress bar replaces the dialog for that one request.
	 */
	private boolean isfoot;

	NearListViewAdapter adapter;

	public NearListViewAdapter adapaternear;
	public NearpopmenuListViewAdapter popadapaternear;

	private PopupWindow pop;
	private PopupWindow pop1;

	Progress_Dialog dialog;

	static String classname = "nda";

	/**
	 * Full request URL rebuilt by gettruepath; ypath is the base with coordinates and stays empty
	 * until the first location fix.
	 */
	String path = "";
	String ypath = "";
	int pageindex = 1;

	String longitude;
	String latitude;

	/**
	 * Sort order sent as orderby: null for nearest, "1" for fastest delivery, "2" for top rated,
	 * matching seriationitem indexes 0 to 2 and the saved nearmode.
	 */
	String fast;
	/**
	 * Service filter id; null means no filter, which is what the placeholder row at position 0
	 * selects.
	 */
	String id;

	/**
	 * Taken from each parsed response; decides whether the footer stays. On a failed request it
	 * keeps its previous value.
	 */
	boolean islastpage;

	MyLocationListener locationListener = new MyLocationListener();
	ArrayList<storebean> bresultlist = new ArrayList<storebean>();
	ArrayList<ServerBean> bserverbeanlist = new ArrayList<ServerBean>();

	/**
	 * True after every reset to page 1; cleared once the footer has been added, so addFooterView
	 * runs at most once per reset.
	 */
	public boolean isfirstdata = true;
	String[] seriationitem = { "离我最近", "送药最快", "评价最高" };

	/**
	 * The service list is filled from the first successful response only, and later responses
	 * leave it alone.
	 */
	boolean isfirstpopmenu = true;

	@SuppressLint({ "InflateParams", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initlocation because the location callback notifies adapter
		// and popadapaternear, which initViews creates; initEvents needs the views that initViews
		// finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_activity);
		setActionbar();
		initViews();
		initlocation();
		initEvents();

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

		viewtitle = LayoutInflater.from(this).inflate(
				R.layout.actionbarview, null);

		titletext = (TextView) viewtitle
				.findViewById(R.id.main_title_textView);
		titletext.setText("附近门店");

		actionBar.setCustomView(viewtitle, new ActionBar.LayoutParams(Gravity.CENTER));
	}

	// Builds the request path from the base path plus sort order, service filter and page.
	public void gettruepath() {
		// Sort order and service id are kept, so every later page is asked in the same order and
		// with the same filter. For example, with fast "1" and pageindex 2 the path becomes
		// ypath + "&orderby=1&page=2", and the next call adds "&orderby=1&page=3".
		if (ypath != null) {
			path = ypath;
			if (fast != null) {
				path += "&orderby=" + fast;
			}
			if (id != null) {
				path += "&id=" + id;
			}
			if (pageindex != 0) {
				path += "&page=" + pageindex;
			}
		}
	}

	/**
	 * Starts locating and shows the progress dialog until onReceiveLocation dismisses it.
	 */
	private void initlocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(locationListener);
		setLocationClientOption();
		mLocationClient.start();
		if (dialog == null) {
			dialog = new Progress_Dialog(NearDrugstoreActivity.this);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		mLocationClient.requestLocation();
	}

	private void setLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Scan span 500 ms asks for repeated fixes; the listener stops the client after the first
		// non-null one.
		option.setScanSpan(500);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		seriationtext = (TextView) findViewById(R.id.near_seriation_layout_text);
		servertext = (TextView) findViewById(R.id.near_server_layout_text);
		listview1 = (ListView) findViewById(R.id.near_listView1);

		dialog = new Progress_Dialog(NearDrugstoreActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		// Back while the dialog is showing dismisses it and calls clearAsyncTask, consuming the
		// key; otherwise it returns false and back reaches onKeyDown.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				boolean hasconsumed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						clearAsyncTask();
						hasconsumed = true;
					}
				}
				return hasconsumed;
			}
		});
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popwindow, null);
		view2 = inflater.inflate(R.layout.popwindow2, null);
		view3 = inflater.inflate(R.layout.pagefood, null);
		foodbut = (LinearLayout) view3.findViewById(R.id.pagefood_button);
		foodbuttext = (TextView) view3.findViewById(R.id.pagefood_textView);
		foodbutpro = (ProgressBar) view3.findViewById(R.id.pagefood_progressBar);
		initpop();
		initpop1();
		popima1 = (ImageView) view.findViewById(R.id.pop_imageView1);
		popima2 = (ImageView) view.findViewById(R.id.pop_imageView2);
		popima3 = (ImageView) view.findViewById(R.id.pop_imageView3);
		linear1 = (LinearLayout) view.findViewById(R.id.pop_layout1);
		linear2 = (LinearLayout) view.findViewById(R.id.pop_layout2);
		linear3 = (LinearLayout) view.findViewById(R.id.pop_layout3);

		poplistview = (ListView) view2.findViewById(R.id.pop2_listView);
		poplistview.setVerticalScrollBarEnabled(false);
		// Placeholder entry at position 0, added before any server entries so that picking it
		// clears the filter.
		bserverbeanlist.add(new ServerBean("-1", "默认取消"));
		poplistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				ServerBean sb = bserverbeanlist.get(position);
				if (position == 0) {
					id = null;
				}else {
					id = sb.getId();
				}
				// Each filter change removes the footer and sets isfirstdata, so onPostExecute
				// adds the footer again once if more pages exist. The list is cleared and redrawn
				// before the new request so old rows vanish at once.
				listview1.removeFooterView(view3);
				isfirstdata  = true;
				pop1.dismiss();
				pageindex = 1;
				gettruepath();
				bresultlist.clear();
				adapter.notifyDataSetChanged();
				clearAsyncTask();
				putAsyncTaskbl(new netAsyncTask(path));
			}
		});

		adapter = new NearListViewAdapter(this);
		listview1.setAdapter(adapter);
		popadapaternear = new NearpopmenuListViewAdapter(this);
		poplistview.setAdapter(popadapaternear);

	}

	@SuppressLint("InlinedApi")
	private void initpop1() {
		pop1 = new PopupWindow(view2, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The background drawable together with outside touch lets a tap outside close the popup;
		// the focusable flag in the constructor lets it take key events.
		pop1.setBackgroundDrawable(new BitmapDrawable());
		pop1.setOutsideTouchable(true);
	}

	@SuppressLint("InlinedApi")
	private void initpop() {
		pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
	}

	private void initEvents() {
		seriationtext.setOnClickListener(this);
		servertext.setOnClickListener(this);
		listview1.setOnItemClickListener(this);
		linear1.setOnClickListener(this);
		linear2.setOnClickListener(this);
		linear3.setOnClickListener(this);
		foodbut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Marks the current sort mode in the popup; the other marks are hidden by the pop_layout
		// handlers when a mode is picked.
		case R.id.near_seriation_layout_text:
			if (SelfApplication.getNearmode() == 0) {
				System.out.println(SelfApplication.getNearmode()
						+ "========");
				popima1.setVisibility(View.VISIBLE);
			} else if (SelfApplication.getNearmode() == 1) {
				System.out.println(SelfApplication.getNearmode()
						+ "========");
				popima2.setVisibility(View.VISIBLE);
			} else if (SelfApplication.getNearmode() == 2) {
				System.out.println(SelfApplication.getNearmode()
						+ "========");
				popima3.setVisibility(View.VISIBLE);
			}
			System.out.println( SelfApplication.getNearmode());
			pop.showAsDropDown(seriationtext);

			break;
		case R.id.near_server_layout_text:
			// Tapping the service label toggles pop1: it opens as a dropdown with an x offset
			// derived from the label's screen position, or closes if already open.
			if (!pop1.isShowing()) {
				int[] location = new int[2];
				servertext.getLocationOnScreen(location);
				pop1.showAsDropDown(servertext,
						(location[0] - pop1.getWidth()), 0);
			} else {
				pop1.dismiss();
			}
			break;
		case R.id.pagefood_button:
			// The footer is disabled until onPostExecute re-enables it, so a second tap cannot
			// skip a page. For example, pageindex goes from 1 to 2 and the path ends in "&page=2".
			foodbut.setClickable(false);
			pageindex++;
			gettruepath();
			foodbuttext.setText("正在加载中……");
			foodbutpro.setVisibility(View.VISIBLE);
			// Must be set before the task is queued so onPreExecute sees it.
			isfoot = true;
			clearAsyncTask();
			putAsyncTaskbl(new netAsyncTask(path));
			break;
		// Each sort choice saves the mode, closes the popup, relabels the sort text and resets the
		// list, footer and page to 1 before fetching. Setting fast to null drops orderby from the
		// path.
		case R.id.pop_layout1:
			popima1.setVisibility(View.VISIBLE);
			popima2.setVisibility(View.GONE);
			popima3.setVisibility(View.GONE);
			SelfApplication.setNearmode(0);
			if  (pop!=null&&pop.isShowing()) {
				pop.dismiss();
			}
			seriationtext.setText(seriationitem[0]);
			listview1.removeFooterView(view3);
			isfirstdata = true;
			bresultlist.clear();
			fast = null;
			pageindex = 1;
			gettruepath();
			adapter.notifyDataSetChanged();
			clearAsyncTask();
			putAsyncTaskbl(new netAsyncTask(path));
			break;
		case R.id.pop_layout2:
			popima1.setVisibility(View.GONE);
			popima2.setVisibility(View.VISIBLE);
			popima3.setVisibility(View.GONE);
			SelfApplication.setNearmode(1);
			if  (pop!=null&&pop.isShowing()) {
				pop.dismiss();
			}
			seriationtext.setText(seriationitem[1]);
			isfirstdata = true;
			bresultlist.clear();
			fast = "1";
			pageindex = 1;
			listview1.removeFooterView(view3);
			gettruepath();

			adapter.notifyDataSetChanged();
			clearAsyncTask();
			putAsyncTaskbl(new netAsyncTask(path));
			break;
		case R.id.pop_layout3:
			popima1.setVisibility(View.GONE);
			popima2.setVisibility(View.GONE);
			popima3.setVisibility(View.VISIBLE);
			SelfApplication.setNearmode(2);
			if  (pop!=null&&pop.isShowing()) {
				pop.dismiss();
			}
			seriationtext.setText(seriationitem[2]);
			isfirstdata = true;
			bresultlist.clear();
			listview1.removeFooterView(view3);
			fast = "2";
			pageindex = 1;
			gettruepath();
			adapter.notifyDataSetChanged();
			clearAsyncTask();
			putAsyncTaskbl(new netAsyncTask(path));

			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		intent.putExtra("path", SelfApplication.getWebpath() + "store/storeinfo?id="
				+ bresultlist.get(arg2).getId());
		System.out
				.println(SelfApplication.getWebpath() + "store/storeinfo?id="
						+ bresultlist.get(arg2).getId());
		intent.setClass(this, WebViewActivity.class);
		startActivity(intent);
	}


	@Override
	protected void onDestroy() {
		// 离开时还在定位（没有得到位置），停止定位
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics expects onResume and onPause in pairs so session time is counted.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Receives location fixes; the first non-null fix starts the store request.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Dismissed on every callback, even a failed one, so the user is not left blocked.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (location != null) {
				currentlatitude = location.getLatitude();
				currentlongitude = location.getLongitude();
				// Stopping the client and nulling it ends further fixes, so the list is requested
				// once; onDestroy checks for null. On a null location the client is left running,
				// so a later fix can still arrive.
				if (mLocationClient.isStarted()) {
					mLocationClient.stop();
					mLocationClient = null;
				}
				adapter.notifyDataSetChanged();
				popadapaternear.notifyDataSetChanged();
				requsetStore();
			} else {
				Toast.makeText(NearDrugstoreActivity.this, "获取地址失败",
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Sets the coordinate base query. For example, longitude 116.4 and latitude 39.9 give
		 * getPath() + "service/store/findall?longitude=116.4&latitude=39.9", and with fast and id
		 * still null gettruepath adds "&page=1".
		 */
		public void requsetStore() {
			ypath = SelfApplication.getPath() + "service/store/findall"
					+ "?longitude=" + currentlongitude + "&latitude="
					+ currentlatitude;
			System.out.println(path);

			gettruepath();
			clearAsyncTask();
			putAsyncTaskbl(new netAsyncTask(path));
		}
	}


	/**
	 * Rows come straight from bresultlist, so the list must be changed before notifyDataSetChanged
	 * is called.
	 */
	class NearListViewAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public NearListViewAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return bresultlist.size();
		}

		@Override
		public Object getItem(int position) {

			return bresultlist.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows, so every field and visibility is set again below for the new
			// store.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.near_listview_item,
						null);
			}

			storebean store = bresultlist.get(position);
			ImageView storeima = (ImageView) convertView
					.findViewById(R.id.near_listview_item_imageView1);
			TextView textview1 = (TextView) convertView
					.findViewById(R.id.near_listview_item_textView1);
			TextView textview2 = (TextView) convertView
					.findViewById(R.id.near_listview_item_textView2);
			ImageView server = (ImageView) convertView
					.findViewById(R.id.near_listview_item_serverimageView);
			ImageView salespromotion = (ImageView) convertView
					.findViewById(R.id.near_listview_item_salespromotionimageView);
			TextView textview3 = (TextView) convertView
					.findViewById(R.id.near_listview_item_textView3);

			textview1.setText(store.getName());
			textview2.setText(store.getAdderss());
			textview3.setText(store.getJuli());

			// "YES" from the bean hides the promotion icon; any other value shows it. The service
			// icon below follows the same rule.
			if (store.getSalesisnull().equals("YES")) {
				salespromotion.setVisibility(View.GONE);
			} else {
				salespromotion.setVisibility(View.VISIBLE);
			}

			if (store.getServeisnull().equals("YES")) {
				server.setVisibility(View.GONE);
			} else {
				server.setVisibility(View.VISIBLE);
			}
			// The placeholder is shown first, and the tag records which URL this row now expects,
			// so a late image from a recycled row's old task is dropped.
			storeima.setImageResource(R.drawable.fjmd);
			storeima.setTag(store.getStoreImg());
			putAsyncTaskbit(new ima1AsyncTask(storeima, store.getStoreImg()));

			return convertView;
		}

	}

	/**
	 * Rows come from bserverbeanlist; row 0 is the placeholder that clears the filter.
	 */
	class NearpopmenuListViewAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public NearpopmenuListViewAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return bserverbeanlist.size();
		}

		@Override
		public Object getItem(int position) {

			return bserverbeanlist.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.near_popmenu_listview_item, null);
			}

			ServerBean serverbean = bserverbeanlist.get(position);
			TextView textview1 = (TextView) convertView
					.findViewById(R.id.popmenu_item_textView1);
			textview1.setText(serverbean.getName());

			return convertView;
		}
	}

	/**
	 * Fetches one page for the given path, appends the parsed stores to bresultlist, and updates
	 * the footer and lists on the UI thread.
	 */
	class netAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;

		public netAsyncTask(String path) {
			this.path = path;
		}

		@Override
		protected Boolean doInBackground(Void... parame) {
			try {
				// Waits one second before the request.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				String data = Http_util.sendget(path, null, null);
				if (data != null) {
					System.out.println(data);
					// The parsed map carries the keys storebeanlist, servebeanlist and islastpage;
					// a null data string or an empty map returns false.
					HashMap<String, Object> storehashmap = StoreJsonUtil
							.stringToJsonObject(data);
					if (storehashmap != null && !storehashmap.isEmpty()) {
						@SuppressWarnings("unchecked")
						ArrayList<storebean> storelist = (ArrayList<storebean>) storehashmap
								.get("storebeanlist");
						// 排序或筛选已经改了（这个旧请求被取消），结果不再放进已清空的列表
						if (isCancelled()) {
							return false;
						}

						if (isfirstpopmenu) {
							@SuppressWarnings("unchecked")
							ArrayList<ServerBean> servebeanlist = (ArrayList<ServerBean>) storehashmap
									.get("servebeanlist");
							for (ServerBean serve : servebeanlist) {
								bserverbeanlist.add(serve);
							}
						}
						islastpage = (Boolean) storehashmap.get("islastpage");
						for (storebean store : storelist) {
							bresultlist.add(store);
						}
						// bserverbeanlist always holds the placeholder, so on the first response
						// this returns true whenever the map was non-empty, even with no stores.
						// After that, true needs at least one store in the list.
						if (isfirstpopmenu) {
							if (!bresultlist.isEmpty()
									|| !bserverbeanlist.isEmpty()) {
								return true;
							}
						} else if (!bresultlist.isEmpty()) {
							return true;
						}

						return false;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			// The dialog is closed whatever the result.
			if (dialog == null) {
				dialog = new Progress_Dialog(NearDrugstoreActivity.this);
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Example: page 1 with islastpage false adds the footer and clears isfirstdata; page 2
			// with islastpage true then removes it below.
			if (result) {
				if (isfirstpopmenu) {
					popadapaternear.notifyDataSetChanged();
					isfirstpopmenu = false;
				}
				System.out.println(isfirstdata);
				System.out.println(islastpage);
				if (isfirstdata) {
					if (!islastpage) {
						listview1.addFooterView(view3);
						foodbut.setVisibility(View.VISIBLE);
						isfirstdata = false;
					}
				}
			}
			// Runs even when result is false, so the footer follows the last known islastpage.
			if (islastpage) {
				foodbut.setVisibility(View.GONE);
				listview1.removeFooterView(view3);
			} else {
				foodbuttext.setText("点击加载");
				foodbutpro.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			foodbut.setClickable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Loading more from the footer shows its own progress instead of the dialog.
			if (isfoot) {
				isfoot = false;
			} else {
				if (dialog == null) {
					dialog = new Progress_Dialog(NearDrugstoreActivity.this);
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Loads one row's image in the background.
	 */
	class ima1AsyncTask extends AsyncTask<Void, Void, Bitmap> {

		ImageView ima;
		String imaurl;

		public ima1AsyncTask(ImageView ima, String imaurl) {
			super();
			this.ima = ima;
			this.imaurl = imaurl;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			super.onPostExecute(result);
			// Applies the bitmap only while the row's tag still equals this task's URL; a row
			// recycled for another store has a different tag and keeps its own image.
			if (result != null && ima.getTag() != null
					&& ima.getTag().equals(imaurl)) {
				ima.setImageBitmap(result);
			}

		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {
			Bitmap bm = Http_util.sendgGetima(imaurl);
			if (bm != null) {
				System.out.println(bm);
			} else {
				bm = null;
			}
			return bm;
		}

	}

}
