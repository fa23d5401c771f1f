/*
 * Logs one debug line per screen, tagged Analytics, naming the fragment by its simple class name,
 * so each subclass is logged under its own name.
 */
package com.synotro.amateurvoetbalapp.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

public class Utils {
    /**
     * Stand-in for the analytics service: the screen view is only logged.
     */
    public static void SendAnalyticsScreen(Activity activity, Fragment fragment) {
        Log.d("Analytics", "screen " + fragment.getClass().getSimpleName());
    }
}
