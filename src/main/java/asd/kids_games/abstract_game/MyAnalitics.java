/*
 * Sends analytics through a Google Analytics Tracker. Events, screen views and error reports all
 * go through getDefaultTracker, which builds one lazily from ActivityAbstract.analiticsId and the
 * current activity. Every send is skipped while that id is null. sendError builds a text from the
 * thread name, app version and a trimmed stack trace, logs it, then sends it as an event and also
 * as a non-fatal exception hit.
 */
package asd.kids_games.abstract_game;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * отсылает события в гугл аналитикс
 *
 */
public class MyAnalitics {
    /**
     * Cached after it is first built, and stays null while analiticsId is null.
     */
    private Tracker tracker;

    public void sendEvent(String category, String action) {
// Build and send an Event.
        Tracker t = getDefaultTracker();
        if (t != null) {
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        }
    }

    public void sendError(Throwable e) {
        sendError(e, Thread.currentThread().getName());

    }

    /**
     * отсылает ошибку
     */
    public void sendError(Throwable e, String threadName) {
        String error = "Exception|Error in thread: " + threadName + "\n";

        String appVersion = null;

        // If the version lookup fails, appVersion stays null and the version line is simply left
        // out.
        try {
            appVersion = "Version:  "
                    + ActivityAbstract.getActivity().getApplicationContext().getPackageManager()
                    .getPackageInfo(ActivityAbstract.getActivity().getApplicationContext().getPackageName(), 0).versionName;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (appVersion != null) {
            error += "appVersion:" + appVersion + "\n";
        }
        if (e != null) {
            e.printStackTrace();

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            // Keeps the trace from its first "Caused by" onward; when there is none, indexOf
            // returns -1, which is raised to 0, so the whole trace is kept.
            int cut = sw.toString().indexOf("Caused by");
            cut = Math.max(0, cut);
            String stacktrace = sw.toString().substring(cut);

            error += stacktrace;
        }
        Log.e("ERROR", error);
        // Any Throwable from sending is caught and printed, so reporting an error, even from the
        // crash handler, never throws again.
        try {
            sendEvent("ERROR", error);

            Tracker t = getDefaultTracker();
            if (t != null) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(ActivityAbstract.getActivity(), null) // Context and optional collection of package names to be used in reporting the exception.
                                        .getDescription(threadName, e)) // The exception.
                        .setFatal(false) // не фатальная ошибка
                        .build());
            }
        } catch (Throwable f) {
            f.printStackTrace();
        }
    }

    public void sendScreen(String screenName) {
        Tracker t = getDefaultTracker();
        if (t != null) {
            t.setScreenName(screenName);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Synchronized so that concurrent callers build at most one tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (tracker == null && ActivityAbstract.analiticsId != null)
            tracker = GoogleAnalytics.getInstance(ActivityAbstract.getActivity()).newTracker(ActivityAbstract.analiticsId);
        return tracker;
    }
}
