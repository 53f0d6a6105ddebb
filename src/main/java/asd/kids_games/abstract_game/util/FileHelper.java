package asd.kids_games.abstract_game.util;

import android.content.Context;
import android.util.Log;

import asd.kids_games.abstract_game.ActivityAbstract;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Files of the app's files directory, and their download from the files server. The server's base
 * URL is the setting "filesUrl".
 */
public class FileHelper {
    static final String defaultFilesUrl = "http://files.example.invalid/";

    /**
     * The file's lines, or null when the file is missing or can't be read.
     */
    public static ArrayList<String> readFile(String name, Context context) {
        ArrayList<String> lines = new ArrayList<>();
        File file = new File(context.getFilesDir(), name);
        // A missing file ends here too, as a FileNotFoundException.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            return null;
        }
        return lines;
    }

    public static void dawnloadFile(String name) {
        dawnloadFile(name, null);
    }

    /**
     * Downloads base URL + name into the files directory. The old copy is replaced only after the
     * whole file has arrived, and callback runs only after such a download.
     */
    public static void dawnloadFile(String name, Runnable callback) {
        String baseUrl = Storage.getString("filesUrl", ActivityAbstract.getActivity());
        if (baseUrl == null) baseUrl = defaultFilesUrl;
        File dir = ActivityAbstract.getActivity().getFilesDir();
        File part = new File(dir, name + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + name).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("FileHelper", "can't download " + name + ": " + connection.getResponseCode());
                    return;
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[4096];
                    int size;
                    while ((size = in.read(buffer)) > 0) {
                        out.write(buffer, 0, size);
                    }
                }
            } finally {
                connection.disconnect();
            }
            if (!part.renameTo(new File(dir, name))) {
                return;
            }
        } catch (IOException e) {
            Log.e("FileHelper", "can't download " + name + ": " + e);
            part.delete();
            return;
        }
        if (callback != null) {
            callback.run();
        }
    }
}
