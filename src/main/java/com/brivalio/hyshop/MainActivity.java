/*
 * Hosts the main screen: a two-page ViewPager under a custom action bar, with a four-tab bar
 * beneath it. onCreate builds the action bar, then binds views and the pager, then attaches click
 * listeners; initEvents must follow initViews because it uses the fields that initViews fills. The
 * first two tabs leave for WebViewActivity and finish this screen. The last two switch pager
 * pages, and onPageSelected keeps the title, tab highlight and settings item in step. As an
 * AppInterface it forwards activity results to the requesting plugin, and it needs a double back
 * press to exit.
 */
package com.brivalio.hyshop;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.hyshop.eapp.AppInterface;
import com.brivalio.hyshop.eapp.AppPlugin;
import com.brivalio.hyshop.fragment.center_fragment3;
import com.brivalio.hyshop.fragment.center_fragment4;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener, AppInterface {
	// viewpager管理器
	FragmentManager fragmentmanager;
	// viewpager
	ViewPager viewpager;
	// fragment容器
	ArrayList<Fragment> fragmentlist;
	// 图标数组
	ArrayList<ImageView> imalist;
	// 图标
	ImageView ima1, ima2, ima3, ima4;
	// 文字内容
	TextView text1, text2, text3, text4;
	// 图标下面的控件容器
	LinearLayout lay1, lay2, lay3, lay4;
	/**************************** actionbar控件 *******************/
	// actionbar
	private TextView title;
	// actionbar布局
	private View view;
	ActionBar actionBar;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	// 标记标签
	String label;
	/**************************** actionbar控件 *******************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);	
		System.out.println(SelfApplication.getInstance());
		// 初始化活动栏
		setActionbar();
		// 绑定控件
		initViews();
		// 绑定事件
		initEvents();
		// 更新在线参数
		MobclickAgent.updateOnlineConfig(this);

	}

	/*
	 * 设置ActionBar界面 设置actionbar
	 */
	@SuppressLint("InflateParams") private void setActionbar() {
		// The result is used without a null check, so the activity's theme must provide an action
		// bar.
		actionBar = getActionBar();
		// 返回箭头清新,左上角不显示
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		// 不显示标签
		actionBar.setDisplayShowTitleEnabled(false);
		// 使用自定义actionbar布局
		actionBar.setDisplayShowCustomEnabled(true);
		// 获得自定义布局实例
		view = LayoutInflater.from(MainActivity.this).inflate(R.layout.actionbarview, null);
		// 获取布局里的控件
		title = (TextView) view.findViewById(R.id.main_title_textView);
		// 文字的初始内容
		title.setText("个人中心");
		// 显示自定义的内容
		actionBar.setCustomView(view, new ActionBar.LayoutParams(android.view.Gravity.CENTER));

	}

	// 菜单栏的设置按钮
	private MenuItem setting;

	// 菜单按钮点击
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Returns true for every item, handled or not; the settings item opens SettingActivity
		// with extra "is" set to false and closes this screen.
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case R.id.main_setting:
			Intent intent = new Intent(this, SettingActivity.class);
			intent.putExtra("is", false);
			startActivity(intent);
			finish();
			break;
		}
		return true;
	}

	// 设置菜单布局
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The settings item is kept so onPageSelected can hide or show it; until this method runs
		// the field stays null.
		getMenuInflater().inflate(R.menu.main, menu);
		// 拿到设置按钮
		setting = menu.findItem(R.id.main_setting);
		return true;
	}

	/*
	 * 寻找控件并且添加到对应的容器里面
	 */
	private void initViews() {
		// viewpager管理器
		fragmentmanager = getSupportFragmentManager();
		// 拿到viewpager控件
		viewpager = (ViewPager) findViewById(R.id.main_viewPager);
		// 为各个容器初始化
		fragmentlist = new ArrayList<Fragment>();
		imalist = new ArrayList<ImageView>();
		// List order fixes page indices: center_fragment3 is page 0, driven by the third tab, and
		// center_fragment4 is page 1, driven by the fourth tab.
		fragmentlist.add(new center_fragment3());
		fragmentlist.add(new center_fragment4());
		// 初始化图标
		ima1 = (ImageView) findViewById(R.id.main_ima1);
		ima2 = (ImageView) findViewById(R.id.main_ima2);
		ima3 = (ImageView) findViewById(R.id.main_ima3);
		ima4 = (ImageView) findViewById(R.id.main_ima4);
		// 初始化图标下面的文字
		text1 = (TextView) findViewById(R.id.main_table_text1);
		text2 = (TextView) findViewById(R.id.main_table_text2);
		text3 = (TextView) findViewById(R.id.main_table_text3);
		text4 = (TextView) findViewById(R.id.main_table_text4);
		// 图标下方的控件
		lay1 = (LinearLayout) findViewById(R.id.shouyao_layout);
		lay2 = (LinearLayout) findViewById(R.id.fenlei_layout);
		lay3 = (LinearLayout) findViewById(R.id.find_layout);
		lay4 = (LinearLayout) findViewById(R.id.geren_layout);
		// 放入图标数组
		imalist.add(ima1);
		imalist.add(ima2);
		imalist.add(ima3);
		imalist.add(ima4);
		System.out.println(viewpager);
		System.out.println(fragmentmanager);
		System.out.println(fragmentlist);
		// 设置viewpager的适配器
		viewpager.setAdapter(new MyFragmentPagerAdapter(fragmentmanager,
				fragmentlist));
		// 设置viewpager的内容
		viewpager.setCurrentItem(1);
		// 设置默认选择的图标
		ima4.setSelected(true);
		// 设置默认选择的图标的颜色
		text2.setTextColor(0xff666666);
		// The page listener is attached only after setCurrentItem(1), so the starting state for
		// page 1 is set by hand: ima4 selected, text4 highlighted, matching the initial title.
		text3.setTextColor(0xff666666);
		text4.setTextColor(0xfffc6d6d);

		// 设置viewpager的监听属性
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 页面发生变化
			public void onPageSelected(int pos) {
				// 若页面是标签为1的页面
				if (pos == 0) {
					// A page can be selected before the options menu exists, so the settings item
					// is only touched once it has been found.
					if (setting != null) {
						// 隐藏设置按钮
						setting.setVisible(false);
					}
					// Page 0 sets the discover title, marks tab 3 selected and highlighted and
					// resets tab 4; page 1 does the reverse, and any other position changes
					// nothing.
					title.setText("发现");
					ima3.setSelected(true);
					ima4.setSelected(false);
					text3.setTextColor(0xfffc6d6d);
					text4.setTextColor(0xff666666);

				}
				// 页面标签为二
				else if (pos == 1) {
					// 显示设置按钮
					if (setting != null) {
						setting.setVisible(true);
					}
					title.setText("个人中心");
					ima3.setSelected(false);
					ima4.setSelected(true);
					text3.setTextColor(0xff666666);
					text4.setTextColor(0xfffc6d6d);

				}
			}

			// Scroll callbacks are left empty; all tab state changes happen in onPageSelected.
			public void onPageScrolled(int pos, float fl, int pos1) {
			}

			public void onPageScrollStateChanged(int pos) {

			}
		});
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	/*
	 * 初始化点击事件
	 */
	private void initEvents() {
		// 绑定点击事件
		ima1.setOnClickListener(this);
		ima2.setOnClickListener(this);
		ima3.setOnClickListener(this);
		ima4.setOnClickListener(this);
		lay1.setOnClickListener(this);
		lay2.setOnClickListener(this);
		lay3.setOnClickListener(this);
		lay4.setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor") @Override
	public void onClick(View v) {
		// Each tab's icon and its surrounding layout run identical branches. Tabs 1 and 2 start
		// WebViewActivity with a "path" extra and finish this activity, so going back from the web
		// view does not return here; tabs 3 and 4 stay and switch pages.
		switch (v.getId()) {
		case R.id.shouyao_layout:
			Intent i = new Intent();
			i.putExtra("path", SelfApplication.getWebpath());
			i.setClass(MainActivity.this, WebViewActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.main_ima1:
			Intent i1 = new Intent();
			i1.putExtra("path", SelfApplication.getWebpath());
			i1.setClass(MainActivity.this, WebViewActivity.class);
			startActivity(i1);
			finish();
			break;
		case R.id.fenlei_layout:
			Intent i2 = new Intent();
			// The category tab appends "goodscategory" to the base web path; getActivity returns
			// this, so the context is the same as MainActivity.this.
			i2.putExtra("path", SelfApplication.getWebpath()+"goodscategory");
			i2.setClass(getActivity(), WebViewActivity.class);
			startActivity(i2);
			finish();
			break;
		case R.id.main_ima2:
			Intent i3 = new Intent();
			i3.putExtra("path", SelfApplication.getWebpath()+"goodscategory");
			i3.setClass(getActivity(), WebViewActivity.class);
			startActivity(i3);
			finish();
			break;
		case R.id.find_layout:
			// Text colours change at once, before the page switch; onPageSelected sets them again
			// and also updates the icons and title.
			text3.setTextColor(0xfffc6d6d);
			text4.setTextColor(0xff666666);
			viewpager.setCurrentItem(0);
			break;
		case R.id.main_ima3:
			text3.setTextColor(0xfffc6d6d);
			text4.setTextColor(0xff666666);
			viewpager.setCurrentItem(0);
			break;
		case R.id.geren_layout:
			text3.setTextColor(0xff666666);
			text4.setTextColor(0xfffc6d6d);
			viewpager.setCurrentItem(1);
			break;
		case R.id.main_ima4:
			text3.setTextColor(0xff666666);
			text4.setTextColor(0xfffc6d6d);
			viewpager.setCurrentItem(1);
			break;
		}
	}

	// 更改viewpager属性的适配器
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The caller's list itself is stored, so getItem returns the same fragment instances built
		 * in initViews and getCount follows the list's size, here 2.
		 */
		private ArrayList<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	/**
	 * Gives AppInterface callers the host activity, which is this screen.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * The plugin whose request is pending; every call to startActivityForResult with a plugin
	 * overwrites it, so a result always goes to the most recent requester.
	 */
	AppPlugin currentPlugin;

	@Override
	public void startActivityForResult(AppPlugin command, Intent intent,
			int requestCode) {
		// Stored before launching so onActivityResult can find the plugin to forward the result
		// to.
		currentPlugin = command;
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 结果交给发起startActivityForResult的插件
		if (currentPlugin != null) {
			currentPlugin.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Example: a press at 10000 ms shows the hint and stores 10000; a press at 11500 ms is
			// 1500 apart, within 2000, and exits; a press at 12500 ms instead would be 2500 apart,
			// so it shows the hint again and resets the time.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {  
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();   
			}  else {
				SelfApplication.getInstance().exit();
			}  
			return true;
		}

		// Keys other than back keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
}
