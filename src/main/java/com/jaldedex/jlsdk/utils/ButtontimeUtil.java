package com.jaldedex.jlsdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ButtontimeUtil {
	private static final long FAST_CLICK_TIME = 1000;
	private static long lastClickTime;

	/**
	 * 防止快速多次点击：距上一次点击不到 1 秒时返回 true。
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < FAST_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 检查输入的账号、密码、邮箱或验证码：不能含空格、中文等非法字符。
	 * Only visible ASCII characters (! to ~) pass; otherwise a toast is shown and false returned.
	 */
	public static boolean isValidInput(String str, Context context) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < '!' || c > '~') {
				Toast.makeText(context, "Spaces and special characters are not allowed", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
}
