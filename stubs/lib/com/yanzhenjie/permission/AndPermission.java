// Stands in for AndPermission 1.x: answers come from the permission state Android holds for the app.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for AndPermission 1.x. The answer to a request is the permission state Android holds
 * for the app (granted or not); results go to a PermissionListener or to the callback object's
 * methods annotated @PermissionYes / @PermissionNo with the request code.
 */
public final class AndPermission {
    private AndPermission() {
    }

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /**
     * The library's early true below Android 6 is not here, and Context.checkSelfPermission only
     * exists from that version on.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String p : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(p)) return true;
        }
        return false;
    }

    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }

    public static RationaleDialog rationaleDialog(Context context, Rationale rationale) {
        return new RationaleDialog(context, rationale);
    }

    public static final class Request implements Rationale {
        private final Activity activity;
        private int requestCode;
        private String[] permissions = new String[0];
        private Object callback;
        private RationaleListener rationaleListener;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) { this.requestCode = requestCode; return this; }
        public Request permission(String... permissions) { this.permissions = permissions; return this; }
        public Request callback(Object callback) { this.callback = callback; return this; }
        public Request rationale(RationaleListener listener) { rationaleListener = listener; return this; }

        /**
         * Unlike the library, nothing here shows Android's permission prompt, so a permission not
         * yet granted comes back as denied at once, either through the rationale or straight to
         * the callback.
         */
        public void start() {
            List<String> denied = denied();
            if (!denied.isEmpty() && rationaleListener != null) {
                for (String p : denied) {
                    if (activity.shouldShowRequestPermissionRationale(p)) {
                        rationaleListener.showRequestPermissionRationale(requestCode, this);
                        return;
                    }
                }
            }
            resume();
        }

        /** Asks again: the answer is the state Android now holds. */
        @Override
        public void resume() {
            List<String> denied = denied();
            deliver(denied.isEmpty(), denied.isEmpty() ? Arrays.asList(permissions) : denied);
        }

        @Override
        public void cancel() {
            deliver(false, denied());
        }

        private List<String> denied() {
            List<String> denied = new ArrayList<>();
            for (String p : permissions) {
                if (!hasPermission(activity, p)) denied.add(p);
            }
            return denied;
        }

        private void deliver(boolean granted, List<String> list) {
            if (callback instanceof PermissionListener) {
                if (granted) ((PermissionListener) callback).onSucceed(requestCode, list);
                else ((PermissionListener) callback).onFailed(requestCode, list);
                return;
            }
            Class<? extends Annotation> type = granted ? PermissionYes.class : PermissionNo.class;
            for (Method m : callback.getClass().getDeclaredMethods()) {
                Annotation a = m.getAnnotation(type);
                if (a != null && (granted ? ((PermissionYes) a).value() : ((PermissionNo) a).value()) == requestCode) {
                    try {
                        m.setAccessible(true);
                        m.invoke(callback, list);
                    } catch (ReflectiveOperationException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }
        }
    }

    /** The dialog that sends the user to the app's settings page. */
    public static final class SettingDialog {
        private final AlertDialog.Builder builder;

        SettingDialog(final Activity activity, final int requestCode) {
            // The texts are fixed Chinese strings, where the library takes them from string
            // resources that follow the device language.
            builder = new AlertDialog.Builder(activity).setCancelable(false)
                    .setTitle("权限申请失败")
                    .setMessage("我们需要的一些权限被您拒绝，请您到设置页面手动授权，否则功能无法正常使用！")
                    .setNegativeButton("取消", null);
            this.activity = activity;
            this.requestCode = requestCode;
            setPositiveButton("好，去设置");
        }

        private final Activity activity;
        private final int requestCode;

        public SettingDialog setTitle(String title) { builder.setTitle(title); return this; }
        public SettingDialog setMessage(String message) { builder.setMessage(message); return this; }

        public SettingDialog setPositiveButton(String text) {
            builder.setPositiveButton(text, (d, w) -> activity.startActivityForResult(new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)), requestCode));
            return this;
        }

        public SettingDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public void show() { builder.show(); }
    }

    /** The dialog that explains a request; OK asks again, cancel reports the denial. */
    public static final class RationaleDialog {
        private final AlertDialog.Builder builder;

        RationaleDialog(Context context, final Rationale rationale) {
            // As in SettingDialog, the text is fixed rather than taken from the library's string
            // resources.
            builder = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle("友好提醒")
                    .setMessage("您已拒绝过我们申请授权，请您同意授权，否则功能无法正常使用！")
                    .setPositiveButton("好，给你", (d, w) -> rationale.resume())
                    .setNegativeButton("我拒绝", (d, w) -> rationale.cancel());
        }

        public void show() { builder.show(); }
    }
}
