/*
 * Shows a dialog with the given message, a cancel button that only closes it and a button that
 * opens this app's page in system settings.
 */
package com.brivaza.qrcode.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Tells the user that a permission was refused, with a way to the app's system settings.
 */
public class PermissionDialogUtil {

    public static void showPermissionDialog(Context context, String message) {
        // The context must be able to host a dialog, such as an Activity.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package: URI with this app's name selects its details page.
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                })
                .show();
    }
}
