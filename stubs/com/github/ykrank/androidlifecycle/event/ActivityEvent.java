/*
 * Stand-in for AndroidLifeCycle's ActivityEvent (the library is not served): the activity
 * lifecycle events a listener can wait for.
 */
package com.github.ykrank.androidlifecycle.event;

public enum ActivityEvent {
	START, RESUME, PAUSE, STOP, DESTROY
}
