/*
 * Runtime-retained method marker that PermissionHelper finds by reflection, comparing value with
 * the request code before invoking the method.
 */
package app.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在权限全部授予后执行的方法, value 为申请时的 requestCode
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnPermissionGranted {
    int value();
}
