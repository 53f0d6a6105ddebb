// Stand-in for the Chartboost SDK (not served by any registry here): the download manager, with
// the headers its requests send (a_3) and the outcome that each request reports, which it logs.
package com.chartboost.sdk.impl;

import android.util.Log;

public class d {
    public final aq a_3;

    public d(aq defaults) {
        a_3 = defaults;
    }

    public void a(ac<?> request, ad error) {
        Log.i("Downloads", request.uri + (error == null ? " downloaded" : " failed: " + error.getMessage()));
    }
}
