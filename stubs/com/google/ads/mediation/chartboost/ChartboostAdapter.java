// Stand-in for the Chartboost mediation adapter of Google Mobile Ads (not served by any registry
// here): the adapter class that names the extras, and the builder of an empty extras bundle.
package com.google.ads.mediation.chartboost;

import android.os.Bundle;

public class ChartboostAdapter {
    public static class ChartboostExtrasBundleBuilder {
        public Bundle build() {
            return new Bundle();
        }
    }
}
