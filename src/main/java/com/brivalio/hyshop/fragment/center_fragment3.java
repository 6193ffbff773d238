/*
 * Shows a grid of five tappable layouts. The nearby-shop and scan entries open
 * NearDrugstoreActivity or CaptureActivity and close the host activity, while the other three only
 * show a short toast. A context menu is built from the shangcheng_menu resource through the
 * activity's inflater. As in the other center fragments, Umeng receives page start and end events
 * named "MainScreen".
 */
package com.brivalio.hyshop.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivalio.hyshop.NearDrugstoreActivity;
import com.brivalio.hyshop.R;
import com.brivalio.hyshop.qrcode.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

public class center_fragment3 extends Fragment implements View.OnClickListener{
	LinearLayout nearlin;
	LinearLayout exigencelin;
	LinearLayout morelin;
	LinearLayout capturelin;
	private LinearLayout yaoshi;
	
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getActionBar().setTitle("分类");
		View view = inflater.inflate(R.layout.framger3, null);
		// initViews must run before initEvents, since the listeners are attached to the fields it
		// assigns.
		initViews(view);
		initEvents();
		return view;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// No item is handled here, so selection falls through to the default handling.
		return super.onContextItemSelected(item);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			// The activity's inflater is used rather than a fragment-provided one, and the menu is
			// appended after the default entries.
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.shangcheng_menu, menu);
			
		}
	/**
	 * Each lookup casts to LinearLayout, so the matching layout IDs must be LinearLayouts, or the
	 * cast throws.
	 */
	private void initViews(View view){
		nearlin = (LinearLayout)view.findViewById(R.id.fragment3_near_shop_layout);
		exigencelin = (LinearLayout)view.findViewById(R.id.fragment3_exigence_purchasing_layout);
		morelin = (LinearLayout)view.findViewById(R.id.fragment3_more_layout);
		capturelin = (LinearLayout)view.findViewById(R.id.fragment3_capture_layout);
		yaoshi = (LinearLayout)view.findViewById(R.id.fragment3_yaoshi_layout);
	}
	private void initEvents() {
		nearlin.setOnClickListener(this);
		exigencelin.setOnClickListener(this);
		morelin.setOnClickListener(this);
		capturelin.setOnClickListener(this);
		yaoshi.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View arg0) {
		// One listener serves all five layouts, and the clicked view's ID picks the branch. An ID
		// not listed here does nothing.
		int key = arg0.getId();
		Intent intent = new Intent();
		switch(key){
		case R.id.fragment3_near_shop_layout:
			intent.setClass(getActivity(), NearDrugstoreActivity.class);
			startActivity(intent);
			// The host is finished after launching, so Back from the new screen does not return
			// here.
			getActivity().finish();
			break;
		case R.id.fragment3_capture_layout:
			intent.setClass(getActivity(), CaptureActivity.class);
			startActivity(intent);
			getActivity().finish();
			break;
		case R.id.fragment3_exigence_purchasing_layout:
			// The exigence, yaoshi and more entries all share this same short toast and launch
			// nothing.
			Toast.makeText(getActivity(), "正在开发中", Toast.LENGTH_SHORT).show();
			break;
		case R.id.fragment3_yaoshi_layout:
			Toast.makeText(getActivity(), "正在开发中", Toast.LENGTH_SHORT).show();
			break;
		case R.id.fragment3_more_layout:
			Toast.makeText(getActivity(), "正在开发中", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	@Override  
    public void onResume() {  
        super.onResume();  
        // It is reported under the same "MainScreen" name as center_fragment2, so the analytics do
        // not tell the two fragments apart.
        MobclickAgent.onPageStart("MainScreen");
    }  
  
    @Override  
    public void onPause() {    
        super.onPause();    
        MobclickAgent.onPageEnd("MainScreen"); 
	}


}
