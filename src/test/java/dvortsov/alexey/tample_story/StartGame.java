package dvortsov.alexey.tample_story;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.GameHarness;
import asd.kids_games.abstract_game.GLES.GameRendererASD;

/**
 * The README's start, not part of the test run: MainActivity against the stand-in server, with
 * this class doing the GL host's part. It prints the texts on the screen and saves the window to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartGame extends GameHarness {
    @Test
    public void startTheGame() throws Exception {
        prepare();
        game = launch();
        GameRendererASD renderer = ActivityAbstract.getGameViewASD().gameRendererASD;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH());
        renderer.onDrawFrame(null);
        waitFor("the leaderboard", () -> ActivityAbstract.menuAbstract.ratesFrame.scrollView.getChildCount() > 0);
        // the panels slide to their places
        long end = System.currentTimeMillis() + 2000;
        waitFor("the panels", () -> System.currentTimeMillis() > end);

        View window = game.get().getWindow().getDecorView();
        System.out.println("On screen: " + texts(window));
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
