package com.jaldedex.jlsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SDK 的本地存储 (one SharedPreferences file).
 */
public class SPUtils {
	private static final String FILE_NAME = "jlsdk_data";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存数据 (every caller stores a String).
	 * A null value removes the key, so getAll(..).get(key) gives null for it afterwards.
	 */
	public static void put(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	/**
	 * 返回所有的键值对
	 */
	public static Map<String, ?> getAll(Context context) {
		return sp(context).getAll();
	}

	/**
	 * 查询某个key是否已经存在
	 */
	public static boolean contains(Context context, String key) {
		return sp(context).contains(key);
	}

	/**
	 * 移除某个key值对应的值
	 */
	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).apply();
	}
}
