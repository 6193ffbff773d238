/*
 * Exercises NearDrugstoreActivity, the nearby store list, at a fixed GPS fix and checks the order
 * and content of the stores it shows. After each tap the tests read the activity's own fields:
 * bresultlist, path, the popups, the adapter and the list view. They wait for bresultlist to
 * become non-empty again after every sort or filter change, since the list refills asynchronously.
 * Store ids in bresultlist order identify which sort, filter and pages the shop answered. The last
 * test checks StoreJsonUtil's page parsing directly.
 */
package com.brivalio.hyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.hyshop.util.StoreJsonUtil;
import com.brivalio.hyshop.util.storebean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 附近门店 */
@RunWith(RobolectricTestRunner.class)
public class NearStoresTest {
	/**
	 * Holds the activity from the latest open or start. ids and sort read it, so a test that
	 * starts the screen again must reassign it.
	 */
	NearDrugstoreActivity a;

	@Before
	public void setUp() {
		Phone.boot();
		// Near mode 0 and the fix at 30.27, 120.16 give every test the same starting sort and
		// distances.
		SelfApplication.setNearmode(0);
		Phone.gps(30.27, 120.16);
	}

	void open() {
		a = Phone.start(new Intent(Phone.app(), NearDrugstoreActivity.class));
		// Waits up to 10 s because the first page arrives after start returns.
		assertTrue(Phone.waitFor(10, () -> !a.bresultlist.isEmpty()));
	}

	List<String> ids() {
		List<String> ids = new ArrayList<>();
		for (storebean s : a.bresultlist) {
			ids.add(s.getId());
		}
		return ids;
	}

	/** 选一个排序（0最近、1最快、2评价） */
	void sort(int mode) {
		Phone.tap("near_seriation_layout_text");
		// The sort popup's view being attached confirms the popup opened before its item is
		// tapped.
		assertTrue(a.view.isAttachedToWindow());
		// Modes 0 to 2 map to pop_layout1 to pop_layout3, e.g. sort(1) taps pop_layout2.
		Phone.tap("pop_layout" + (mode + 1));
		assertTrue(Phone.waitFor(10, () -> !a.bresultlist.isEmpty()));
	}

