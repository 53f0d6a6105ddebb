// Stand-in for the Chartboost SDK (not served by any registry here): its error tracking, which
// here only logs the exception.
package com.chartboost.sdk.Tracking;

import android.util.Log;

public class a {
    public static void a(Class<?> source, String where, Exception e) {
        Log.e(source.getSimpleName(), where, e);
    }
}
