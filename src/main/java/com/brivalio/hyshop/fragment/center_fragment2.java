/*
 * Shows a category screen with one button that opens the goods-category page in WebViewActivity.
 * The fragment also reports its visibility to Umeng analytics as "MainScreen".
 */
package com.brivalio.hyshop.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivalio.hyshop.R;
import com.brivalio.hyshop.SelfApplication;
import com.brivalio.hyshop.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

public class center_fragment2 extends Fragment implements View.OnClickListener {
	
	private View spbut;
	private View view;

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This runs before inflation and assumes the host activity has an action bar.
		getActivity().getActionBar().setTitle("分类");
		view = inflater.inflate(R.layout.framger2, null);
		init();
		return view;
	}
	private void init(){
		spbut = view.findViewById(R.id.shangpinfenlei_but);
		spbut.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		int key = arg0.getId();
		switch(key){
		case R.id.shangpinfenlei_but:
			// The category page URL is the application's web path with "goodscategory" appended
			// directly, so the web path must end where that segment can follow.
			intent.putExtra("path",SelfApplication.getWebpath()+"goodscategory");
			intent.setClass(getActivity(), WebViewActivity.class);
			startActivity(intent);
			break;
		}
	}
	@Override  
    public void onResume() {  
        super.onResume();  
        // It is paired with onPageEnd in onPause, so each visible period is timed between resume
        // and pause.
        MobclickAgent.onPageStart("MainScreen");
    }  
  
    @Override  
    public void onPause() {    
        super.onPause();    
        MobclickAgent.onPageEnd("MainScreen"); 
	}  
	
}
