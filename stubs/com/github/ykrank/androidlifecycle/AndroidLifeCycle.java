/*
 * Stand-in for AndroidLifeCycle (com.github.ykrank, not served): with(activity).listen(event,
 * listener) calls the listener each time that activity reaches the event. It registers
 * Application.ActivityLifecycleCallbacks on the activity's Application, and unregisters them after
 * the activity's DESTROY.
 */
package com.github.ykrank.androidlifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.github.ykrank.androidlifecycle.event.ActivityEvent;
import com.github.ykrank.androidlifecycle.lifecycle.LifeCycleListener;

import java.util.ArrayList;
import java.util.List;

public class AndroidLifeCycle implements Application.ActivityLifecycleCallbacks {

	private final Activity activity;
	private final List<ActivityEvent> events = new ArrayList<ActivityEvent>();
	private final List<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

	private AndroidLifeCycle(Activity activity) {
		this.activity = activity;
		activity.getApplication().registerActivityLifecycleCallbacks(this);
	}

	public static AndroidLifeCycle with(Activity activity) {
		return new AndroidLifeCycle(activity);
	}

	public AndroidLifeCycle listen(ActivityEvent event, LifeCycleListener listener) {
		events.add(event);
		listeners.add(listener);
		return this;
	}

	private void dispatch(Activity a, ActivityEvent event) {
		if (a != activity) return;
		for (int i = 0; i < events.size(); i++) {
			if (events.get(i) == event) listeners.get(i).accept();
		}
	}

	@Override
	public void onActivityCreated(Activity a, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity a) {
		dispatch(a, ActivityEvent.START);
	}

	@Override
	public void onActivityResumed(Activity a) {
		dispatch(a, ActivityEvent.RESUME);
	}

	@Override
	public void onActivityPaused(Activity a) {
		dispatch(a, ActivityEvent.PAUSE);
	}

	@Override
	public void onActivityStopped(Activity a) {
		dispatch(a, ActivityEvent.STOP);
	}

	@Override
	public void onActivitySaveInstanceState(Activity a, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity a) {
		dispatch(a, ActivityEvent.DESTROY);
		if (a == activity) activity.getApplication().unregisterActivityLifecycleCallbacks(this);
	}
}
