/*
 * Tests the product search screen and barcode scanning through the Phone simulator. Each test
 * boots a fresh phone, opens ScanFindingsActivity directly or through the scan tiles and menu, and
 * checks the list rows, images and toasts. The product data comes from the shop server that Phone
 * starts. The last test calls JsonUtil.searchJosn directly to fix how it parses, and when it
 * rejects a whole list.
 */
package com.brivalio.hyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.hyshop.qrcode.CaptureActivity;
import com.brivalio.hyshop.util.JsonUtil;
import com.brivalio.hyshop.util.Product;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 商品搜索与扫码 */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {

	@Before
	public void setUp() {
		// Resets Phone's shared static state so each test starts from an empty stack and a
		// connected network.
		Phone.boot();
	}

	static ScanFindingsActivity open() {
		// start only sets up the screen; settle lets its loading work and any web fetches finish
		// before the asserts run.
		ScanFindingsActivity s = Phone.start(new Intent(Phone.app(), ScanFindingsActivity.class));
		Phone.settle();
		return s;
	}

	/** 结果列表第pos行：标题|积分|价格 */
	static String row(ScanFindingsActivity s, int pos) {
		// A new row view is built from the adapter on each call, so rows are read whether or not
		// they are on screen.
		View row = s.listview.getAdapter().getView(pos, null, s.listview);
		return ((TextView) row.findViewById(R.id.product_item_textView1)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.product_item_textView2)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.product_item_textView3)).getText();
	}

	@Test
	public void hotWordsAndSearchListProductsAndNoMatchToasts() {
		ScanFindingsActivity s = open();
		assertEquals(6, s.gridview.getAdapter().getCount());
		assertEquals("板蓝根", s.gridview.getAdapter().getItem(4));
		// Tapping hot word 3 runs a search, makes the list visible and fills it from the server.
		Phone.item("query_gridView", 3);
		assertEquals(View.VISIBLE, s.listview.getVisibility());
		assertEquals(2, s.listview.getAdapter().getCount());
		assertTrue(row(s, 0), row(s, 0).startsWith("维生素"));
		View first = s.listview.getAdapter().getView(0, null, s.listview);
		ImageView picture = (ImageView) first.findViewById(R.id.product_item_imageView1);
		// Waits up to 5 s for the image to load, then compares the pixel at (3,3) with an exact
		// ARGB value, so a placeholder drawable fails.
		assertTrue(Phone.waitFor(5, () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(3, 3) == 0xff27ae60));
		Phone.search("布洛芬");
		assertEquals(1, s.listview.getAdapter().getCount());
		assertTrue(row(s, 0).startsWith("布洛芬缓释胶囊"));
		// An empty query must show no toast, which is checked by comparing the toast count before
		// and after.
		int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
		Phone.search("");
		assertEquals(toasts, org.robolectric.shadows.ShadowToast.shownToastCount());
		Phone.search("没有这种药");
		// An unknown name toasts and leaves the previous single result in place.
		assertEquals("没有找到你搜索的商品", Phone.toast());
		assertEquals(1, s.listview.getAdapter().getCount());
	}

	@Test
	public void scanDecodesTheCamerasPictureOrOpensProductSearch() {
		// Each row holds the camera kind, the code text drawn in the picture, and the expected
		// first product title.
		String[][] pictures = { { "ean13", "6901234560022", "布洛芬缓释胶囊" }, { "qr", "6955123000182", "六味地黄丸" } };
		for (String[] p : pictures) {
			Phone.camera(p[0], p[1]);
			Phone.start(new Intent(Phone.app(), MainActivity.class));
			// Opening the capture tile starts CaptureActivity, whose camera request Phone answers
			// with the prepared picture; the decoded code arrives as the "result" extra.
			Phone.tap("find_layout");
			Phone.tap("fragment3_capture_layout");
			ScanFindingsActivity s = (ScanFindingsActivity) Phone.current();
			assertEquals(p[1], s.getIntent().getStringExtra("result"));
			assertTrue(row(s, 0).startsWith(p[2]));
		}
		// A blank picture sent through the web screen's scan menu shows the path where no code is
		// found.
		Phone.camera("blank", null);
		Phone.start(new Intent(Phone.app(), WebViewActivity.class).putExtra("path", SelfApplication.getWebpath()));
		Phone.menu(R.id.shanfcheng_menu_item2);
		assertEquals("未识别到条码", Phone.toast());
		// 识别不到：打开商品搜索，列出热词
		assertTrue(Phone.current() instanceof ScanFindingsActivity);
		assertEquals(6, ((android.widget.GridView) Phone.view("query_gridView")).getCount());
		Phone.camera("cancel", null);
		// A cancelled camera leaves MainActivity on top once CaptureActivity has finished.
		Phone.start(new Intent(Phone.app(), CaptureActivity.class));
		Phone.settle();
		assertTrue(Phone.current() instanceof MainActivity);
	}

	@Test
	public void searchJosnReadsAListAnEmptyListAndRejectsAProductWithoutId() {
		ArrayList<Product> list = JsonUtil.searchJosn("{\"productList\":[{\"id\":\"1\",\"title\":\"t\",\"price\":\"9.5\","
				+ "\"credit\":\"10\",\"picurls\":[\"p.png\",\"q.png\"],\"pbarcode\":\"690\"},{\"id\":\"2\",\"picurls\":[]}]}");
		// An empty picurls array still gives a product, with a null image URL.
		assertEquals(2, list.size());
		Product p = list.get(0);
		assertEquals("1|t|9.5|10|p.png|690", p.getId() + "|" + p.getTitle() + "|" + p.getPrice() + "|" + p.getCredit()
				+ "|" + p.getImaurl() + "|" + p.getPbarcode());
		assertNull(list.get(1).getImaurl());
		assertTrue(JsonUtil.searchJosn("{\"productList\":[]}").isEmpty());
		// One element without an id, or with an empty id, makes the whole result null, as does a
		// missing productList.
		assertNull(JsonUtil.searchJosn("{\"productList\":[{\"id\":\"1\"},{\"title\":\"no id\"}]}"));
		assertNull(JsonUtil.searchJosn("{\"productList\":[{\"id\":\"\"}]}"));
		assertNull(JsonUtil.searchJosn("{}"));
	}
}
