package com.raldedex.holapet.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /** The installed package's versionName, or "" when the package can't be read. */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup gives an empty string rather than null or an exception.
            return "";
        }
    }
}
