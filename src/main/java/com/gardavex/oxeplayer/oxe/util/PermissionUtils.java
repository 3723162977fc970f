/*
 * Asks an Activity for any runtime permissions in the given list that are not yet granted.
 */
package com.gardavex.oxeplayer.oxe.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /** Asks the activity for the permissions not granted yet; other contexts can't ask. */
    public static void checkPermissionFirst(Context context, int requestCode, String[] permissions) {
        // Before Android 6, permissions are granted at install, so there is nothing to ask.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Activity activity = (Activity) context;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Only runs when something is missing; the answer reaches the activity's
            // onRequestPermissionsResult with requestCode.
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }
}
