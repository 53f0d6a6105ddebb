/*
 * Checks the menu side of MainActivity: the screen after start, the loading overlay, the feedback
 * prompt, pausing during a level, the settings panel, the leaderboard and name entry. Panels are
 * views on the framework's active view stack, and its last entry, read by top(), is the one in
 * front. The leaderboard tests send a rate to the local rates server through sendRate, then wait
 * until the menu has filled its scroll view from the server. Several tests wait on the game's
 * timers or threads, either by sleeping or with waitFor.
 */
package asd.kids_games.abstract_game.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.GLES.GameRendererASD;
import asd.kids_games.abstract_game.GLES.Model3D;
import asd.kids_games.abstract_game.R;
import asd.kids_games.abstract_game.util.Storage;
import dvortsov.alexey.tample_story.Level;
import asd.kids_games.abstract_game.GameHarness;
import dvortsov.alexey.tample_story.MainActivity;
import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the menu and its panels, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends GameHarness {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityAbstract.ActiveView top() {
        List<ActivityAbstract.ActiveView> stack = ActivityAbstract.getActiveViewStack();
        // The last entry is the view in front; an empty stack throws here.
        return stack.get(stack.size() - 1);
    }

    @Test
    public void startShowsTheGameViewTheScoreAndTheMenu() {
        Storage.setInt("levelId", app, 2);
        Storage.setInt("level_0", app, 5);
        Storage.setInt("level_1", app, 7);
        game = start();
        assertTrue((game.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertSame(ActivityAbstract.getGameViewASD(), ActivityAbstract.getMainFrame().getChildAt(0));
        // The score label is the sum of the stored level scores: 5 + 7 = 12.
        assertEquals("Score: 12", ActivityAbstract.score.getText().toString());

        MenuAbstract menu = ActivityAbstract.menuAbstract;
        assertSame(menu, top());
        assertSame(ActivityAbstract.getMainFrame(), menu.menuFrame.getParent());
        assertEquals("Start", menu.startButton.reliefAndShadowTextView.getText().toString());
        // background, decor and icon
        assertEquals(3, menu.settingsButton.buttonFrame.getChildCount());
        assertEquals(View.VISIBLE, menu.settingsButton.buttonFrame.getVisibility());
        assertNull(menu.loadingOverlay);
    }

    @Test
    public void loadingOverlayStaysUntilTheRendererHasLoadedTheModels() {
        // The activity is only created, so the model below is made before the activity starts and
        // is not loaded until the renderer draws.
        game = create();
        GameRendererASD renderer = ActivityAbstract.getGameViewASD().gameRendererASD;
        Model3D model = new Model3D(renderer.meshLoader, "models.db", "tri", 1, null, 0);
        game.start().resume().visible();
        idle();
        MenuAbstract menu = ActivityAbstract.menuAbstract;
        assertNotNull(menu.loadingOverlay);
        assertEquals(View.INVISIBLE, menu.menuFrame.getVisibility());

        // The test calls the renderer's surface callbacks itself and draws one frame on each poll
        // until the overlay is removed. Only then is the menu shown and the model loaded.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH());
        waitFor("the overlay to go", () -> {
            renderer.onDrawFrame(null);
            return menu.loadingOverlay == null;
        });
        assertEquals(View.VISIBLE, menu.menuFrame.getVisibility());
        assertTrue(model.isLoaded);
    }

    @Test
    public void feedbackIsAskedOnTheEleventhTimeAndOnlyOnce() {
        game = start();
        Storage.setInt("feedback_count", app, 9);
        // Each call counts one. So 9 becomes 10 with no dialog, and the next call, the eleventh,
        // shows the dialog.
        ActivityAbstract.askFeedback();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ActivityAbstract.askFeedback();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(11, Storage.getInt("feedback_count", app));
        // Showing the dialog sets the feedback flag.
        assertTrue(Storage.getBoolean("feedback", app));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button opens the app's page in the store.
        assertEquals("market://details?id=dvortsov.alexey.tample_story",
                shadowOf(game.get()).getNextStartedActivity().getDataString());

        ActivityAbstract.askFeedback();
        // Once the flag is set, the count no longer rises.
        assertEquals(11, Storage.getInt("feedback_count", app));
    }

    @Test
    public void configChangeOrResumeDuringALevelPausesAndResumeGoesOn() throws Exception {
        game = start();
        click(ActivityAbstract.menuAbstract.startButton.buttonFrame);
        Level level = (Level) ActivityAbstract.getLevel();
        // Giving the ball a speed makes its progress visible, so a stopped game can be told apart
        // from a running one.
        level.ballASD.speed.setX(1);

        Configuration landscape = new Configuration(game.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Turning the screen while a level runs puts a Pause on top, and the ball stops.
        game.configurationChange(landscape);
        idle();
        assertTrue(top() instanceof Pause);
        // a step that began before the pause may still end
        Thread.sleep(100);
        float x = level.ballASD.position.getX();
        Thread.sleep(200);
        assertEquals(x, level.ballASD.position.getX(), 0);

        // The Resume button of the pause view clears the stack, and the ball moves again.
        click(childWithText(ActivityAbstract.getMainFrame(), "Resume"));
        assertTrue(ActivityAbstract.getActiveViewStack().isEmpty());
        waitFor("the level to go on", () -> level.ballASD.position.getX() > x + 2);

        // Pausing and resuming the activity during the level shows the pause view again.
        game.pause().resume();
        idle();
        assertTrue(top() instanceof Pause);
        // back on the pause gives the menu
        game.get().onBackPressed();
        idle();
        assertSame(ActivityAbstract.menuAbstract, top());
    }

    @Test
    public void settingsPanelStoresTheVolumeShowsAboutAndCloses() {
        game = start();
        MenuAbstract menu = ActivityAbstract.menuAbstract;
        click(menu.settingsButton.buttonFrame);
        SettingsAbstract settings = (SettingsAbstract) top();
        // The settings panel is added inside the menu frame and goes on top of the stack.
        assertSame(menu.menuFrame, settings.frame.getParent());
        assertTrue(texts(settings.frame).containsAll(Arrays.asList(game.get().getString(R.string.about), "Close")));

        // Child 1 of the panel is the volume bar, which starts at 100. Progress 40 sets the volume
        // to 0.4 and stores it.
        SeekBar volume = (SeekBar) settings.frame.getChildAt(1);
        assertEquals(100, volume.getProgress());
        volume.setProgress(40);
        assertEquals(0.4f, ActivityAbstract.getSound().getVolume(), 1e-6);
        assertEquals(0.4f, Storage.getFloat("volume", app), 1e-6);

        // Back closes the panel, and so does a click on child 0; either way the menu is on top
        // again.
        game.get().onBackPressed();
        assertNull(settings.frame.getParent());
        click(menu.settingsButton.buttonFrame);
        settings = (SettingsAbstract) top();
        click(settings.frame.getChildAt(0));
        assertNull(settings.frame.getParent());
        assertSame(menu, top());
    }

    private static void sendRate(String deviceId, String login, int score) throws Exception {
        // Sends one rate per connection, as a pipe-separated line naming the device, login, app id
        // and score. Reading a byte waits for the server's answer or its close before the socket
        // is shut.
        try (Socket socket = new Socket("127.0.0.1", GameServer.RATES_PORT)) {
            new PrintWriter(socket.getOutputStream(), true)
                    .println("game_rate|" + deviceId + "|" + login + "|dvortsov.alexey.tample_story|" + score + "|?!|!|!?|");
            socket.getInputStream().read();
        }
    }

    private static List<String> rateRow(int index) {
        LinearLayout rows = (LinearLayout) ActivityAbstract.menuAbstract.ratesFrame.scrollView.getChildAt(0);
        // A negative index counts from the end, so -1 is the last row.
        return texts(rows.getChildAt(index < 0 ? rows.getChildCount() + index : index));
    }

    @Test
    public void leaderboardShowsTheServersRowsAndTheButtonSlidesIt() throws Exception {
        // Started here because the rate has to be sent before start() fetches the table.
        serve();
        sendRate("rival-device", "Rival", 99999);
        Storage.setString("login", app, "Tester");
        Storage.setInt("levelId", app, 1);
        // With levelId 1 only level_0 has a score, so the player's own row should show 40.
        Storage.setInt("level_0", app, 40);
        game = start();
        MenuAbstract.RatesFrame rates = ActivityAbstract.menuAbstract.ratesFrame;
        waitFor("the rates", () -> rates.scrollView.getChildCount() > 0);
        // The server's best row comes first. The player's own row comes last, with its name and
        // score at the end and its second cell in green.
        assertEquals(Arrays.asList("Rival", "99999"), rateRow(0));
        List<String> own = rateRow(-1);
        assertEquals(Arrays.asList("Tester", "40"), own.subList(own.size() - 2, own.size()));
        LinearLayout rows = (LinearLayout) rates.scrollView.getChildAt(0);
        ViewGroup ownRow = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
        assertEquals(Color.GREEN, ((TextView) ownRow.getChildAt(1)).getCurrentTextColor());

        assertEquals(0, rates.targetPositionId);
        // The rates button toggles the target position from 0 to 1 and stores it under
        // ratesTarget.
        click(rates.ratesButton.buttonFrame);
        assertEquals(1, rates.targetPositionId);
        assertEquals(1, Storage.getInt("ratesTarget", app));
    }

    @Test
    public void nameEntryCleansAndStoresTheNameWarnsWhenShortAndEnterRefreshes() throws Exception {
        game = start();
        EditText name = ActivityAbstract.menuAbstract.nameEditText;
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, name.getInputType());
        // Characters such as !, ? and _ are dropped from the field itself, and the cleaned name is
        // stored.
        name.setText("Ann!?_Lee");
        assertEquals("AnnLee", name.getText().toString());
        assertEquals("AnnLee", Storage.getString("login", app));
        name.setText("abcdefghijklmnopqrstuvwxyz");
        // The stored login is cut to its first 20 characters.
        assertEquals("abcdefghijklmnopqrst", Storage.getString("login", app));

        // A two-letter name is not stored, and the too-short warning appears after a delay.
        name.setText("Al");
        waitFor("the warning", () -> name.getError() != null);
        assertEquals(game.get().getString(R.string.loginTooShort), name.getError().toString());
        assertEquals("abcdefghijklmnopqrst", Storage.getString("login", app));
        // a change within the second cancels the warning
        name.setError(null);
        // 1.3 s is past that second, so a warning still pending for Bo would have shown by now.
        name.setText("Bo");
        name.setText("Bobby");
        Thread.sleep(1300);
        idle();
        assertNull(name.getError());

        MenuAbstract.RatesFrame rates = ActivityAbstract.menuAbstract.ratesFrame;
        waitFor("the rates", () -> rates.scrollView.getChildCount() > 0);
        // Enter in the field reloads the table, whose last row then carries the new name.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the refreshed rates", () -> rateRow(-1).contains("Bobby"));
    }
}
