/*
 * Asks a camera app for a picture, decodes any barcode in the returned bitmap with ZXing, and
 * passes the text to ScanFindingsActivity with is set to true. A missing camera app or a cancelled
 * capture goes back to MainActivity. If nothing can be decoded, ScanFindingsActivity opens without
 * those extras.
 */
package com.brivalio.hyshop.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.brivalio.hyshop.BaseActivity;
import com.brivalio.hyshop.MainActivity;
import com.brivalio.hyshop.ScanFindingsActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：请相机拍一张照片，识别照片里的条码或二维码，再用条码查询商品
 */
public class CaptureActivity extends BaseActivity {
	static final int REQUEST_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// With no EXTRA_OUTPUT, the camera app returns only a small bitmap in the "data"
			// extra, and that bitmap is what gets decoded.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
		} catch (Exception e) {
			// 没有相机应用
			e.printStackTrace();
			backToMain();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		// The instanceof check also covers a missing extra, since null is never an instance of
		// Bitmap.
		if (resultCode != RESULT_OK || data == null || !(data.getParcelableExtra("data") instanceof Bitmap)) {
			// 取消或拍照失败
			backToMain();
			return;
		}
		String result = decode((Bitmap) data.getParcelableExtra("data"));
		if (result == null) {
			// 识别不到条码：打开商品搜索，可按热词或名称查找
			Toast.makeText(this, "未识别到条码", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, ScanFindingsActivity.class));
			finish();
			return;
		}
		Intent intent = new Intent(this, ScanFindingsActivity.class);
		intent.putExtra("is", true);
		intent.putExtra("result", result);
		startActivity(intent);
		finish();
	}

	/** 识别图片中的条码，识别不到返回null */
	static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel: a 160x120 bitmap needs 19200 ints.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades speed for more searching. Any format MultiFormatReader supports can
		// match.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}

	private void backToMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
