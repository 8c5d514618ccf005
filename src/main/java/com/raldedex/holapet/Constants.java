package com.raldedex.holapet;

import android.content.Context;

public class Constants {

    /** The app server's base URL, from the main_url string setting. */
    public static String getMainUrl(Context context) {
        // Throws Resources.NotFoundException when no main_url string resource exists.
        return context.getString(R.string.main_url);
    }
}
