/*
 * A dialog built with ProgressDialogStyle and the progress_dialog layout. Callers only show and
 * dismiss it.
 */
package com.brivalio.hyshop.dialog;

import android.app.Dialog;
import android.content.Context;

import com.brivalio.hyshop.R;

/**
 * 网络请求时显示的加载对话框：一个转圈的进度条和“加载中…”
 */
public class Progress_Dialog extends Dialog {

	public Progress_Dialog(Context context) {
		super(context, R.style.ProgressDialogStyle);
		setContentView(R.layout.progress_dialog);
	}
}
