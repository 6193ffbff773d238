/*
 * Shows every stored picture message in a swipeable pager and opens on the one whose content
 * matches the "imapath" intent extra. init reads picture messages from the chat table newest first
 * and keeps their content paths in photos. It then sets an adapter that repeats the photos forward
 * when there are two or more. Bitmaps come from the application object's getPhotoOriginal, and
 * onPageSelected keeps the "n/total" label in step.
 */
package com.brivalio.hyshop.websocket;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.hyshop.R;
import com.brivalio.hyshop.SelfApplication;
import com.brivalio.hyshop.myview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowserActivity extends Activity implements
		ViewPager.OnPageChangeListener {
	private ScrollViewPager mSvpPager;
	private TextView mPtvPage;
	private ImageView mIvDownload;
	private ArrayList<String> photos;
 
	/**
	 * Holds the bitmap of the page built most recently, which is not necessarily the page on
	 * screen.
	 */
	protected Bitmap bitmap;
	private CharTableDao cd;
	private String imapath;
	  int pageposition=0;
	private SelfApplication bapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_imagebrowser);
		initViews();
		initEvents();
		init();
	}

	protected void initViews() {
		bapp = (SelfApplication) getApplication();
		mSvpPager = (ScrollViewPager) findViewById(R.id.imagebrowser_svp_pager);
		mPtvPage = (TextView) findViewById(R.id.imagebrowser_ptv_page);

		mIvDownload = (ImageView) findViewById(R.id.imagebrowser_iv_download);
	}

	protected void initEvents() {
		mSvpPager.setOnPageChangeListener(this);
	}

	private void init() {
		cd = new CharTableDao(this);

		imapath = getIntent().getStringExtra("imapath");
		mIvDownload.setVisibility(View.VISIBLE);
		photos = new ArrayList<String>();
		List<MessageBean> messageList = cd.querytype(MsgTypeEnum.PICTURE
				.getId());
		// 还没有图片消息时 querytype 返回 null
		for (int i = 0; messageList != null && i < messageList.size(); i++) {
			String path = messageList.get(i).getContent();
			photos.add(path);

			// imapath must be non-null or equals throws. If no path matches, pageposition stays 0
			// and the newest picture shows first; if a path appears twice, its last occurrence
			// wins.
			if (imapath.equals(path)) {
				pageposition = i;

			} 
		}

		mSvpPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// 多于一张时可循环滑动
				return photos.size() > 1 ? Integer.MAX_VALUE : photos.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
					PhotoView imap = new PhotoView(container.getContext());
					ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					imap.setLayoutParams(lp);
					// The position modulo the photo count maps a large pager index back to a real
					// photo: with 3 photos, position 7 shows photos.get(1).
					bitmap = bapp.getPhotoOriginal(photos.get(position
							% photos.size()));
					imap.setImageBitmap(bitmap);

					// Width and height MATCH_PARENT here replace the WRAP_CONTENT params set on lp
					// above.
					container.addView(imap, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// Neighbouring pages are built too, so only the shown page sets the label,
					// numbered from 1 within the real photos.
					if (position == mSvpPager.getCurrentItem()) {
						onPageSelected(position);
					}
					return imap;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
		});

		// Jumps to the matched photo without a scroll animation; this runs after setAdapter so
		// that the position exists.
		mSvpPager.setCurrentItem(pageposition, false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// The label is 1-based within the real photos: position 7 with 3 photos shows "2/3".
		mPtvPage.setText((arg0 % photos.size() + 1) + "/" + photos.size());
	}
}
