/*
 * Exercises the framework's services against a started MainActivity. These are the sound player
 * over Robolectric's SoundPool and MediaPlayer shadows, analytics that write their hits to the
 * Tracker log, Storage settings, and FileHelper downloads from the local game server. Each test
 * reads what the app leaves behind, such as recorded playbacks, log lines, stored values and
 * files.
 */
package asd.kids_games.abstract_game;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import asd.kids_games.abstract_game.util.FileHelper;
import asd.kids_games.abstract_game.util.Storage;
import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sounds, analytics, settings and files, with the game running.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends GameHarness {
    private final Context app = RuntimeEnvironment.getApplication();
    @Test
    public void soundsPlayAtTheVolumeAndShareTheStreamsByPriority() throws Exception {
        game = start();
        // the test's own sound, 200 ms long
        int sound = 0x7f990001;
        // Every media source reports a 200 ms duration and no preparing delay, which is how long
        // each played stream stays busy below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        int id = SoundsAbstract.loadSound(sound);
        ActivityAbstract.getSound().setVolume(0.5f);
        // The stream volume is the global volume times the call's volume: 0.5 × 0.8 = 0.4.
        // setVolume also stores the 0.5 under "volume".
        ActivityAbstract.getSound().playSound(id, 0.8f, 3);
        ShadowSoundPool pool = shadowOf(SoundsAbstract.getPlayer().getSoundPool());
        List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(sound);
        assertEquals(1, played.size());
        assertEquals(0.4f, played.get(0).leftVolume, 1e-6);
        assertEquals(0.5f, Storage.getFloat("volume", app), 1e-6);

        // five streams: a lower priority waits, an equal one replaces
        for (int i = 0; i < 4; i++) ActivityAbstract.getSound().playSound(id, 1, 3);
        // The first play and these four fill all five streams at priority 3. So this priority 1
        // play adds no playback, while the next priority 3 play does.
        ActivityAbstract.getSound().playSound(id, 1, 1);
        assertEquals(5, pool.getResourcePlaybacks(sound).size());
        ActivityAbstract.getSound().playSound(id, 1, 3);
        assertEquals(6, pool.getResourcePlaybacks(sound).size());
        // played out sounds free their streams
        Thread.sleep(300);
        // After 300 ms every 200 ms stream has ended, so even a priority 1 sound gets a stream.
        ActivityAbstract.getSound().playSound(id, 1, 1);
        assertEquals(7, pool.getResourcePlaybacks(sound).size());
    }

    @Test
    public void analyticsSendsScreensEventsAndErrorsOnceAnIdIsSet() {
        // the game's crash handler stays installed after the test, in front of this one
        List<Throwable> ended = new ArrayList<>();
        // Set before start() so that the handler the game installs chains to this one, which
        // collects whatever reaches it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ended.add(e));
        game = start();
        MyAnalitics analytics = ActivityAbstract.getMyAnalitics();
        ShadowLog.clear();
        analytics.sendScreen("levels");
        analytics.sendEvent("Menu", "tap");
        analytics.sendError(new IllegalStateException("boom"), "worker");
        List<String> hits = ShadowLog.getLogsForTag("Tracker").stream().map(log -> log.msg).collect(Collectors.toList());
        // Four hits come from three calls, because sendError logs an ERROR event carrying the
        // thread name and then an exception hit.
        assertEquals(4, hits.size());
        assertTrue(hits.get(0).contains("screen=levels") && hits.get(0).contains("type=screenview"));
        assertTrue(hits.get(1).contains("category=Menu") && hits.get(1).contains("action=tap"));
        assertTrue(hits.get(2).contains("category=ERROR") && hits.get(2).contains("Error in thread: worker")
                && hits.get(2).contains("IllegalStateException: boom"));
        assertTrue(hits.get(3).contains("type=exception") && hits.get(3).contains("fatal=false")
                && hits.get(3).contains("boom {worker}"));

        String id = ActivityAbstract.analiticsId;
        // With no id, a fresh MyAnalitics sends nothing. The id is put back in finally so that the
        // rest of the test runs with it.
        ActivityAbstract.analiticsId = null;
        try {
            new MyAnalitics().sendEvent("Menu", "tap");
        } finally {
            ActivityAbstract.analiticsId = id;
        }
        assertEquals(4, ShadowLog.getLogsForTag("Tracker").size());

        // an uncaught error is reported, then goes on to the handler that was there before
        IllegalStateException error = new IllegalStateException("crash");
        // The default handler is now the game's. It must log the crash and then hand the same
        // error on to the collecting handler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("IllegalStateException: crash")));
        assertEquals(Arrays.asList(error), ended);
    }

    @Test
    public void settingsReadAsNothingUntilSetAndDownloadsKeepTheOldCopyOnFailure() throws Exception {
        // Read before start(), while these keys are unset: a missing string reads as null, numbers
        // as 0 and booleans as false.
        assertNull(Storage.getString("login", app));
        assertEquals(0, Storage.getInt("levelId", app));
        assertEquals(0, Storage.getFloat("musicVolume", app), 0);
        assertFalse(Storage.getBoolean("feedback", app));

        game = start();
        // the game's own download of the file is done once the promo is ready
        waitFor("the promo", () -> ActivityAbstract.getAdsControl().myAD.isReady());
        assertNull(FileHelper.readFile("none.txt", app));
        boolean[] called = new boolean[1];
        // The local copy is written only after the game's own download has finished, so that
        // download cannot overwrite it.
        File copy = new File(app.getFilesDir(), "ad_settings.txt");
        Files.write(copy.toPath(), Arrays.asList("old"));
        Storage.setString("filesUrl", app, "http://127.0.0.1:" + GameServer.FILES_PORT + "/missing/");
        // Under the missing path the download fails, so the old copy stays and the callback is not
        // run. The asserts right after each call rely on the download being over when the call
        // returns.
        FileHelper.dawnloadFile("ad_settings.txt", () -> called[0] = true);
        assertEquals(Arrays.asList("old"), FileHelper.readFile("ad_settings.txt", app));
        assertFalse(called[0]);

        Storage.setString("filesUrl", app, "http://127.0.0.1:" + GameServer.FILES_PORT + "/");
        FileHelper.dawnloadFile("ad_settings.txt", () -> called[0] = true);
        // With the files address restored, the copy matches the server's file line for line and
        // the callback runs.
        assertEquals(Files.readAllLines(new File("stubs/files/ad_settings.txt").toPath()), FileHelper.readFile("ad_settings.txt", app));
        assertTrue(called[0]);
    }
}
