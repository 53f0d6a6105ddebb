/*
 * Reads a raw resource as UTF-8 text, one line at a time, and rejoins the lines with '\n', so
 * "\r\n" endings come back as '\n' and a last line without a newline gets one.
 */
package asd.kids_games.abstract_game.GLES;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReaderASD {
    /**
     * The text of a raw resource, each line ended by "\n".
     */
    public static String readTextFileFromRawResource(Context context, int resourceId) {
        StringBuilder text = new StringBuilder();
        // Try-with-resources closes the reader and the stream even when a read fails.
        try (InputStream in = context.getResources().openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            // The IOException is wrapped as unchecked, so callers need no catch.
            throw new RuntimeException("Can't read raw resource " + resourceId, e);
        }
        return text.toString();
    }
}
