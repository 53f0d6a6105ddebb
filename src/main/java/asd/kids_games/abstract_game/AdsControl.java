/*
 * Coordinates interstitial, rewarded and house ads for the game's activity. Each provider
 * registers itself under a numeric key in a static registry when constructed. A settings file,
 * read locally and then re-downloaded in the background, sets the order in which those keys are
 * tried, the unit and app ids, and the app to promote. Activity lifecycle calls are forwarded to
 * the rewarded video and to every registered provider, with provider failures sent to analytics
 * instead of propagating. showAD throttles by elapsed time and then shows the first ready provider
 * in priority order on the UI thread, so providers must be constructed before onCreate for their
 * own onCreate to run.
 */
package asd.kids_games.abstract_game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import asd.kids_games.abstract_game.util.FileHelper;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.abstract_game.util.UtilMetods;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.ads.mediation.chartboost.ChartboostAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdsControl {

    /**
     * Static, so it is shared by every AdsControl instance. Keys are provider ids (ADMob puts
     * itself at 0, ChartBoost at 3) and values are the provider objects, so constructing a second
     * provider of one kind replaces the first.
     */
    private static HashMap<Integer, Ads> adRegistry = new HashMap<>();
    private final String tag = "AD Control";
    public MyAD myAD;
    /**
     * Time in epoch milliseconds of the last interstitial shown by showAD. Because it starts at 0,
     * the first call always passes the delay check.
     */
    public long lastAdTime;
    /**
     * Minimum gap in milliseconds between interstitials checked by showAD; 60000 is one minute.
     */
    public int adDelay = 60000;
    /**
     * Set by the RewardedVideo constructor. It is kept out of adRegistry, so the lifecycle methods
     * call it directly and outside their per-provider try blocks.
     */
    public RewardedVideo rewardedVideo;
    /**
     * Registry keys in the order showAD tries them. Keys with no registered provider are skipped,
     * so the list may name ids that nothing has registered.
     */
    private List<Integer> adPriority = new ArrayList<>();
    /**
     * Each id here is added as a test device to every AdRequest built below; when the array is
     * empty no test devices are added.
     */
    private String[] testDeviceIds = new String[]{};

    public AdsControl() {
        this.myAD = new MyAD();
    }

    /**
     * Building AdsSettings first loads the priority list and ids from the local settings file.
     * That way an ADMob unit id and the rewarded app and unit ids from the file are in place
     * before each provider's onCreate and rewardedVideo.onCreate read them. A failing provider is
     * reported and the loop moves on to the next one.
     */
    public void onCreate() {
        new AdsSettings();
        for (Ads item : adRegistry.values())
            try {
                Log.d(tag, "onCreate " + item.adName);
                item.onCreate();
            } catch (Throwable e) {
                ActivityAbstract.getMyAnalitics().sendError(e, tag);
            }
        // Here the rewarded video runs after the registered providers, whereas the other lifecycle
        // methods call it first.
        if (rewardedVideo!=null)
            rewardedVideo.onCreate();
    }

    /**
     * onStart through onDestroy share one pattern: the rewarded video first, with no catch, then
     * each registered provider in HashMap order. Each provider failure goes to analytics, so later
     * providers still get the call.
     */
    public void onStart() {
        if (rewardedVideo!=null)
            rewardedVideo.onStart();
        for (Ads item : adRegistry.values())
            try {
                Log.d(tag, "onStart " + item.adName);
                item.onStart();
            } catch (Throwable e) {
                ActivityAbstract.getMyAnalitics().sendError(e, tag);
            }
    }

    public void onResume() {
        if (rewardedVideo!=null)
            rewardedVideo.onResume();
        for (Ads item : adRegistry.values())
            try {
                Log.d(tag, "onResume " + item.adName);
                item.onResume();
            } catch (Throwable e) {
                ActivityAbstract.getMyAnalitics().sendError(e, tag);
            }
    }

    public void onPause() {
        if (rewardedVideo!=null)
            rewardedVideo.onPause();
        for (Ads item : adRegistry.values())
            try {
                Log.d(tag, "onPause " + item.adName);
                item.onPause();
            } catch (Throwable e) {
                ActivityAbstract.getMyAnalitics().sendError(e, tag);
            }
    }

    public void onStop() {
        if (rewardedVideo!=null)
            rewardedVideo.onStop();
        for (Ads item : adRegistry.values())
            try {
                Log.d(tag, "onStop " + item.adName);
                item.onStop();
            } catch (Throwable e) {
                ActivityAbstract.getMyAnalitics().sendError(e, tag);
            }
    }

    public void onDestroy() {
        if (rewardedVideo!=null)
            rewardedVideo.onDestroy();
        for (Ads item : adRegistry.values())
            try {
                Log.d(tag, "onDestroy " + item.adName);
                item.onDestroy();
            } catch (Throwable e) {
                ActivityAbstract.getMyAnalitics().sendError(e, tag);
            }
    }

    /**
     * Returns true as soon as one provider reports that it consumed the back press (ChartBoost
     * passes on the SDK's answer), and the remaining providers are not asked. Returns false when
     * none consumed it or all threw.
     */
    public boolean onBackPressed() {
        for (Ads item : adRegistry.values())
            try {
                Log.d(tag, "onBackPressed " + item.adName);
                if (item.onBackPressed())
                    return true;
            } catch (Throwable e) {
                ActivityAbstract.getMyAnalitics().sendError(e, tag);
            }
        return false;
    }

    /**
     * True only when a RewardedVideo exists and its listener has reported a load that no playback
     * has yet started.
     */
    public boolean canShowRewarded(){
        return rewardedVideo!=null&&rewardedVideo.isReady;
    }

    /**
     * The analytics event is sent on every call, even when nothing is ready and no video is shown.
     */
    public void showRewarded() {
        ActivityAbstract.getMyAnalitics().sendEvent(tag, "showRewarded");
        if (canShowRewarded())
            rewardedVideo.show();
    }

    /**
     * Walks the whole priority list and returns true if any listed, registered provider is ready.
     * For example, with the default [7,0,3,8] and only ADMob ready, key 0 makes it true.
     */
    public boolean canShowInterstitialAd(){
        Log.d(tag, "showAD");
        boolean res=false;
        for (int i = 0; i < adPriority.size(); ++i) {
            Ads ad = adRegistry.get(adPriority.get(i));
            if (ad != null)
                if (ad.isReady)
                    res = true;
        }
        return res;
    }

    /**
     * Three gates run on the calling thread before anything is posted: VR mode, time since
     * lastAdTime, and whether any provider is ready. Example: with lastAdTime 100000 and a call at
     * 130000, the gap of 30000 is below adDelay 60000, so nothing shows.
     */
    public void showAD() {
        Log.d(tag, "showAD");
        if (ActivityAbstract.VR_MODE) {
            Log.d(tag, "Cant show ads in VR mode!");
            return;
        }
        if (System.currentTimeMillis() - lastAdTime < adDelay) {
            Log.d(tag, "AD delay time.");
            return;
        }
        if(!canShowInterstitialAd()){
            Log.d(tag, "canShowInterstitialAd==false");
            return;
        }
        // Readiness is checked again inside the posted task, because a provider's flag can change
        // between the check above and the moment the UI thread runs it.
        ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < adPriority.size(); ++i) {
                    Ads ad = adRegistry.get(adPriority.get(i));
                    if (ad != null)
                        if (ad.isReady) {
                            try {
                                Log.d(tag, "show ads:" + ad.adName);

                                // The first ready provider in priority order is shown and the loop
                                // returns, so at most one interstitial appears per call.
                                // lastAdTime is stamped even when show returns false.
                                boolean showResult = ad.show();
                                ActivityAbstract.getMyAnalitics().sendEvent(tag, ad.adName);
                                lastAdTime = System.currentTimeMillis();
                                if (!showResult)
                                    Log.d(tag, "ad return false");
                                return; //success out
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                                ActivityAbstract.getMyAnalitics().sendError(e);
                            }
                        } else
                            Log.d(tag, "ad:" + (ad==null?(i+"==null"):(ad.adName+" not ready")));
                }
            }
        });
    }

    /**
     * Base for each provider. isReady is set by the provider's own load callbacks and read by
     * canShowInterstitialAd and showAD. loadFailCount is only ever incremented, so the 50-retry
     * cap counts over the provider's whole lifetime.
     */
    public abstract class Ads {
        public String adName;
        public boolean isReady;
        int loadFailCount=0;
        public abstract boolean  show();
        public abstract void onCreate();
        public abstract void onStart();
        public abstract void onResume();
        public abstract void onPause();
        public abstract void onStop();
        public abstract void onDestroy();
        public abstract boolean onBackPressed();
    }


    /**
     * On construction it applies defaults, then the cached settings file, then starts a background
     * download. The download's callback reads the file again and runs the house-ad image loader.
     */
    class AdsSettings {
        final String logTag = "SETTINGS";
        final String settingsFileName = "ad_settings.txt";
        private Runnable downloadCallback;

        public AdsSettings() {
            Log.d(logTag, "new AdSettings");
            setDefaultPriority();
            loadSettings();
            downloadCallback = new Runnable() {
                @Override
                public void run() {
                    loadSettings();
                    ActivityAbstract.runIt(myAD.imageLoader);
                }
            };
            // The download is queued through ActivityAbstract.runIt and the callback re-parses the
            // file afterwards. This means the priority list and ids can change after the providers
            // have been created.
            ActivityAbstract.runIt(new Runnable() {
                @Override
                public void run() {
                    FileHelper.dawnloadFile(settingsFileName, downloadCallback);
                }
            });
        }

        /**
         * Each line has the form prefix[type]value. An empty or one-character prefix applies to
         * every app; a longer one must be '=' followed by this app's package name, compared
         * case-insensitively. Example: "=com.example.game[interstitial]3" adds key 3 only in that
         * package, and "[exit]com.example.other" sets the app to promote.
         */
        private void loadSettings() {
            Log.d(logTag, "start read settings file");
            try {
                ArrayList<String> lines = FileHelper.readFile(settingsFileName, ActivityAbstract.getActivity());
                // A missing or empty file leaves the current list untouched. Any non-empty file
                // clears the list first, so a file with no interstitial lines leaves adPriority
                // empty and no interstitial can show.
                if (lines == null || lines.isEmpty())
                    return;
                adPriority.clear();
                // Each line is parsed in its own try, so a line without brackets, or with a
                // non-numeric interstitial value, is skipped and the rest still load.
                for (String item : lines)
                    try {
                        String appName = item.substring(0, item.indexOf("["));
                        boolean forThisApp;
                        if (appName.length() > 1)
                            forThisApp = appName.substring(1).equalsIgnoreCase(ActivityAbstract.getActivity().getPackageName()) &&
                                    appName.substring(0, 1).equalsIgnoreCase("=");
                        else
                            forThisApp = true;
                        if (!forThisApp) {
                            continue;
                        }
                        String type = item.substring(item.indexOf("[") + 1, item.indexOf("]"));
                        switch (type) {
                            case "admob":
                                try {
                                    // Only providers whose class is exactly ADMob receive the unit
                                    // id. adUnitId is read only in ADMob.onCreate, so the value
                                    // matters only if it is set before that runs.
                                    for(Ads ad:adRegistry.values())
                                        if(ad.getClass()==ADMob.class)
                                            ((ADMob) ad).adUnitId = item.substring(item.indexOf("]") + 1);
                                } catch (Exception e) {
                                    ActivityAbstract.getMyAnalitics().sendError(e,"settingsLoader");
                                }
                                break;

                            case "admob_rewarded":
                                try {
                                    // The value must split on "&&" into exactly two parts, app id
                                    // then unit id, for example "appX&&unitY"; any other count is
                                    // ignored. If no RewardedVideo exists, the assignment throws
                                    // and is reported.
                                    String[] parts=item.substring(item.indexOf("]") + 1).split("&&");
                                    if(parts.length==2){
                                        rewardedVideo.appId=parts[0];
                                        rewardedVideo.adUnitId=parts[1];
                                    }
                                } catch (Exception e) {
                                    ActivityAbstract.getMyAnalitics().sendError(e,"settingsLoader");
                                }
                                break;

                            case "exit":
                                myAD.appToPromote = item.substring(item.indexOf("]") + 1);
                                break;
                            case "interstitial":
                                // Appends in file order, so the order of interstitial lines sets
                                // showAD's priority. Duplicates are kept and simply tried twice.
                                adPriority.add(Integer.parseInt(item.substring(item.indexOf("]") + 1)));
                                break;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                Log.d(logTag, "end read settings file." +
                        "adPriority=" + adPriority.toString() +
                        "   myAD.appToPromoute=" + myAD.appToPromote);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Fallback order used until a settings file supplies one: keys 7, 0, 3, 8. Of these, only
         * 0 (ADMob) and 3 (ChartBoost) are registered by the classes here.
         */
        private void setDefaultPriority() {
            Log.d(logTag, "set defoults ADPriority");
            adPriority.clear();
            adPriority.add(7);
            adPriority.add(0);
            adPriority.add(3);
            adPriority.add(8);
        }
    }

    /**
     * Interstitial provider using the Google Mobile Ads InterstitialAd, registered under key 0
     * when constructed. Its listener marks it ready on load, retries at once on a failed load
     * until more than 50 failures, and requests a new ad as soon as one is closed.
     */
    public class ADMob extends Ads {
        String adUnitId;
        private AdListener adListener;
        private InterstitialAd interstitialAd;

        public ADMob(String adUnitId) {
            this.adUnitId = adUnitId;
            adRegistry.put(0, this);
            adName = "ADMOB";
            // The listener is built here but only attached in onCreate, once the InterstitialAd
            // exists.
            adListener = new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    Log.i(tag, adName + "loaded and ready");
                    super.onAdLoaded();
                    isReady = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i(tag, adName + " onAdFailedToLoad. errorCode= " + errorCode);
                    // Failures 1 through 50 each trigger an immediate reload. From the 51st on,
                    // this callback stops retrying and isReady stays false.
                    loadFailCount++;
                    if(loadFailCount>50){
                        Log.d(tag, adName + " -too many loads. Stop!");
                        return;
                    }
                    load(); //try again
                    super.onAdFailedToLoad(errorCode);
                }

                // Closing the shown ad clears readiness and requests a fresh ad directly, with the
                // same child-directed flag and test devices that load uses.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    try {
                        isReady = false;
                        Log.d(tag, adName + " -  start load()");
                        AdRequest.Builder builder = new AdRequest.Builder();
                        for (String item : testDeviceIds)
                            builder.addTestDevice(item);
                        builder.tagForChildDirectedTreatment(true);
                        AdRequest adRequest = builder.build();
                        interstitialAd.loadAd(adRequest);
                    } catch (Throwable e) {
                        Log.d(tag, adName + " - load Error");
                    }
                }
            };
        }

        @Override
        public boolean show() {
            // Returns false without touching the SDK when no ad is loaded. True means show was
            // requested, not that the ad actually appeared.
            if (isReady) {
                interstitialAd.show();
                return true;
            } else {
                Log.d(tag, adName + " - not ready! cant show");
                return false;
            }
        }

        /**
         * Returns true when an ad is already loaded or a request was sent. Returns false while a
         * request is in flight or when building or sending one throws. It needs onCreate to have
         * created interstitialAd first.
         */
        public boolean load(){
            if (isReady) {
                Log.e(tag, adName+"  ready!!! skip load" );
                return true;
            }
            if(interstitialAd.isLoading()){
               Log.e(tag, adName+"  interstitial_admob.isLoading()" );
                return false;
            }
            try {
                Log.d(tag, adName + " -  start load()");
                AdRequest.Builder builder = new AdRequest.Builder();
                // Every request is tagged as child-directed.
                builder.tagForChildDirectedTreatment(true);
                for (String item : testDeviceIds)
                    builder.addTestDevice(item);
                AdRequest adRequest = builder.build();
                interstitialAd.loadAd(adRequest);
                return true;
            } catch (Throwable e) {
                Log.d(tag, adName + " - load Error");
            }
            return false;
        }

        /**
         * Creating the InterstitialAd needs the activity. A failure here is reported, and load is
         * still attempted afterwards.
         */
        @Override
        public void onCreate() {
            try {
                Log.d(tag, adName + " - start init()");
                interstitialAd = new InterstitialAd(ActivityAbstract.getActivity());
                interstitialAd.setAdUnitId(adUnitId);
                interstitialAd.setAdListener(adListener);
                Log.d(tag, adName + " -  end init()");
            } catch (Exception | Error e) {
                ActivityAbstract.getMyAnalitics().sendError(e);
                Log.d(tag, adName + " -  init Error");
            }
            load();

        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }
    }

    /**
     * Interstitial provider using the Chartboost SDK, registered under key 3. The delegate allows
     * every request and display, marks the provider ready when an interstitial is cached, and
     * re-caches after a failed load until more than 50 failures. The remaining callbacks only log.
     */
    public class ChartBoost extends Ads {
        String appId;
        String appSignature;
        ChartboostDelegate delegate;

        public ChartBoost(String appId, String appSignature) {
            this.appId = appId;
            this.appSignature = appSignature;
            adRegistry.put(3, this);
            adName = "CHARTBOOST";
            delegate = new ChartboostDelegate() {

                @Override
                public boolean shouldRequestInterstitial(String location) {
                    Log.i(adName, "SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
                    return true;
                }

                @Override
                public boolean shouldDisplayInterstitial(String location) {
                    Log.i(adName, "SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
                    return true;
                }

                @Override
                public void didCacheInterstitial(String location) {
                    Log.i(adName, "DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
                    Log.d(tag, adName + " - loaded and ready");
                    isReady = true;
                }

                @Override
                public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                    Log.i(adName, "DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") + " Error: " + error.name());
                    Log.d(tag, adName + " - failed load()");
                    // Same cap as ADMob: failures 1 through 50 each re-cache, and from the 51st on
                    // no retry is made.
                    loadFailCount++;
                    if(loadFailCount>50){
                        Log.d(tag, adName + " -too many loads. Stop!");
                        return;
                    }
                    loadInterstitial();
                }

                @Override
                public void didDismissInterstitial(String location) {
                    Log.i(adName, "DID DISMISS INTERSTITIAL: " + (location != null ? location : "null"));
                }

                // Called after an interstitial has been closed.
                @Override
                public void didCloseInterstitial(String location) {
                    Log.i(adName, "DID CLOSE INTERSTITIAL: " + (location != null ? location : "null"));
                }

                // Called after an interstitial has been clicked
                @Override
                public void didClickInterstitial(String location) {
                    Log.i(adName, "DID CLICK INTERSTITIAL: " + (location != null ? location : "null"));
                }

                // Called after an interstitial has been displayed on the screen.
                @Override
                public void didDisplayInterstitial(String location) {
                    Log.i(adName, "DID DISPLAY INTERSTITIAL: " + (location != null ? location : "null"));
                }

                @Override
                public boolean shouldRequestMoreApps(String location) {
                    Log.i(adName, "SHOULD REQUEST MORE APPS: " + (location != null ? location : "null"));
                    return true;
                }

                // Return false here if showing more apps is not desired at this time
                @Override
                public boolean shouldDisplayMoreApps(String location) {
                    Log.i(adName, "SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null"));
                    return true;
                }

                // Called after a more apps page has failed
                @Override
                public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
                    Log.i(adName, "DID FAIL TO LOAD MOREAPPS " + (location != null ? location : "null") + " Error: " + error.name());
                }

                // Called after a more apps page has been cached.
                @Override
                public void didCacheMoreApps(String location) {
                    Log.i(adName, "DID CACHE MORE APPS: " + (location != null ? location : "null"));
                }

                // Called after a more apps has been dismissed.
                @Override
                public void didDismissMoreApps(String location) {
                    Log.i(adName, "DID DISMISS MORE APPS " + (location != null ? location : "null"));
                }

                // Called after a more apps page has been closed.
                @Override
                public void didCloseMoreApps(String location) {
                    Log.i(adName, "DID CLOSE MORE APPS: " + (location != null ? location : "null"));
                }

                // Called after a more apps page has been clicked
                @Override
                public void didClickMoreApps(String location) {
                    Log.i(adName, "DID CLICK MORE APPS: " + (location != null ? location : "null"));
                }

                // Called after a more apps page has been displayed on the screen.
                @Override
                public void didDisplayMoreApps(String location) {
                    Log.i(adName, "DID DISPLAY MORE APPS: " + (location != null ? location : "null"));
                }

				@Override
				public void didFailToRecordClick(String uri, CBError.CBClickError error) {
					Log.i(adName, "DID FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name());
			    }


                @Override
                public boolean shouldDisplayRewardedVideo(String location) {
                    Log.i(adName, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", location != null ? location : "null"));
                    return true;
                }

                @Override
                public void didCacheRewardedVideo(String location) {
                    Log.i(adName, String.format("DID CACHE REWARDED VIDEO: '%s'", location != null ? location : "null"));
                }

                @Override
                public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                    Log.i(adName, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location != null ? location : "null", error.name()));
                }

                @Override
                public void didDismissRewardedVideo(String location) {
                    Log.i(adName, String.format("DID DISMISS REWARDED VIDEO '%s'", location != null ? location : "null"));
                }

                @Override
                public void didCloseRewardedVideo(String location) {
                    Log.i(adName, String.format("DID CLOSE REWARDED VIDEO '%s'", location != null ? location : "null"));
                }

                @Override
                public void didClickRewardedVideo(String location) {
                    Log.i(adName, String.format("DID CLICK REWARDED VIDEO '%s'", location != null ? location : "null"));
                }

                @Override
                public void didCompleteRewardedVideo(String location, int reward) {
                    Log.i(adName, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", location != null ? location : "null", reward));
                }

                @Override
                public void didDisplayRewardedVideo(String location) {
                    Log.i(adName, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
                }

                @Override
                public void willDisplayVideo (String location) {
                    Log.i(adName, String.format("WILL DISPLAY VIDEO '%s", location));
                }
            };
        }

        /**
         * Runs through ActivityAbstract.runIt and clears readiness before asking the SDK to cache.
         * It uses the same "Game Over" location that show passes to showInterstitial, so the two
         * must name the same place.
         */
        private void loadInterstitial() {
            ActivityAbstract.runIt(new Runnable() {
                @Override
                public void run() {
                    Log.d(tag, adName + " -  start load()");
                    isReady = false;
                    Chartboost.cacheInterstitial("Game Over");
                }
            });
        }

        @Override
        public boolean show() {
            if (isReady) {
                Chartboost.showInterstitial("Game Over");
                return true;
            } else {
                Log.d(tag, adName + " - not ready! cant show");
            }
            return false;
        }

        /**
         * SDK start, delegate and SDK onCreate run in that order. The first cache request is
         * issued even if initialization threw.
         */
        @Override
        public void onCreate() {
            Log.d(tag, adName + " - start initialize()");
            try {
                Chartboost.startWithAppId(ActivityAbstract.getActivity(), appId, appSignature);
                Chartboost.setDelegate(delegate);
                Chartboost.onCreate(ActivityAbstract.getActivity());
                Log.d(tag, adName + " end initialize()");
            } catch (Exception | Error e) {
                ActivityAbstract.getMyAnalitics().sendError(e);
                Log.d(tag, adName + " - initialize Error");
            }
            loadInterstitial();

        }

        @Override
        public void onStart() {
            Chartboost.onStart(ActivityAbstract.getActivity());
        }

        @Override
        public void onResume() {
            Chartboost.onResume(ActivityAbstract.getActivity());
        }

        @Override
        public void onPause() {
            Chartboost.onPause(ActivityAbstract.getActivity());
        }

        @Override
        public void onStop() {
            Chartboost.onStop(ActivityAbstract.getActivity());
        }

        @Override
        public void onDestroy() {
            Chartboost.onDestroy(ActivityAbstract.getActivity());
        }

        /**
         * Passes the SDK's result back so AdsControl.onBackPressed can tell the activity that the
         * press was handled.
         */
        @Override
        public boolean onBackPressed() {
            return Chartboost.onBackPressed();
        }
    }



    /**
     * House ad promoting another app. The settings "exit" line names the app, imageLoader fetches
     * its image, and MyAdFrame shows it on screen with a click-through to the store. Call isReady
     * before building a frame.
     */
    public class MyAD {
        String appToPromote = null;
        Bitmap image = null;
        int screenSize;
        int imageSize;
        /**
         * Semi-transparent black with alpha 0x99, about 60 percent opaque, drawn behind the
         * centered image.
         */
        int backgroundColor = Color.parseColor("#99000000");

        public MyAD() {
            // Points the outer myAD at this instance; AdsControl's constructor assigns the same
            // object again.
            AdsControl.this.myAD=MyAD.this;
        }

        /**
         * Both the package name to promote and a decoded bitmap are needed; if either is missing
         * it logs and returns false.
         */
        public boolean isReady() {
            if (appToPromote == null || image == null) {
                Log.e(tag, "appToPromoute=" + appToPromote + "   image=" + image);
                return false;
            }
            return true;
        }

        /**
         * Run by the settings download callback. The image side is two thirds of the shorter
         * screen side, capped at 512. A 1080x1920 screen gives min(720, 512) = 512; a 600x1024
         * screen gives 400.
         */
        private Runnable imageLoader = new Runnable() {
            @Override
            public void run() {
                if (appToPromote == null) {
                    Log.e(tag, "no app to promoute :(");
                    return;
                }
                screenSize = Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH());
                imageSize = Math.min(screenSize * 2 / 3, 512);

                //read without download:
                image = UtilMetods.getBitmapFromFile(ActivityAbstract.getActivity(), appToPromote + ".jpg", imageSize, imageSize);

                // The cached image is read before the download, so a copy already on disk is used
                // even if downloading fails. A successful re-read replaces it, and the png is
                // tried only when no jpg could be read.
                FileHelper.dawnloadFile(appToPromote + ".jpg");
                //read again after download
                Bitmap downloaded = UtilMetods.getBitmapFromFile(ActivityAbstract.getActivity(), appToPromote + ".jpg", imageSize, imageSize);
                if (downloaded != null) {
                    image = downloaded;
                }
                //try to read png
                if(image==null)
                    image = UtilMetods.getBitmapFromFile(ActivityAbstract.getActivity(), appToPromote + ".png", imageSize, imageSize);
                Log.e(tag, "appToPromoute=" + appToPromote + "  image=" + image);
            }
        };

        public MyAdFrame getMyAdFrame() {
            return new MyAdFrame();
        }

        /**
         * Full-screen overlay on the activity's content view, created and attached in the
         * constructor; remove detaches it. The constructor touches views, so it must run on the UI
         * thread.
         */
        public class MyAdFrame {
            public FrameLayout adFrame;
            View parentView;

            public MyAdFrame() {
                // android.R.id.content is the container holding the activity's layout, so the
                // frame is drawn on top of the game view. If it is not found, the frame is built
                // but never attached.
                parentView = ActivityAbstract.getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                adFrame = new FrameLayout(ActivityAbstract.getActivity());
                if (parentView != null)
                    ((ViewGroup) parentView).addView(adFrame);
                else
                    Log.e(tag, "parent==null");
                adFrame.setBackgroundColor(backgroundColor);
                addImageView();
                // Clicking anywhere on the overlay, not only on the image, opens the store page.
                adFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMarket();
                    }
                });
            }

            public void openMarket() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appToPromote));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    ActivityAbstract.getMyAnalitics().sendEvent(tag, "My Ad click. " + appToPromote);
                    ActivityAbstract.getActivity().startActivity(intent);
                } catch (Exception | Error e) {
                    ActivityAbstract.getMyAnalitics().sendError(e);
                }
            }

            /**
             * Removal is posted to the parent's message queue, so it runs on the UI thread even
             * when called from elsewhere, after any work already queued there.
             */
            public void remove() {
                if (parentView != null)
                    parentView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewGroup) parentView).removeView(adFrame);
                        }
                    });
            }

            /**
             * Centers the image by hand: top-left gravity plus margins of half the free space.
             * Example: a 1080x1920 screen with imageSize 512 gives a left margin of (1080-512)/2 =
             * 284 and a top margin of (1920-512)/2 = 704. It uses whatever image and imageSize
             * hold at that moment.
             */
            @SuppressLint("RtlHardcoded")
            private void addImageView() {
                ImageView imageView = new ImageView(ActivityAbstract.getActivity());
                imageView.setImageBitmap(image);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageSize, imageSize);
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                lp.topMargin = (ActivityAbstract.getScreenH() - imageSize) / 2;
                lp.leftMargin = (ActivityAbstract.getScreenW() - imageSize) / 2;
                adFrame.addView(imageView, lp);
            }
        }

    }

    /**
     * Rewarded video through Google Mobile Ads with Chartboost mediation extras, driven by
     * AdsControl through the rewardedVideo field rather than the registry. Its listener marks it
     * ready on load, clears that when playback starts, reloads after close, and retries three
     * seconds after each failed load.
     */
    public class RewardedVideo extends Ads {
        RewardedVideoAd rewardedAd;
        public String appId;
        /**
         * Set in onCreate and cleared in onDestroy. loadAd does nothing while it is false, so
         * retries still pending at destroy time do not request ads afterwards.
         */
        boolean active;

        public String adUnitId;

        public RewardedVideo(String appId, String adUnitId) {
            rewardedVideo=this;
            this.appId = appId;
            this.adUnitId = adUnitId;
        }

        /**
         * Returns true at once, before the UI thread has checked isLoaded. A call with no loaded
         * ad only sends an analytics event.
         */
        @Override
        public boolean show() {
            ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rewardedVideo.rewardedAd.isLoaded()) {
                        ActivityAbstract.getMyAnalitics().sendEvent(tag, "rewarded mAd.show()");
                        rewardedVideo.rewardedAd.show();
                    } else
                        ActivityAbstract.getMyAnalitics().sendEvent(tag, "rewarded mAd not loaded!");
                }
            });
            return true;
        }

        /**
         * appId must be set, by the constructor or the settings file, before this runs, since it
         * is passed to MobileAds.initialize. rewardedAd stays null until here, and onResume,
         * onPause and onDestroy all dereference it.
         */
        @Override
        public void onCreate() {
            active = true;
            // Use an activity context to get the rewarded video instance.
            MobileAds.initialize(ActivityAbstract.getActivity(), appId);
            rewardedAd = MobileAds.getRewardedVideoAdInstance(ActivityAbstract.getActivity());
            rewardedAd.setRewardedVideoAdListener(new RewardedVideoListener());
            loadAd();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
            rewardedAd.resume(ActivityAbstract.getActivity());
        }

        @Override
        public void onPause() {
            rewardedAd.pause(ActivityAbstract.getActivity());
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {
            active = false;
            rewardedAd.destroy(ActivityAbstract.getActivity());
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }


        /**
         * Each request is built on the UI thread with the Chartboost extras bundle, the
         * child-directed tag and the test devices. It reads adUnitId at that moment, so a unit id
         * changed by the settings reload applies to the next load.
         */
        private void loadAd() {
            if (active)
                ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Needed for Chartboost ads served by the AdMob mediation adapter.
                        Bundle bundle = new ChartboostAdapter.ChartboostExtrasBundleBuilder().build();
                        AdRequest.Builder builder = new AdRequest.Builder();
                        for (String item : testDeviceIds)
                            builder.addTestDevice(item);
                        builder.tagForChildDirectedTreatment(true);
                        builder.addNetworkExtrasBundle(ChartboostAdapter.class, bundle);
                        AdRequest adRequest = builder.build();
                        rewardedAd.loadAd(adUnitId, adRequest);
                    }
                });
        }

        class RewardedVideoListener implements RewardedVideoAdListener {

            @Override
            public void onRewardedVideoAdLoaded() {
                isReady = true;
                Log.e(tag, "onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.e(tag, "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                isReady = false;
                Log.e(tag, "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                loadAd();
                Log.e(tag, "onRewardedVideoAdClosed");
            }

            /**
             * Lowers the stored counter under "VR_rlayed" by 5 per reward, so 12 becomes 7;
             * nothing here stops it going below zero.
             */
            @Override
            public void onRewarded(RewardItem rewardItem) {
                int played = Storage.getInt("VR_rlayed", ActivityAbstract.getActivity());
                Storage.setInt("VR_rlayed", ActivityAbstract.getActivity(), played - 5);
                Log.e(tag, "onRewarded");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.e(tag, "onRewardedVideoAdLeftApplication");
            }

            /**
             * Each failure starts a thread that waits 3 seconds and then calls loadAd, with no
             * retry limit. As a daemon, the thread does not hold the process open, and an
             * interrupt during the wait drops that retry.
             */
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TimeUnit.SECONDS.sleep(3);
                        } catch (InterruptedException e) {
                            return;
                        }
                        loadAd();
                    }
                });
                thread.setDaemon(true);
                thread.start();
                Log.e(tag, "onRewardedVideoAdFailedToLoad" + errorCode);
            }
        }

    }
}
