/*
 * Checks that every activity declared in the manifest opens under Robolectric with its expected
 * layout. A table maps each activity's simple name to the extra it needs and one view id that must
 * exist. The test first stores a picture message, so that the image browser has content to show.
 * Activities are built directly with Robolectric, not through Phone's stack.
 */
package com.brivalio.hyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.brivalio.hyshop.websocket.CharTableDao;
import com.brivalio.hyshop.websocket.ImageBrowserActivity;
import com.brivalio.hyshop.websocket.MessageBean;
import com.brivalio.hyshop.websocket.MsgTypeEnum;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() {
		// Boot is needed for the server paths that the web screens read.
		Phone.boot();
	}

	/** 清单里声明的每个界面都能打开，并带着布局里的控件（extra、控件id；null 表示只看有内容） */
	@Test
	public void everyDeclaredActivityOpensWithItsLayout() throws Exception {
		// 还没有图片消息时也能打开图片浏览
		Robolectric.buildActivity(ImageBrowserActivity.class, new Intent().putExtra("imapath", "/sdcard/M1.png")).setup();
		// Stores a picture message whose content matches the path used as the extra, so the image
		// browser has something to show in the loop below.
		MessageBean picture = new MessageBean();
		picture.setMid("M1");
		picture.setSendUserId("2");
		picture.setMessageType(MsgTypeEnum.PICTURE.getId());
		picture.setContent("/sdcard/M1.png");
		new CharTableDao(Phone.app()).add(picture);
		// Each value is {extra key or null, view id name or null}.
		Map<String, String[]> table = new HashMap<>();
		table.put("WelcomeActivity", new String[] { null, null });
		table.put("GuidanceActivity", new String[] { null, "guidance_viewpager" });
		table.put("MainActivity", new String[] { null, "main_viewPager" });
		table.put("WebViewActivity", new String[] { "path", "main_appWebview" });
		table.put("LoginActivity", new String[] { null, "login_et_account" });
		table.put("Register_activity", new String[] { null, "register_phonenum_editText" });
		table.put("NearDrugstoreActivity", new String[] { null, "near_listView1" });
		table.put("ScanFindingsActivity", new String[] { null, "query_gridView" });
		table.put("SettingActivity", new String[] { null, null });
		table.put("PayResult", new String[] { "info1", "pay_succeed_tiaobut" });
		table.put("YaoShi", new String[] { null, "useridlistView" });
		table.put("ZiXunActivity", new String[] { null, "zixun_viewpager" });
		table.put("charActivity", new String[] { "toUserId", "char_listView" });
		table.put("CaptureActivity", new String[] { null, null });
		table.put("Scan_Findings_Activity", new String[] { null, "query_gridView" });
		table.put("ImageBrowserActivity", new String[] { "imapath", "imagebrowser_svp_pager" });
		table.put("App", new String[] { null, "main_appWebview" });
		table.put("WXEntryActivity", new String[] { null, null });
		ActivityInfo[] declared = Phone.app().getPackageManager()
				.getPackageInfo(Phone.app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Equal sizes, together with the non-null lookup below, make the table and the manifest
		// match one to one, so a newly declared activity fails until it is added.
		assertEquals(table.size(), declared.length);
		for (ActivityInfo info : declared) {
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			String[] row = table.get(name);
			assertNotNull(name, row);
			Intent intent = new Intent().setClassName(Phone.app(), info.name);
			if (row[0] != null) {
				// "path" gets the shop web path; every other extra key gets the picture path
				// string.
				intent.putExtra(row[0], row[0].equals("path") ? SelfApplication.getWebpath() : "/sdcard/M1.png");
			}
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(info.name), intent).setup().get();
			if (name.equals("CaptureActivity")) {
				// 扫一扫没有自己的布局，打开后请相机拍照
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
			} else if (row[1] != null) {
				assertNotNull(name, a.findViewById(a.getResources().getIdentifier(row[1], "id", a.getPackageName())));
			} else if (!name.equals("WXEntryActivity")) {
				// With no id to check, the content frame must hold exactly one child;
				// WXEntryActivity is exempt.
				assertEquals(name, 1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
			}
			// Only CaptureActivity may be finishing after setup.
			assertFalse(name, a.isFinishing() && !name.equals("CaptureActivity"));
		}
	}
}
