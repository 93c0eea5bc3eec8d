/*
 * Stand-in for xUtils' BitmapUtils: display() loads the image at the URL on a background thread
 * (HttpURLConnection, 15 s timeouts), decodes it and sets it on the ImageView on the main thread.
 * Loaded images are kept in memory until clearCache(). A failed load leaves the view as it is.
 */
package com.jaldedex.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {

	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public BitmapUtils(Context context) {
	}

	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	public void display(final ImageView view, final String url) {
		// The view may be recycled by a list before the image arrives: only the last URL asked for wins.
		view.setTag(url);
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(url);
		}
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15 * 1000);
					conn.setReadTimeout(15 * 1000);
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					if (bitmap == null) return;
					synchronized (cache) {
						cache.put(url, bitmap);
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(view.getTag())) view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					android.util.Log.w("BitmapUtils", "load failed: " + url, e);
				}
			}
		}).start();
	}
}
