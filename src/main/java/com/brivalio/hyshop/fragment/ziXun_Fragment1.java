/*
 * Lists pharmacists fetched from the server in this ListFragment. onCreate binds a ziXunAdapter to
 * the fragment's list and hands a new myAsyncTask to the hosting BaseActivity through
 * putAsyncTask. The task fetches the "admin/pharmacist/list" path from SelfApplication.getPath(),
 * parses the "pharmacistList" array into PharmacistBean objects, appends them to the same list and
 * notifies the adapter.
 */
package com.brivalio.hyshop.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.brivalio.hyshop.BaseActivity;
import com.brivalio.hyshop.SelfApplication;
import com.brivalio.hyshop.adapter.ziXunAdapter;
import com.brivalio.hyshop.util.Http_util;
import com.brivalio.hyshop.util.PharmacistBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ziXun_Fragment1 extends ListFragment {
	private View view;
	private List<PharmacistBean> list = new ArrayList<PharmacistBean>();
	private ziXunAdapter zxadapter;
	private BaseActivity ba;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter receives this list object itself, and the task later adds to that same list,
		// so notifyDataSetChanged is enough to show new rows.
		zxadapter = new ziXunAdapter(getActivity(), list);
		setListAdapter(zxadapter);

		// The cast requires the host activity to be a BaseActivity; any other host throws
		// ClassCastException here.
		ba = (BaseActivity) getActivity();
		ba.putAsyncTask(new myAsyncTask());
	}

	class myAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				// This request uses getPath(), not the getWebpath() base used for the web pages.
				String path = SelfApplication.getPath() + "admin/pharmacist/list";

				String str = Http_util.sendget(path, null,null);
				System.out.println(str);
				if (str != null) {
					return str;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					result = new String(result.getBytes(), "UTF-8");
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}

				try {
					JSONObject obj = new JSONObject(result);
					// A missing or null "pharmacistList" leaves the list unchanged, and the
					// adapter is not notified.
					if(!obj.isNull("pharmacistList")){
						JSONArray ar = obj.getJSONArray("pharmacistList");
						for (int i = 0; i < ar.length(); i++) {
							JSONObject object = ar.getJSONObject(i);
							PharmacistBean bean = new PharmacistBean();

							// Each field is optional; a missing or null key leaves that bean
							// property at its default.
							if (!object.isNull("id")) {
								bean.setId(object.getInt("id"));
							}
							if (!object.isNull("collected_people")) {
								bean.setCollectdePeople(object
										.getInt("collected_people"));
							}
							if (!object.isNull("headimg")) {
								bean.setHeadimg(object.getString("headimg"));
							}
							if (!object.isNull("practice_qualification")) {
								bean.setPracticeQualification(object
										.getString("practice_qualification"));
							}
							if (!object.isNull("job_title")) {
								bean.setJobTitle(object.getString("job_title"));
							}
							if (!object.isNull("name")) {
								bean.setName(object.getString("name"));
							}
							if (!object.isNull("age")) {
								bean.setAge(object.getInt("age"));
							}
							if (!object.isNull("storename")) {
								bean.setStoreName(object.getString("storename"));
							}
							if (!object.isNull("store_id")) {
								// store_id is read as an int and turned into a String, so a value
								// of 12 becomes "12".
								bean.setStoreId(object.getInt("store_id") + "");
							}
							if (!object.isNull("year")) {
								bean.setYear(object.getInt("year"));
							}
							if (!object.isNull("user_id")) {
								bean.setUserId(object.getString("user_id") + "");
							}
							if (!object.isNull("serviced_people")) {
								bean.setServicedPeople(object
										.getInt("serviced_people"));
								}
							if (!object.isNull("speciaty")) {
								bean.setSpeciaty(object.getString("speciaty"));
							}
							// Beans are appended after any existing entries; nothing clears the
							// list before parsing.
							list.add(bean);
						}
						zxadapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
}
