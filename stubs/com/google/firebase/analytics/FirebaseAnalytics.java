/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics (not served): it sends nothing anywhere; it
 * keeps each logged event in a public list (read back by tests) and logs it.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	/** One logEvent call. */
	public static class LoggedEvent {
		public final String name;
		public final Bundle params;

		LoggedEvent(String name, Bundle params) {
			this.name = name;
			this.params = params;
		}
	}

	public final List<LoggedEvent> events = new ArrayList<LoggedEvent>();

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) instance = new FirebaseAnalytics();
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		events.add(new LoggedEvent(name, params));
		Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
	}
}
