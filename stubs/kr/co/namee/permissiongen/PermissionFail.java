/*
 * Stand-in for PermissionGen's @PermissionFail (kr.co.namee.permissiongen, not served): marks the
 * method PermissionGen.onRequestPermissionsResult calls when a permission of that request is denied.
 */
package kr.co.namee.permissiongen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionFail {
	int requestCode();
}
