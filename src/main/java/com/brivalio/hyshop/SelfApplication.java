/*
 * Holds app-wide state for the other screens. Server base addresses, share texts and a few flags
 * live in static fields with static getters and setters, and ScanFindingsActivity builds its
 * request URLs from getPath(). Registered activities are kept in a list that exit() walks to
 * finish them. Bitmaps decoded from files are cached behind soft references, keyed by file path.
 */
package com.brivalio.hyshop;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfApplication extends Application {
	private static SelfApplication sapp;

	/**
	 * Creates the instance with new on first call and caches it in sapp; synchronized so
	 * concurrent first calls create only one. No other shown code assigns sapp.
	 */
	public static synchronized SelfApplication getInstance() {
		if (sapp == null)
			sapp = new SelfApplication();
		return sapp;
	}

	/**
	 * Appends without checking for duplicates; nothing in this class removes entries.
	 */
	public void addActivity(BaseActivity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes each non-null registered activity but leaves the list itself unchanged.
	 */
	public void exit() {
		for (BaseActivity activity : activityList) {
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * Keyed by file path; soft references let the collector reclaim bitmaps under memory pressure,
	 * and getPhotoOriginal drops entries it finds cleared.
	 */
	Map<String, SoftReference<Bitmap>> mPhotoOriginalCache = new HashMap<String, SoftReference<Bitmap>>();
	List<BaseActivity> activityList = new ArrayList<BaseActivity>();
	static String path = "http://www.shopapp.example/";
	static String webpath = "http://www.shopapp.example/hwwx/";
	/**
	 * Base of the chat server's WebSocket address; WebSocketService appends userid + "&no".
	 */
	static String wspath = "ws://192.168.1.6:8888/hdws/chart/";
	static String temporaryString;
	public static String charActivityUserId;
	/**
	 * Holds 0 until setNearmode changes it.
	 */
	static int nearmode = 0;
	static String sharetitle = "样例商城分享";
	static String sharecontent = "样例商城APP下载";
	static String shareurl = "http://www.shopapp.example/site/appdownload";
	String linshipath;

	public static String getWebpath() {
		return webpath;
	}

	public static void setWebpath(String webpath) {
		SelfApplication.webpath = webpath;
	}

	public static String getWspath() {
		return wspath;
	}

	public static void setWspath(String wspath) {
		SelfApplication.wspath = wspath;
	}

	public static String getTemporaryString() {
		return temporaryString;
	}

	public static void setTemporaryString(String temporaryString) {
		SelfApplication.temporaryString = temporaryString;
	}

	public static String getSharetitle() {
		return sharetitle;
	}

	public static void setSharetitle(String sharetitle) {
		SelfApplication.sharetitle = sharetitle;
	}

	public static String getSharecontent() {
		return sharecontent;
	}

	public static void setSharecontent(String sharecontent) {
		SelfApplication.sharecontent = sharecontent;
	}

	public static String getShareurl() {
		return shareurl;
	}

	public static void setShareurl(String shareurl) {
		SelfApplication.shareurl = shareurl;
	}

	public static String getPath() {
		return path;
	}

	public static void setPath(String path) {
		SelfApplication.path = path;
	}

	public static int getNearmode() {
		return nearmode;
	}

	public static void setNearmode(int nearmode) {
		SelfApplication.nearmode = nearmode;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	static Activity lastactivity;

	public static Activity getLastactivity() {
		return lastactivity;
	}

	public static void setLastactivity(Activity lastactivity) {
		SelfApplication.lastactivity = lastactivity;
	}

	/**
	 * Returns the cached bitmap if its reference is still live and not recycled; otherwise it
	 * removes the stale entry, decodes the file at imageName, and caches the new result. Any
	 * exception, including an unreadable file, yields null, and the stream is closed in every
	 * case.
	 */
	public Bitmap getPhotoOriginal(String imageName) {
		if (mPhotoOriginalCache.containsKey(imageName)) {
			Reference<Bitmap> reference = mPhotoOriginalCache
					.get(imageName);
			Bitmap cached = reference.get();
			if (cached != null && !cached.isRecycled())
				return cached;
			mPhotoOriginalCache.remove(imageName);
		}

		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = new FileInputStream(imageName);

			bitmap = BitmapFactory.decodeStream(is);

			// decodeStream returns null for data it cannot decode; throwing sends that case to the
			// same catch, so nothing is cached and null is returned.
			if (bitmap == null)
				throw new FileNotFoundException(imageName + "is not find");

			mPhotoOriginalCache.put(imageName, new SoftReference<Bitmap>(
					bitmap));

		} catch (Exception e) {

			return null;

		} finally {

			if (is != null)

				try {
					is.close();

				} catch (IOException ex) {
				}
		}

		return bitmap;

	}
}
