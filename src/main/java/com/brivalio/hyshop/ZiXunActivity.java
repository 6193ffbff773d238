/*
 * Shows three consultation fragments in a ViewPager that stays in step with a three-button
 * RadioGroup: checking a button moves the pager, and swiping the pager checks the matching button.
 * It also listens for the same update broadcast as the pharmacist list, and on each one asks the
 * second fragment to add data.
 */
package com.brivalio.hyshop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.brivalio.hyshop.fragment.ziXun_Fragment1;
import com.brivalio.hyshop.fragment.ziXun_Fragment2;
import com.brivalio.hyshop.fragment.ziXun_Fragment3;

import java.util.ArrayList;
import java.util.List;

public class ZiXunActivity extends BaseActivity{
	private RadioGroup rg ;
	private ViewPager vp;
	/** 第一个Fragment的标识 */
	private ziXun_Fragment1 f1;
	/** 第二个Fragment的标记 */
	private ziXun_Fragment2 f2;
	/** 第三个Fragment的标记 */
	private ziXun_Fragment3 f3;
	/** 广播接收者 */
	private UpDataBroadcastReceiver upDataReceiver;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun);
		init();
	}

	private void init(){
		rg = (RadioGroup) findViewById(R.id.zixun_rg);
		vp = (ViewPager) findViewById(R.id.zixun_viewpager);
		//这儿是把fragment装到一个集合当中
		FragmentManager fm = getSupportFragmentManager();
		// List order sets the page indexes: f1 at 0, f2 at 1 and f3 at 2, matching buttons rb1 to
		// rb3.
		List<Fragment> fragmentlist=new ArrayList<Fragment>();
		f1=new ziXun_Fragment1();
		f2=new ziXun_Fragment2();
		f3=new ziXun_Fragment3();
		
		fragmentlist.add(f1);
		fragmentlist.add(f2);
		fragmentlist.add(f3);
		
		vp.setAdapter(new myFragmentPagerAdapter(fm, fragmentlist));
		// Sets the first page and first button together so the two controls start in agreement.
		vp.setCurrentItem(0);
		rg.check(R.id.zixun_rb1);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// When a swipe checks a button, this handler selects the page already shown, so
				// the two listeners do not keep triggering each other.
				switch(checkedId){
				case R.id.zixun_rb1:
					vp.setCurrentItem(0);
					break;
				case R.id.zixun_rb2:
					vp.setCurrentItem(1);
					break;
				case R.id.zixun_rb3:
					vp.setCurrentItem(2);
					break;
				}
			}
		});
		//vp对应的滑动事件
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				switch(arg0){
				case 0:
					rg.check(R.id.zixun_rb1);
					break;
				case 1:
					rg.check(R.id.zixun_rb2);
					break;
				case 2:
					rg.check(R.id.zixun_rb3);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
			//注册广播接收者
			upDataReceiver = new UpDataBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.example.zixunactivity.updatabroadcastreceiver");
			// The receiver is registered only after f2 exists, so onReceive can call it; onDestroy
			// must unregister it.
			registerReceiver(upDataReceiver, intentFilter);
	}	
	@Override
	protected void onDestroy() {
		unregisterReceiver(upDataReceiver);
		super.onDestroy();
	}
	private class myFragmentPagerAdapter extends FragmentPagerAdapter{
		List<Fragment> fragmentlist;
		public myFragmentPagerAdapter(FragmentManager fm,List<Fragment> fragmentlist) {
			super(fm);
			this.fragmentlist=fragmentlist;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragments built in init, not new instances.
			return fragmentlist.get(position);
		}

		@Override
		public int getCount() {
			return fragmentlist.size();
		}
	}
	//收到更新广播时通知第二个Fragment
	private class UpDataBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards every update broadcast to the second page, whichever page is on screen.
			f2.addData();
		}
	}
}