	@Test
	public void storeListStartsNearestFirstWithDistanceIconsAndPicture() {
		open();
		// Nearest first gives ids 2, 3, 1. Row 0 shows 0.4km and a service icon but no promotion
		// icon; row 1 is the reverse.
		assertEquals("[2, 3, 1]", ids().toString());
		View row = a.adapter.getView(0, null, a.listview1);
		assertEquals("0.4km", ((TextView) row.findViewById(R.id.near_listview_item_textView3)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.near_listview_item_textView2)).getText().length() > 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.near_listview_item_serverimageView).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.near_listview_item_salespromotionimageView).getVisibility());
		View row2 = a.adapter.getView(1, null, a.listview1);
		assertEquals(View.GONE, row2.findViewById(R.id.near_listview_item_serverimageView).getVisibility());
		assertEquals(View.VISIBLE, row2.findViewById(R.id.near_listview_item_salespromotionimageView).getVisibility());
		ImageView picture = (ImageView) row.findViewById(R.id.near_listview_item_imageView1);
		// Waits up to 5 s for a bitmap and checks one pixel, so a loaded picture is required, not
		// just any drawable.
		assertTrue(Phone.waitFor(5, () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(5, 5) == 0xff2e86de));
	}

	@Test
	public void sortingChangesTheLabelAndTickAndRestartsFromPageOne() {
		open();
		sort(1);
		assertEquals("送药最快", a.seriationtext.getText().toString());
		assertEquals(View.VISIBLE, a.popima2.getVisibility());
		assertEquals(View.GONE, a.popima1.getVisibility());
		// Sorting reorders the stores, and the path ending in page=1 shows loading restarted from
		// the first page.
		assertEquals("[4, 2, 5]", ids().toString());
		assertTrue(a.path.endsWith("&orderby=1&page=1"));
		sort(2);
		assertEquals("评价最高", a.seriationtext.getText().toString());
		assertEquals(View.VISIBLE, a.popima3.getVisibility());
		assertEquals("[3, 5, 1]", ids().toString());
		// 第一页还在加载时改了排序：只有新排序的第一页
		a = Phone.start(new Intent(Phone.app(), NearDrugstoreActivity.class));
		// One idle pass finishes starting the screen while its first request is still pending,
		// which the busy count confirms.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Phone.busy.get() > 0);
		a.findViewById(R.id.near_seriation_layout_text).performClick();
		Phone.view("pop_layout3").performClick();
		Phone.settle();
		// Only the new sort's first page is present; the stale page was neither shown nor
		// appended.
		assertEquals("[3, 5, 1]", ids().toString());
	}

	@Test
	public void serviceFilterKeepsTheSortAndDefaultCancelDropsTheFilter() {
		open();
		sort(1);
		Phone.tap("near_server_layout_text");
		assertTrue(a.poplistview.isAttachedToWindow());
		// Index 0 is the cancel entry, so the services start at index 1. Index 4 has id "4".
		assertEquals("默认取消", a.bserverbeanlist.get(0).getName());
		assertEquals("4", a.bserverbeanlist.get(4).getId());
		Phone.item("pop2_listView", 4);
		assertTrue(Phone.waitFor(10, () -> !a.bresultlist.isEmpty()));
		assertEquals("[4, 5]", ids().toString());
		// The filter id is added after orderby, so the chosen sort survives filtering.
		assertTrue(a.path.endsWith("&orderby=1&id=4&page=1"));
		Phone.tap("near_server_layout_text");
		Phone.item("pop2_listView", 0);
		assertTrue(Phone.waitFor(10, () -> !a.bresultlist.isEmpty()));
		assertEquals("[4, 2, 5]", ids().toString());
		// Reopening the popup still shows 5 entries, so the service list is not appended twice.
		assertEquals(5, a.bserverbeanlist.size());
	}

	@Test
	public void loadMoreAppendsPagesInTheSameOrderUntilTheLastPage() {
		open();
		sort(2);
		// One footer is attached while more pages remain.
		assertEquals(1, a.listview1.getFooterViewsCount());
		Phone.scroll("near_listView1");
		Phone.tap("pagefood_button");
		// Page 2 appends 7, 2, 6 after 3, 5, 1 in the same sort. The third page is the last, so
		// its footer is removed.
		assertEquals("[3, 5, 1, 7, 2, 6]", ids().toString());
		assertTrue(a.path.endsWith("&orderby=2&page=2"));
		assertEquals(1, a.listview1.getFooterViewsCount());
		Phone.scroll("near_listView1");
		Phone.tap("pagefood_button");
		assertEquals("[3, 5, 1, 7, 2, 6, 4]", ids().toString());
		assertEquals(0, a.listview1.getFooterViewsCount());
	}

	@Test
	public void aStoreOpensItsPageAndBackReturnsToTheStores() {
		open();
		Phone.item("near_listView1", 1);
		WebViewActivity web = (WebViewActivity) Phone.current();
		// Position 1 is store 3, the second id in nearest order.
		assertEquals(SelfApplication.getWebpath() + "store/storeinfo?id=3", web.path);
		Phone.back();
		assertTrue(Phone.current() == a);
	}

	@Test
	public void noFixOnTheDeviceToasts() {
		// Without a fix the screen toasts and loads no stores.
		Phone.gps(null, null);
		a = Phone.start(new Intent(Phone.app(), NearDrugstoreActivity.class));
		Phone.settle();
		assertEquals("获取地址失败", Phone.toast());
		assertTrue(a.bresultlist.isEmpty());
		// 离开后定位停止，不再提示
		Phone.back();
		int shown = org.robolectric.shadows.ShadowToast.shownToastCount();
		// Letting 2000 ms pass with no new toast shows no location answer arrives after leaving.
		Phone.pass(2000);
		assertEquals(shown, org.robolectric.shadows.ShadowToast.shownToastCount());
	}

	@Test
	public void storeJsonUtilReadsAPageAndRejectsOneMissingAKey() {
		String store = "{\"abbreviation\":\"店\",\"distance\":\"1.2km\",\"storeImg\":\"i.png\",\"serveisnull\":\"NO\","
				+ "\"salesisnull\":\"YES\",\"id\":\"7\",\"address\":\"路\"}";
		HashMap<String, Object> page = StoreJsonUtil.stringToJsonObject("{\"result\":[" + store
				+ "],\"serveitem\":[{\"id\":\"1\",\"name\":\"送药上门\"}],\"islastpage\":true}");
		@SuppressWarnings("unchecked")
		storebean s = ((List<storebean>) page.get("storebeanlist")).get(0);
		assertEquals("店|路|1.2km|NO|YES|7|i.png", s.getName() + "|" + s.getAdderss() + "|" + s.getJuli() + "|"
				+ s.getServeisnull() + "|" + s.getSalesisnull() + "|" + s.getId() + "|" + s.getStoreImg());
		assertEquals(1, ((List<?>) page.get("servebeanlist")).size());
		assertEquals(true, page.get("islastpage"));
		// A store missing its id rejects the whole page. A page missing islastpage is also null,
		// while an empty result with islastpage present parses.
		assertNull(StoreJsonUtil.stringToJsonObject("{\"result\":[" + store.replace("\"id\":\"7\",", "")
				+ "],\"serveitem\":[],\"islastpage\":true}"));
		assertNull(StoreJsonUtil.stringToJsonObject("{\"result\":[],\"serveitem\":[]}"));
		assertNotNull(StoreJsonUtil.stringToJsonObject("{\"result\":[],\"serveitem\":[],\"islastpage\":false}"));
	}
}
