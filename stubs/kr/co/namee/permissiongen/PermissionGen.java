/*
 * Stand-in for PermissionGen (kr.co.namee.permissiongen, not served): onRequestPermissionsResult
 * calls the activity's (and its superclasses') no-argument methods annotated
 * @PermissionFail(requestCode = that code) when any permission of the request was denied.
 */
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class PermissionGen {

	public static void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		boolean denied = false;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) denied = true;
		}
		if (!denied) return;
		// The activity's own class and its superclasses (a screen may subclass the one that declares it).
		for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				PermissionFail fail = method.getAnnotation(PermissionFail.class);
				if (fail == null || fail.requestCode() != requestCode) continue;
				try {
					method.setAccessible(true);
					method.invoke(activity);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
