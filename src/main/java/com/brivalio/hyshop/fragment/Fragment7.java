/*
 * Supplies a fragment whose view is inflated from the fragment7 layout with no parent attached,
 * and it adds no behaviour of its own.
 */
package com.brivalio.hyshop.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.brivalio.hyshop.R;

public class Fragment7 extends Fragment {
	Button searchbut;
	EditText searchedit;
	ListView listview;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment7, null);
		return view;
	}
	
}
