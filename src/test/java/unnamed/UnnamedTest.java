/*
 * Checks TextOnScreen, HtmlTemplateLoader and FileDownloadRequest under Robolectric, using inputs
 * built in the tests themselves. The first test starts the game through GameHarness and watches
 * views on the main frame. The second writes a template into a temporary folder and reads what the
 * impression's callback got once the main looper has run. The third records what the request hands
 * back to its download manager.
 */
package unnamed;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.impl.ac;
import com.chartboost.sdk.impl.ad;
import com.chartboost.sdk.impl.ah;
import com.chartboost.sdk.impl.aq;
import com.chartboost.sdk.impl.d;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.GameHarness;
import asd.kids_games.abstract_game.menu.ReliefAndShadowTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * TextOnScreen, and the ad network's HtmlTemplateLoader and FileDownloadRequest, on input given
 * here.
 */
@RunWith(RobolectricTestRunner.class)
public class UnnamedTest extends GameHarness {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so the template and
     * download files never outlive a test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Test
    @Config(qualifiers = "xhdpi")
    public void textOnScreenShowsThePlainTextAndGoesWhenItsAnimationEnds() {
        game = start();
        new TextOnScreen(game.get(), "<b>Tom &amp; Jerry</b>", 300, Color.YELLOW);
        // TextOnScreen is expected to add its view as the main frame's last child, so the test
        // takes the child at count minus one.
        View last = ActivityAbstract.getMainFrame().getChildAt(ActivityAbstract.getMainFrame().getChildCount() - 1);
        ReliefAndShadowTextView text = (ReliefAndShadowTextView) last;
        // The markup is shown as plain text: the bold tags are dropped and &amp; becomes &.
        assertEquals("Tom & Jerry", text.getText().toString());
        assertNotNull(text.getAnimation());
        // Polls until the view is detached, which is expected once its animation ends.
        waitFor("the text to go", () -> text.getParent() == null);

        // a text that outgrows its box at its minimum size, once it wraps its content, shrinks to fit
        ReliefAndShadowTextView big = new ReliefAndShadowTextView(game.get());
        big.setMinTextSize(40);
        big.setText("Tom and Jerry");
        big.addKostil();
        big.setTextColor(Color.RED);
        big.setSingleLine(true);
        ActivityAbstract.getMainFrame().addView(big, new FrameLayout.LayoutParams(200, 50));
        waitFor("the text to fit", () -> big.getCurrentTextColor() == Color.RED);
        // A size below the minimum of 40 shows that the text shrank past it to fit.
        assertTrue(big.getTextSize() < 40);
        // The whole single line must fit the 200-pixel width set by the layout params.
        assertTrue(big.getPaint().measureText("Tom and Jerry") <= 200);
        assertEquals(200, big.getWidth());
    }

    /**
     * Holds the last page or error that arrived; a field left null means that callback never came.
     */
    private static class Page implements com.chartboost.sdk.Model.a.Callback {
        String html;
        CBError.CBImpressionError error;

        @Override
        public void a(com.chartboost.sdk.Model.a impression, CBError.CBImpressionError error) {
            this.error = error;
        }

        @Override
        public void a(com.chartboost.sdk.Model.a impression, String html) {
            this.html = html;
        }
    }

    @Test
    public void htmlTemplateLoaderReplacesKeysOnMarkedLinesAndReportsThePageOrTheError() throws Exception {
        File template = folder.newFile("template.html");
        Files.write(template.toPath(), Arrays.asList("<h1>{{title}}</h1>", "by NAME", "{% if %}{{title}} and {{title}} by NAME{% end %}"));
        // A LinkedHashMap fixes the order: {{title}} is replaced before NAME, and the "Hi
        // {{title}}" it inserts is not replaced again.
        Map<String, String> replacements = new LinkedHashMap<>();
        replacements.put("{{title}}", "Hi {{title}}");
        replacements.put("NAME", "Ann");
        Handler handler = new Handler(Looper.getMainLooper());

        Page page = new Page();
        new HtmlTemplateLoader(new com.chartboost.sdk.Model.a(page), new JSONObject(), template, replacements, handler).run();
        // The result is posted through the handler, so nothing arrives until idle() runs the main
        // looper.
        assertNull(page.html);
        idle();
        // a line without {{ or {% stays as it is; an inserted value is not searched again
        assertEquals("<h1>Hi {{title}}</h1>\nby NAME\n{% if %}Hi {{title}} and Hi {{title}} by Ann{% end %}\n", page.html);
        assertNull(page.error);

        Page missing = new Page();
        // A template file that does not exist must give ERROR_LOADING_WEB_VIEW and no page.
        new HtmlTemplateLoader(new com.chartboost.sdk.Model.a(missing), new JSONObject(), new File(folder.getRoot(), "none.html"),
                replacements, handler).run();
        idle();
        assertSame(CBError.CBImpressionError.ERROR_LOADING_WEB_VIEW, missing.error);
        assertNull(missing.html);
    }

    @Test
    public void fileDownloadRequestReportsEachOutcomeToItsManager() throws Exception {
        List<Object> outcomes = new ArrayList<>();
        Map<String, String> headers = Collections.singletonMap("Accept", "*/*");
        // The manager overrides the outcome callback so that a success records the request and a
        // failure records the error.
        d manager = new d(new aq(headers, null, null)) {
            @Override
            public void a(ac<?> request, ad error) {
                outcomes.add(error == null ? request : error);
            }
        };
        DownloadAsset asset = new DownloadAsset();
        asset.url = "http://127.0.0.1/ad.png";
        File file = folder.newFile("ad.png");
        FileDownloadRequest request = new FileDownloadRequest(manager, asset, file);
        assertEquals(asset.url, request.uri);
        assertSame(file, request.file);
        assertSame(ac.a.GET, request.method);
        // assertSame checks that the request sends the very header map given to the manager, not
        // an equal copy.
        assertSame(headers, request.a().a());
        assertNotNull(request.a(new ah()));

        ad failure = new ad("timeout");
        // The cast to Void picks the success overload; a bare null would match both a(T) and a(ad)
        // and not compile.
        request.a((Void) null);
        request.a(failure);
        // The outcomes come in call order: the request for the success, then the error for the
        // failure.
        assertEquals(Arrays.asList(request, failure), outcomes);
    }
}
