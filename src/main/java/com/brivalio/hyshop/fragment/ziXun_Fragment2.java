/*
 * Lists the user ids of the records returned by ToUserTableDao.queryAll(2), one jiandanyonghu row
 * per PharmacistBean. onCreateView loads the records and attaches an inner adapter that reads the
 * pharmalist field on every call. addData reloads from the DAO and refreshes that adapter, so it
 * depends on onCreateView having created tousert and listview2 first.
 */
package com.brivalio.hyshop.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.hyshop.R;
import com.brivalio.hyshop.util.PharmacistBean;
import com.brivalio.hyshop.websocket.ToUserTableDao;

import java.util.ArrayList;
import java.util.List;

public class ziXun_Fragment2 extends Fragment {
	private View view;
	private ListView listview2;
	private List<PharmacistBean> pharmalist = new ArrayList<PharmacistBean>();
	private ToUserTableDao tousert;
	LayoutInflater inflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		pharmalist.clear();
		tousert = new ToUserTableDao(getActivity());
		// When queryAll(2) returns null, the list stays empty because it was cleared above.
		if (tousert.queryAll(2)!=null) {
			pharmalist=tousert.queryAll(2);
		}
		view = inflater.inflate(R.layout.zixun_fragment2, null);
		listview2 = (ListView) view
				.findViewById(R.id.zixun_fragment2_listView);
		listview2.setAdapter(new myadapter());
		return view;
	}
	
	public void addData() {
		if (tousert.queryAll(2)!=null) {
			pharmalist.clear();
			// Replacing the field's list object is enough, since the adapter reads pharmalist
			// afresh in getCount, getItem and getView.
			pharmalist=tousert.queryAll(2);
			myadapter ada = (myadapter) listview2.getAdapter();
			ada.notifyDataSetChanged();
		}
	}
	
	class myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pharmalist.size();
		}

		@Override
		public Object getItem(int position) {
			return pharmalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions, so they change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only a new row inflates the layout; the user id text
			// is set again for every position.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.jiandanyonghu, null);
			}
			PharmacistBean bean = pharmalist.get(position);
			TextView useridtv = (TextView) convertView
					.findViewById(R.id.jiandanuserid);
			useridtv.setText(bean.getUserId());
			return convertView;
		}

	}

}
