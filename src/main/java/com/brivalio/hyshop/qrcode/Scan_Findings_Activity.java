/*
 * Activity that inflates the scan_findings_activity layout in onCreate, then calls init, which
 * reads the extras of the Intent that started it.
 */
package com.brivalio.hyshop.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivalio.hyshop.R;

public class Scan_Findings_Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_findings_activity);
		init();
		
		
	}
	private void init(){
		Intent intent=this.getIntent();
		Bundle bundle = intent.getExtras(); 
		 
	}

}
