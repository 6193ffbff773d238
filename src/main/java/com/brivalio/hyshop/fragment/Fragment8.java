/*
 * Shows the fragment8 layout, whose button ends the first-run flow. The button stores "isfirst" as
 * false in the "isfirst" preferences, then opens WebViewActivity at the application's web path and
 * closes the hosting activity.
 */
package com.brivalio.hyshop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.brivalio.hyshop.R;
import com.brivalio.hyshop.SelfApplication;
import com.brivalio.hyshop.WebViewActivity;

@SuppressLint("InflateParams")
public class Fragment8 extends Fragment {
	EditText searchedit;
	ListView listview;
	Button but;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment8, null);
		but = (Button) view.findViewById(R.id.fragment8_button1);
		but.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				SharedPreferences Shared=getActivity().getSharedPreferences("isfirst", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = Shared.edit();
				edit.putBoolean("isfirst", false);
				// commit writes synchronously, so the flag is stored before the activity is left.
				edit.commit();
				Intent intent1=new Intent();
				intent1.putExtra("path",SelfApplication.getWebpath());
				intent1.setClass(getActivity(), WebViewActivity.class);
				getActivity().startActivity(intent1);
				// Finishing the host means Back from the web view does not return to this screen.
				getActivity().finish();
			}
			
		});
		return view;
	}

	
}
