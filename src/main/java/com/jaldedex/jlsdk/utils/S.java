/*
 * Logs under the JLSDK tag, and hides the soft keyboard for an activity's window.
 */
package com.jaldedex.jlsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

public class S {
	private static final String TAG = "JLSDK";

	/**
	 * 输出日志
	 */
	public static void out(String str) {
		// String.valueOf makes a null str log as the text "null".
		Log.i(TAG, String.valueOf(str));
	}

	/**
	 * 关闭软键盘
	 */
	public static void closekeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
