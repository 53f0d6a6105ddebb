/*
 * Starts the game through the harness and waits for the asynchronous ad loads. It then checks four
 * things: how the ad settings file orders the interstitials and picks the promoted app, the delay
 * between ads and their suppression in VR mode, the exit promo on a back press, and the five-game
 * VR limit that a rewarded video lifts.
 */
package asd.kids_games.abstract_game;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import asd.kids_games.abstract_game.util.Storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ads with the settings file of the stand-in server, the exit promo and the VR limit.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends GameHarness {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Counts the log lines of a tag that contain text. The tests compare these counts before and
     * after a call to tell whether an ad was shown.
     */
    private static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    @Test
    public void settingsFileSetsThePriorityAndThePromoAndAdsKeepTheirDelay() {
        game = start();
        AdsControl ads = ActivityAbstract.getAdsControl();
        // The promo and both interstitials load asynchronously, so nothing is asserted before they
        // are ready.
        waitFor("the promo", () -> ads.myAD.isReady());
        // the line for another app is skipped
        assertEquals("example.promoted_game", ads.myAD.appToPromote);
        waitFor("both interstitials", () -> logged("CHARTBOOST", "DID CACHE INTERSTITIAL") > 0
                && logged("AD Control", "ADMOBloaded and ready") > 0);

        // the file puts slot 3 (Chartboost) before slot 0 (AdMob)
        ads.showAD();
        idle();
        assertEquals(1, logged("CHARTBOOST", "DID DISPLAY INTERSTITIAL"));
        assertEquals(0, logged("InterstitialAd", "show"));
        // Showing an ad stamps lastAdTime, which the delay check then measures from.
        long shownAt = ads.lastAdTime;
        assertTrue(shownAt > 0);

        // This call comes within adDelay, so nothing shows and the stamp stays as it was.
        ads.showAD();
        idle();
        assertEquals(1, logged("CHARTBOOST", "DID DISPLAY INTERSTITIAL"));
        assertEquals(shownAt, ads.lastAdTime);

        ActivityAbstract.VR_MODE = true;
        // Moving the stamp back by adDelay makes the delay count as passed, so only VR mode can
        // block this ad.
        ads.lastAdTime -= ads.adDelay;
        ads.showAD();
        idle();
        assertEquals(1, logged("CHARTBOOST", "DID DISPLAY INTERSTITIAL"));

        ActivityAbstract.VR_MODE = false;
        // VR is off and the delay has passed, so the second Chartboost ad shows.
        ads.showAD();
        idle();
        assertEquals(2, logged("CHARTBOOST", "DID DISPLAY INTERSTITIAL"));
    }

    @Test
    public void settingsLinesThatDontParseAreSkippedAndTheOthersStillApply() throws Exception {
        game = start();
        AdsControl ads = ActivityAbstract.getAdsControl();
        waitFor("the promo", () -> ads.myAD.isReady());
        waitFor("both interstitials", () -> logged("CHARTBOOST", "DID CACHE INTERSTITIAL") > 0
                && logged("AD Control", "ADMOBloaded and ready") > 0);
        String rewardedUnit = ads.rewardedVideo.adUnitId;
        // Four lines fail to parse and are skipped. "[interstitial]0" puts AdMob first, and
        // "[exit]" names a new promoted app. The rewarded line has one part, so the rewarded unit
        // must keep its old id.
        Files.write(new File(app.getFilesDir(), "ad_settings.txt").toPath(), Arrays.asList("no brackets",
                "[interstitial]three", "[admob_rewarded]one part", "[interstitial]0", "[exit]other.promoted_game"));
        // no download replaces the file
        Storage.setString("filesUrl", app, "http://127.0.0.1:1/");
        // Constructing AdsSettings reads the file again and applies it.
        ads.new AdsSettings();

        ads.showAD();
        idle();
        assertEquals(1, logged("InterstitialAd", "show"));
        assertEquals(0, logged("CHARTBOOST", "DID DISPLAY INTERSTITIAL"));
        assertEquals("other.promoted_game", ads.myAD.appToPromote);
        assertEquals(rewardedUnit, ads.rewardedVideo.adUnitId);
    }

    @Test
    public void backOnTheMenuOpensTheExitPromo() {
        game = start();
        waitFor("the promo", () -> ActivityAbstract.getAdsControl().myAD.isReady());
        game.get().onBackPressed();
        idle();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        ViewGroup promo = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertNotNull(((ImageView) promo.getChildAt(0)).getDrawable());
        // The exit promo sits on the active view stack above entry 0.
        assertTrue(ActivityAbstract.getActiveViewStack().get(1) instanceof ExitAPP);

        click(childWithText(promo, "Try a new game"));
        // "Try a new game" opens the market page of the promoted app.
        assertEquals("market://details?id=example.promoted_game", shadowOf(game.get()).getNextStartedActivity().getDataString());
        click(childWithText(promo, "Resume"));
        // Resume detaches the promo and the activity keeps running.
        assertNull(promo.getParent());
        assertFalse(game.get().isFinishing());

        game.get().onBackPressed();
        idle();
        promo = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        click(childWithText(promo, "Exit"));
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void backOnTheMenuFinishesWithoutAPromo() {
        prepare();
        // The URL is set before launch and points at a closed port, so no promo can load and back
        // finishes at once.
        Storage.setString("filesUrl", app, "http://127.0.0.1:1/");
        game = launch();
        game.get().onBackPressed();
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void vrGamesStopAfterFiveUntilARewardedVideoIsWatched() {
        game = start();
        ActivityAbstract.VR_MODE = true;
        // The counter is at 4, so one more start is allowed and brings it to 5.
        Storage.setInt("VR_rlayed", app, 4);
        ActivityAbstract.menuAbstract.startClick();
        assertTrue(ActivityAbstract.getLevel().isStarted());
        assertEquals(5, Storage.getInt("VR_rlayed", app));

        game.get().showMenu();
        ActivityAbstract.menuAbstract.startClick();
        idle();
        // The sixth start is refused, and a dialog offers the rewarded video instead.
        assertFalse(ActivityAbstract.getLevel().isStarted());
        AdsControl ads = ActivityAbstract.getAdsControl();
        waitFor("the rewarded video", ads::canShowRewarded);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
        // watched, but the stand-in grants no reward by itself
        assertEquals(5, Storage.getInt("VR_rlayed", app));

        // The reward callback, called by hand, resets the counter to 0, and the next start goes
        // through.
        ads.rewardedVideo.new RewardedVideoListener().onRewarded(null);
        assertEquals(0, Storage.getInt("VR_rlayed", app));
        ActivityAbstract.menuAbstract.startClick();
        assertTrue(ActivityAbstract.getLevel().isStarted());
    }
}
