/*
 * Inflates the zixun_fragment3 layout and binds a ziXunAdapter over list3, which is emptied each
 * time onCreateView runs.
 */
package com.brivalio.hyshop.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivalio.hyshop.R;
import com.brivalio.hyshop.adapter.ziXunAdapter;
import com.brivalio.hyshop.util.PharmacistBean;

import java.util.ArrayList;
import java.util.List;

public class ziXun_Fragment3 extends Fragment {
	private View view;
	private ListView listview3;
	private List<PharmacistBean> list3 = new ArrayList<PharmacistBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clearing first means a recreated view starts with no rows from an earlier view of this
		// fragment instance.
		list3.clear();
		view = inflater.inflate(R.layout.zixun_fragment3, null);
		listview3 = (ListView) view
				.findViewById(R.id.zixun_fragment3_listView);
		listview3.setAdapter(new ziXunAdapter(getActivity(), list3));
		return view;
	}

}
