/*
 * Stand-in for AndroidLifeCycle's LifeCycleListener (the library is not served): called when the
 * activity reaches the event it was registered for.
 */
package com.github.ykrank.androidlifecycle.lifecycle;

public interface LifeCycleListener {
	void accept();
}
