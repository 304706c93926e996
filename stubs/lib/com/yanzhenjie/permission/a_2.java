// Stands in for AndPermission 1.x (AndPermission) under its shrunk name; hands on to the plain one.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import java.util.List;

public final class a_2 {
    private a_2() {
    }

    /** with */
    public static AndPermission.Request a(Activity activity) { return AndPermission.with(activity); }

    /** rationaleDialog */
    public static AndPermission.RationaleDialog a(Context context, g rationale) {
        return AndPermission.rationaleDialog(context, rationale);
    }

    /** hasPermission */
    public static boolean a(Context context, String... permissions) { return AndPermission.hasPermission(context, permissions); }

    /** defaultSettingDialog */
    public static AndPermission.SettingDialog a(Activity activity, int requestCode) {
        return AndPermission.defaultSettingDialog(activity, requestCode);
    }

    /** hasAlwaysDeniedPermission */
    public static boolean a(Activity activity, List<String> deniedPermissions) {
        return AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions);
    }
}
