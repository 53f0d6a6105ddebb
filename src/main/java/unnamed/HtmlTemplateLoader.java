/*
 * Reads an HTML template file, replaces every occurrence of each replacement key, and hands the
 * result or an error to the impression's q() callback. One instance runs twice. The first run,
 * with neither html nor error set, formats the file, stores html or ERROR_LOADING_WEB_VIEW, and
 * posts itself to the handler. The second run sees the stored result and delivers it on the
 * handler's thread.
 */
package unnamed;

import android.os.Handler;

import com.chartboost.sdk.Model.CBError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HtmlTemplateLoader implements Runnable {
    public final com.chartboost.sdk.Model.a impression;
    public final JSONObject json;
    private final File htmlFile;
    private final Map<String, String> replacements;
    private final Handler handler;
    private String html;
    public CBError.CBImpressionError error;

    public HtmlTemplateLoader(com.chartboost.sdk.Model.a impression, JSONObject json, File htmlFile,
                              Map<String, String> replacements, Handler handler) {
        this.impression = impression;
        this.json = json;
        this.htmlFile = htmlFile;
        this.replacements = replacements;
        this.handler = handler;
        this.html = null;
        this.error = null;
    }

    @Override
    public void run() {
        if (this.error != null) {
            try {
                this.impression.q().a(this.impression, this.error);
            } catch (Exception e) {
                com.chartboost.sdk.Tracking.a.a(this.getClass(), "run[post error]", e);
            }
        } else if (this.html != null) {
            try {
                this.impression.q().a(this.impression, this.html);
            } catch (Exception e) {
                com.chartboost.sdk.Tracking.a.a(this.getClass(), "run[post success]", e);
            }
        } else {
            // This is the first pass, where no result exists yet; try-with-resources closes both
            // readers even when formatting throws.
            try (FileReader fileReader = new FileReader(this.htmlFile);
                 BufferedReader reader = new BufferedReader(fileReader)) {
                Set<Map.Entry<String, String>> entries = this.replacements.entrySet();
                // The buffer starts at the file's byte length plus three times each value's
                // length, so a 1000-byte file with one 20-char value starts at 1060 chars and
                // needs less regrowth.
                int extraCapacity = 0;
                for (Map.Entry<String, String> entry : entries) {
                    extraCapacity += entry.getValue().length() * 3;
                }

                StringBuilder result = new StringBuilder((int) this.htmlFile.length() + extraCapacity);
                StringBuilder line = new StringBuilder(2048);

                String text;
                while ((text = reader.readLine()) != null) {
                    // first template marker on this line, or -1 if there is none
                    int bracesIndex = text.indexOf("{{");
                    int percentIndex = text.indexOf("{%");
                    int start;
                    // When both markers occur, the earlier one is taken; otherwise max picks the
                    // one found, or stays -1 when neither occurs, so indices 5 and -1 give 5.
                    if (bracesIndex != -1 && percentIndex != -1) {
                        start = Math.min(bracesIndex, percentIndex);
                    } else {
                        start = Math.max(bracesIndex, percentIndex);
                    }

                    // A line with no marker is copied unchanged, which skips the per-key scans.
                    if (start == -1) {
                        result.append(text);
                    } else {
                        line.setLength(0);
                        line.append(text);
                        // The first key's scan begins at the first marker; once a key's loop ends,
                        // start is -1, which indexOf treats as 0, so later keys scan the whole
                        // line.
                        for (Map.Entry<String, String> entry : entries) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            int keyLength = key.length();

                            while (true) {
                                start = line.indexOf(key, start);
                                if (-1 == start) {
                                    break;
                                }

                                line.replace(start, start + keyLength, value);
                                // Resuming after the inserted value stops a value that contains
                                // its own key from being replaced again without end.
                                start += value.length();
                            }
                        }

                        result.append(line);
                    }

                    // readLine strips line terminators, so each line, including the last, is
                    // followed by a single newline.
                    result.append("\n");
                }
                this.html = result.toString();
            } catch (OutOfMemoryError e) {
                com.chartboost.sdk.Tracking.a.a(this.getClass(), "run[oom]", new Exception(e));
            } catch (Exception e) {
                com.chartboost.sdk.Tracking.a.a(this.getClass(), "run[format html]", e);
            }

            // Any failure above, including out of memory, leaves html null, and that becomes the
            // error branch on the second run.
            if (this.html == null) {
                this.error = CBError.CBImpressionError.ERROR_LOADING_WEB_VIEW;
            }

            // Posting this same Runnable re-enters run, which now takes one of the delivery
            // branches.
            this.handler.post(this);
        }
    }
}
