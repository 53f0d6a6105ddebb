package asd.kids_games.abstract_game;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import asd.kids_games.abstract_game.util.Storage;
import dvortsov.alexey.tample_story.MainActivity;
import gameserver.GameServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the game as the app does, against the stand-in server on this machine. A test keeps its
 * activity in game, which is stopped after it.
 */
public abstract class GameHarness {
    protected ActivityController<MainActivity> game;

    @After
    public void stopGame() {
        if (game != null) stop(game);
    }

    /**
     * The stand-in server, started once: a later sandbox finds its ports taken and uses it.
     */
    public static void serve() {
        try {
            GameServer.start(new File("stubs/files"));
        } catch (BindException e) {
            // already serving
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Points the server settings at the stand-in, before MainActivity is created.
     */
    public static void prepare() {
        serve();
        // The framework keeps its state in statics, which outlive an earlier test's activity.
        ActivityAbstract.anyLevel = null;
        ActivityAbstract.VR_MODE = false;
        Context app = RuntimeEnvironment.getApplication();
        Storage.setString("serverAddress", app, "127.0.0.1");
        Storage.setString("filesUrl", app, "http://127.0.0.1:" + GameServer.FILES_PORT + "/");
    }

    /**
     * MainActivity created, not yet started.
     */
    public static ActivityController<MainActivity> create() {
        prepare();
        return Robolectric.buildActivity(MainActivity.class).create();
    }

    /**
     * MainActivity created and shown, with the settings as they are.
     */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static ActivityController<MainActivity> start() {
        prepare();
        return launch();
    }

    /**
     * The child of the frame that shows the text, such as a button.
     */
    public static View childWithText(ViewGroup frame, String text) {
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            if (texts(frame.getChildAt(i)).contains(text)) return frame.getChildAt(i);
        }
        throw new AssertionError("no view shows " + text);
    }

    /**
     * Pauses the activity, which stops the game loop, and destroys it.
     */
    public static void stop(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The texts of all text views under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }
}
