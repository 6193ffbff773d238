/*
 * Runs a product search screen that starts with either a barcode lookup from the launching intent
 * or a grid of hot search words, and shows matching products in a list. A search can start from a
 * submitted query in the action-bar search view, a tap on a hot-word cell, or the intent extras at
 * start. Each of these builds a myAsyncTask against a path under SelfApplication.getPath() and
 * hands it to putAsyncTask. The task shares the activity fields name, barcode, datas and params:
 * it reads name before barcode, and onPostExecute clears both after a product response. Product
 * rows load their images through ima1AsyncTask, which checks the ImageView tag before setting a
 * bitmap.
 */
package com.brivalio.hyshop;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.hyshop.dialog.Progress_Dialog;
import com.brivalio.hyshop.util.Http_util;
import com.brivalio.hyshop.util.JsonUtil;
import com.brivalio.hyshop.util.Product;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanFindingsActivity extends BaseActivity implements
		View.OnClickListener {

	GridView gridview;
	ListView listview;
	private ActionBar actionBar;
	Progress_Dialog dialog;
	private SearchView searchview;
	private View viewtitle;  
	private LinearLayout gridviewlayout;
	String[] datas;
	String name;
	String barcode;
	/**
	 * Kept as a string because it goes straight into the query params map; nothing in this
	 * activity changes it, so every product query asks for page 1.
	 */
	String pageIndex = 1 + "";
	/**
	 * Shared by every product task, which clears and refills it in doInBackground before each
	 * request.
	 */
	Map<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_findings_activity);
		setActionbar();
		init();
	}

	@SuppressLint("InflateParams")
	private void setActionbar() {
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);// 设置一些属性方便于自定义
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.returnbutton);
		viewtitle = LayoutInflater.from(this).inflate(R.layout.scanctionbarlayout, null);
		searchview = (SearchView) viewtitle.findViewById(R.id.scanactionbar_searchview);
		//设置hint
		searchview.setQueryHint(Html.fromHtml("<font color = #ffffff>输入内容</font>"));
		// Opens the search field expanded at start instead of showing only the search icon.
		searchview.setIconified(false);
		searchview.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				// Returning true consumes the close event, so the search view does not collapse
				// back to its icon.
				return true;
			}
		});
		searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				// Empty submissions are ignored; name is set before the task starts so
				// doInBackground takes the name branch. Returning false leaves the SearchView's
				// default submit handling in place.
				if(!arg0.equals("")){
				name =arg0;
				putAsyncTask( new myAsyncTask(SelfApplication.getPath()
					+ "service/product/query", false));
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String arg0) {
				return false;
			}
		});
		
		actionBar.setCustomView(viewtitle,new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		// The action-bar home icon behaves like the back key in onKeyDown: it opens MainActivity
		// and finishes this screen.
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return true;
	}

	private void init() {
		Intent intent = getIntent();
		gridview = (GridView) findViewById(R.id.query_gridView);
		gridviewlayout = (LinearLayout) findViewById(R.id.query_gridView_layout);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes datas, which holds the same words the grid adapter shows,
				// so tapping a hot word runs the same query as typing it.
				name = datas[arg2];
				putAsyncTask( new myAsyncTask(SelfApplication.getPath()
						+ "service/product/query", false));
			}

		});
		System.out.println("==============3===================");
		listview = (ListView) findViewById(R.id.query_listView);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		dialog = new Progress_Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		// When the boolean extra "is" is true, the "result" extra is taken as a barcode and the
		// barcode query runs; otherwise the hot words are loaded.
		if (intent.getBooleanExtra("is", false)) {
			barcode = intent.getStringExtra("result");
			System.out
					.println("==========================================");
			putAsyncTask( new myAsyncTask(SelfApplication.getPath()
					+ "service/product/barcodequery", false));
		} else {
			initHotSearch();
		}

	}

	private void initHotSearch() {
		String path = SelfApplication.getPath() + "service/website/hotwords";
		// ishot true makes the task send no parameters and parse the reply as a hot-word list.
		putAsyncTask( new myAsyncTask(path, true));
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onDestroy() {

		// Dismissed before destruction so the dialog is not left attached to a finished window.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens MainActivity instead of just popping this screen; other keys return
		// false and stay unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Performs one network request; ishot chooses between the hot-word fetch and a product query,
	 * both in the background step and when applying the result.
	 */
	class myAsyncTask extends AsyncTask<Void, Void, String> {

		String path;
		boolean ishot;

		public myAsyncTask(String path, boolean ishot) {
			this.path = path;
			this.ishot = ishot;
		}

		@Override
		protected String doInBackground(Void... unused) {
			String result = null;
			if (ishot == false) {
				params.clear();
				// name is checked before barcode, so if both are set the name search wins. If
				// neither is set, result stays null and onPostExecute only dismisses the dialog.
				if (name != null && !name.equals("")) {

					params.clear();
					params.put("pageIndex", pageIndex);
					params.put("pname", name);
					// The same name is sent under two parameter keys.
					params.put("earchwords", name);

					try {
						// If the encoding step throws, result stays null and the response is
						// treated as missing.
						result = Http_util.sendget(path, params, null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					System.out.println(result);
				} else if (barcode != null && !barcode.equals("")) {
					params.clear();
					params.put("barcode", barcode);
					try {
						result = Http_util.sendget(path, params, null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					System.out.println(result);
				}
			} else {

				try {
					result = Http_util.sendget(path, null, null);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// The dialog is shown only for product queries but is dismissed whenever it is
			// showing.
			if (dialog.isShowing() == true) {
				dialog.dismiss();
			}
			if (result != null) {
				if (ishot == false) {
					ArrayList<Product> productlist = JsonUtil
							.searchJosn(result);
					// A null or empty list only shows a toast, so the grid or the earlier result
					// list stays on screen.
					if ((productlist == null || productlist.isEmpty())) {
						Toast.makeText(ScanFindingsActivity.this,
								"没有找到你搜索的商品", Toast.LENGTH_SHORT).show();

					} else {
						// Swaps the hot-word grid out for the result list.
						gridviewlayout.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						listview.setAdapter(new myadapter(productlist));
					}
					// Cleared only when a response arrived, so the next task does not reuse this
					// query; after a null result both values stay set.
					name = null;
					barcode = null;
				} else {
					System.out.println(result);
					try {

						JSONObject json = new JSONObject(result);

						// Expects an object with a "hotwords" array of strings, e.g.
						// {"hotwords":["a","b"]} gives datas of length 2 and a grid of two cells.
						JSONArray datass = json.getJSONArray("hotwords");
						datas = new String[datass.length()];

						for (int i = 0; i < datass.length(); i++) {
							datas[i] = datass.getString(i);
						}
						gridviewlayout.setVisibility(View.VISIBLE);
						gridview.setAdapter(new mygridadapter());
						
					} catch (JSONException e) {
						// On malformed JSON, datas and the grid keep their previous state.
						e.printStackTrace();
					}
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Only product searches show the spinner; hot words load without it.
			if (ishot == false) {
				if (dialog.isShowing() == false  && dialog != null) {
					dialog.show();
				}
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics library can track this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public ImageView iconView;
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;

	}

	class myadapter extends BaseAdapter {
		ArrayList<Product> productlist;
		LayoutInflater inflater;

		public myadapter(ArrayList<Product> productlist) {
			this.productlist = productlist;
		}

		@Override
		public int getCount() {
			return productlist.size();
		}

		@Override
		public Object getItem(int location) {
			return productlist.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Shared across getView calls and reassigned on each call, either newly built or read from
		 * the recycled row's tag.
		 */
		private ViewHolder holder;

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.product_item, null);
				TextView textView1 = (TextView) convertView
						.findViewById(R.id.product_item_textView1);
				TextView textView2 = (TextView) convertView
						.findViewById(R.id.product_item_textView2);
				TextView textView3 = (TextView) convertView
						.findViewById(R.id.product_item_textView3);
				ImageView imageView1 = (ImageView) convertView
						.findViewById(R.id.product_item_imageView1);

				holder = new ViewHolder();

				holder.iconView = imageView1;

				holder.textView1 = textView1;
				holder.textView2 = textView2;
				holder.textView3 = textView3;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Product product = productlist.get(position);
			if (product.getImaurl() != null) {
				// Tagging the view with the URL lets ima1AsyncTask detect that the row was reused
				// for another product before it applies the bitmap.
				holder.iconView.setTag(product.getImaurl());
				System.out.println(holder.iconView);
				new ima1AsyncTask(holder.iconView, product.getImaurl())
						.execute();
			}
			holder.textView1.setText(product.getTitle());
			// textView3 shows the price and textView2 the credit, in that order on the
			// product_item layout.
			holder.textView3.setText(product.getPrice());
			holder.textView2.setText(product.getCredit());

			return convertView;
		}

	}

	/*
	 * 自定义的异步任务获取网络图片
	 */

	class ima1AsyncTask extends AsyncTask<Void, Void, Bitmap> {
		ImageView ima;
		String imaurl;

		public ima1AsyncTask(ImageView ima, String imaurl) {
			this.ima = ima;
			this.imaurl = imaurl;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			if (bitmap != null) {
				// A reused row is retagged in getView with its new URL, so a late bitmap for the
				// old URL fails this check and is dropped.
				if (ima.getTag() != null
						&& ima.getTag().equals(imaurl)) {

					ima.setImageBitmap(bitmap);
				}

			}

		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {
			Bitmap bitmap = null;
			// Runs on the background thread; a null bitmap leaves the row's image unchanged.
			bitmap = Http_util.sendgGetima(imaurl);
			if (bitmap != null) {
				System.out.println(bitmap);
			}
			return bitmap;
		}
	}

	/**
	 * Reads datas directly, so it must be attached only after datas is filled, as onPostExecute
	 * does.
	 */
	class mygridadapter extends BaseAdapter {
		LayoutInflater inflater;

		@Override
		public int getCount() {
			return datas.length;
		}

		@Override
		public Object getItem(int position) {
			return datas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells reuse the inflated view; the text view is looked up again on each
			// call.
			if (convertView == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.scan_gridview_item,
						null);
			}
			String data = datas[position];
			TextView text = (TextView) convertView
					.findViewById(R.id.scan_gridview_item_textView);
			text.setText(data);
			return convertView;
		}

	}

}
