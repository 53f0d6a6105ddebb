package asd.kids_games.abstract_game.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;

public class UtilMetods {
    private static final BitmapsStorage bitmapsStorage = new BitmapsStorage();

    /**
     * Size of the display in pixels.
     */
    public static Point getScreenParams(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The resource's bitmap scaled to w x h. The callers pass 0 as options, and no option is
     * defined.
     */
    public static Bitmap getBitmap(Context context, int resId, int w, int h, int options) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * The bitmap of a file in the files directory scaled to w x h, or null when the file is
     * missing or can't be read as a picture.
     */
    public static Bitmap getBitmapFromFile(Context context, String name, int w, int h) {
        Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), name).getPath());
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static BitmapsStorage getBitmapsStorage() {
        return bitmapsStorage;
    }

    /**
     * Counts the bytes of the bitmaps and mesh buffers that their users report.
     */
    public static class BitmapsStorage {
        private long usedBytes;

        public synchronized void hackMemory(int bytes) {
            usedBytes += bytes;
        }

        public void hackBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                hackMemory(bitmap.getByteCount());
            }
        }
    }
}
