// Stand-in for the Google Mobile Ads SDK (not served by any registry here): the reward that
// onRewarded carries; AdsControl reads nothing of it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
