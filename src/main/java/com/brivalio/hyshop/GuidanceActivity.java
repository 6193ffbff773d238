/*
 * Shows a two-page swipe guide: page 0 is Fragment7, page 1 is Fragment8, and leaving the guide is
 * up to those fragments.
 */
package com.brivalio.hyshop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brivalio.hyshop.fragment.Fragment7;
import com.brivalio.hyshop.fragment.Fragment8;

/**
 * 第一次启动时的引导页：Fragment7，然后Fragment8（“立即体验”进入商城）
 */
public class GuidanceActivity extends BaseActivity {
	ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidance);
		viewpager = (ViewPager) findViewById(R.id.guidance_viewpager);
		viewpager.setAdapter(new GuidancePagerAdapter(getSupportFragmentManager()));
	}

	class GuidancePagerAdapter extends FragmentPagerAdapter {

		public GuidancePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 gives Fragment8. getCount keeps positions to 0 and 1, so
			// only the last page uses the fallback.
			if (position == 0) {
				return new Fragment7();
			}
			return new Fragment8();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
