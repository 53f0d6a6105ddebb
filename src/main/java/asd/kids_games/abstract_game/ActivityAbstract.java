/*
 * Runs a full-screen Android game activity and shares its services through static fields. Any
 * class can reach the current activity, screen size, main frame, GL view, timer, sounds,
 * analytics, ads and network helpers through static getters. onCreate builds the frame and these
 * services in a fixed order, and installs the crash handler only after analytics exists. onResume
 * restarts the timer, shows either a pause window or the menu, and registers the sensors; onPause
 * undoes this. Overlays sit on a stack of ActiveView objects that back presses and configuration
 * changes act on, and nested listeners blend sensor data into a gravity direction and a set of
 * rotated axes.
 */
package asd.kids_games.abstract_game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import asd.kids_games.abstract_game.GLES.GameViewASD;
import asd.kids_games.abstract_game.gameplay.AnyLevel;
import asd.kids_games.abstract_game.menu.MenuAbstract;
import asd.kids_games.abstract_game.menu.Movable;
import asd.kids_games.abstract_game.menu.Pause;
import asd.kids_games.abstract_game.menu.ReliefTextView;
import asd.kids_games.abstract_game.representation.MatrixF4x4;
import asd.kids_games.abstract_game.representation.Vector3f;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.abstract_game.util.UtilMetods;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public abstract class ActivityAbstract extends Activity {
    /**
     * Control schemes a game can pick; the choice is held in the static controlType.
     */
    public enum ControlTypes {
        buttons, swipes,motion,
    }

    /**
     * Contract for overlays kept on activeViews: onBackPressed calls backPressed on the last
     * element, and clearActiveStack calls remove on each element from the top down.
     */
    public interface ActiveView {
        /**
         * убирает со сцены
         */
        void remove();

        /**
         * Метод обработки нажатия на аппаратную кнопку ОС
         */
        void backPressed();
    }

    public static boolean VR_MODE = false;
    public static ControlTypes controlType;

    /**
     * Set in onCreate to the newest instance; every static helper below reads through it, so they
     * work only after onCreate has run.
     */
    private static ActivityAbstract activity;
    private static NetServices netServices;
    private static MyAnalitics analytics;
    /**
     * Created in the constructor rather than in onCreate, so onCreate, onStart and later callbacks
     * always find it; being static, each new activity instance replaces it.
     */
    private static AdsControl adsControl;
    /**
     * Refreshed by updateScreenSize in onCreate and again on every configuration change.
     */
    private static int screenW, screenH;
    private static FrameLayout mainFrame;
    private static GameViewASD gameView;
    /**
     * Replaced on every onResume and interrupted in onPause.
     */
    private static MyTimer timer;
    private static SoundsAbstract sounds;
    /**
     * Created lazily by runIt and shut down in onPause; the next runIt after a shutdown builds a
     * new pool.
     */
    private static ExecutorService executor;

    /**
     * Created lazily by addScoreText and set back to null in onDestroy.
     */
    public static ReliefTextView score;
    public static AnyLevel anyLevel;
    public static MenuAbstract menuAbstract;
    static GravityListener gravityListener;
    static GyroListener gyroListener;
    /**
     * Final, so callers of getAllMovable all share and change this one list.
     */
    private static final ArrayList<Movable> movables = new ArrayList<>();//все двигаемые объекты

    //стек активных вьюшек
    private static final ArrayList<ActiveView> activeViews = new ArrayList<>();
    public static String admobBannerId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * While this is null, MyAnalitics.getDefaultTracker never builds a tracker, so every analytics
     * send is skipped.
     */
    public static String analiticsId = null;//id для google аналитики

    /**
     * Adds the stored scores of all levels below the current one; with levelId 3 it sums level_0,
     * level_1 and level_2, leaving the current level out.
     */
    public int getScoreAllLevels() {
        int score = 0;
        for (int i = 0; i < getCurrentLevel(); i++) {
            score += getLevelScore(i);
        }
        return score;
    }

    public int getLevelScore(int current) {
        return Storage.getInt("level_" + current, getActivity());
    }


    /**
     * Runs before onCreate, so adsControl is ready for adsControl.onCreate and for every lifecycle
     * callback.
     */
    public ActivityAbstract() {
        System.out.println("MainActivity ActivityAbstract");
        adsControl = new AdsControl();

    }

    /**
     * crashHandler remembers the handler this class installed, so a later install can tell its own
     * handler apart from the one it should chain to.
     */
    private static Thread.UncaughtExceptionHandler crashHandler, systemHandler;

    /**
     * Reports through analytics, then hands on to the handler that was installed before this
     * class's own, so the process still ends as the system does it. This must run after analytics
     * is assigned, because the handler dereferences it.
     */
    private void installCrashHandler() {
        // When onCreate runs again, the default handler is this class's own, so systemHandler
        // keeps the earlier outside handler instead of pointing back at itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != crashHandler)
            systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        //переопределяет перехватчик непойманных ошибок
        Thread.setDefaultUncaughtExceptionHandler(crashHandler = new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                // Reads the static analytics at crash time, so it uses whichever instance the
                // latest onCreate created.
                analytics.sendError(ex);
                if (systemHandler != null) systemHandler.uncaughtException(thread, ex);
            }
        });
    }

    /**
     * выполняет задачу в пуле потоков
     */
    public static void runIt(Runnable runnable) {
        // A pool of 10 threads; after onPause's shutdownNow the next call creates a fresh one.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(10);
        }
        try {
            executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            // On rejection the pool is replaced and the rejected runnable runs in the new one.
            executor.shutdownNow();
            executor = Executors.newFixedThreadPool(10);
            executor.execute(runnable);
        }
    }

    private void shutdownExecutor() {
        // shutdownNow interrupts running tasks and drops queued ones; onPause calls this.
        if (executor != null) executor.shutdownNow();
    }


    public static NetServices getNetServices() {
        return netServices;
    }

    public static MyTimer getMyTimer() {
        return timer;
    }

    public static ArrayList<ActiveView> getActiveViewStack() {
        return activeViews;
    }

    public static ArrayList<Movable> getAllMovable() {
        return movables;
    }

    public static AnyLevel getLevel() {
        return anyLevel;
    }

    public static GameViewASD getGameViewASD() {
        return gameView;
    }

    public static FrameLayout getMainFrame() {
        return mainFrame;
    }

    public static int getScreenW() {
        return screenW;
    }

    public static int getScreenH() {
        return screenH;
    }

    public static SoundsAbstract getSound() {
        return sounds;
    }

    public static AdsControl getAdsControl() {
        return adsControl;
    }

    public static MyAnalitics getMyAnalitics() {
        return analytics;
    }

    public static ActivityAbstract getActivity() {
        return activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so these two
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mainFrame = new FrameLayout(this);
        setContentView(mainFrame);

        // Set before the services are built and before updateScreenSize, so anything they reach
        // through getActivity sees this instance.
        activity = this;
        analytics = new MyAnalitics();
        installCrashHandler();
        netServices = new NetServices();
        sounds = new SoundsAbstract();
        // Screen size is measured before createGameView, so the subclass can read getScreenW and
        // getScreenH while building its view.
        updateScreenSize();
        gameView = createGameView();
        // Index 0 places the GL view below every other child of mainFrame; the score label goes in
        // at index 1, just above it.
        mainFrame.addView(gameView, 0);//создаем ГЛ вьюшку
        adsControl.onCreate();
    }
    /** переопределим в наследнике, если надо*/
    public GameViewASD createGameView() {
        return null;
    }

    public static String getLogin() {
        String login = Storage.getString("login", getActivity());
        // Callers get an empty string, never null, when no login is stored.
        if (login == null) login = "";
        return login;
    }

    public static GravityListener getGravityListener() {
        // Lazy singleton shared by the enable/disable methods and by GravityListener's callback.
        if (gravityListener == null) {
            gravityListener = new GravityListener();
        }
        return gravityListener;
    }

    public static GyroListener getGyroListener() {
        if (gyroListener == null) {
            gyroListener = new GyroListener();
        }
        return gyroListener;
    }

    protected Sensor gravitySensor;
    protected Sensor gyroSensor;
    protected SensorManager sensorManager;

    void enableGravitySensor() {
        // Registers only when a subclass has set gravitySensor; otherwise the listener stays off
        // and its enabled flag stays false.
        if (gravitySensor != null) {
            sensorManager.registerListener(getGravityListener(), gravitySensor, SensorManager.SENSOR_DELAY_GAME);
            getGravityListener().enabled = true;
        }
    }

    void disableGravitySensor() {
        // Both disable methods run only when sensorManager exists, and they clear the enabled flag
        // together with unregistering.
        if (sensorManager != null) {
            sensorManager.unregisterListener(getGravityListener());
            getGravityListener().enabled = false;
        }
    }

    void enableGyroSensor() {
        if (gyroSensor != null && sensorManager != null) {
            sensorManager.registerListener(getGyroListener(), gyroSensor, SensorManager.SENSOR_DELAY_GAME);
            getGyroListener().enabled = true;
        }
    }

    void disableGyroSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(getGyroListener());
            getGyroListener().enabled = false;
        }
    }

    /**
     * надо переопределить , если нужны свои функции
     */
    public void step() {
        // Runs one step of the current level; anyLevel must already be set.
        getLevel().levelStep();
    }

    /**
     * показывает диалог, если уровни пройдены определенное кол во раз.
     */
    public static void askFeedback() {
        // Each call made while the feedback flag is unset adds one to feedback_count. The dialog
        // appears once the value read before the increment reaches 10: the first call reads 0, and
        // the eleventh reads 10 and shows it.
        if (!Storage.getBoolean("feedback", activity)) {
            int feedback_count = Storage.getInt("feedback_count", activity);
            Storage.setInt("feedback_count", activity, feedback_count + 1);
            if (feedback_count >= 10) {
                adsControl.lastAdTime = System.currentTimeMillis();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getResources().getString(R.string.feedback2))
                                .setCancelable(true)
                                .setIcon(R.drawable.enot)
                                .setTitle(R.string.feedback1)
                                .setPositiveButton(activity.getResources().getString(R.string.feedback),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Both Exception and Error are caught and reported,
                                                // so if startActivity throws, for example when no
                                                // app handles the market URI, the click does not
                                                // crash the app.
                                                try {
                                                    final String appPackageName = activity.getPackageName();
                                                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                    //запомним, что попросили обзор
                                                    Storage.setBoolean("feedback", activity, true);
                                                    getMyAnalitics().sendEvent("Feedback", "yes");
                                                    activity.startActivity(marketIntent);
                                                } catch (Exception e) {

                                                    getMyAnalitics().sendError(e);
                                                } catch (Error e) {

                                                    getMyAnalitics().sendError(e);
                                                }
                                            }
                                        })
                                .setNegativeButton(activity.getResources().getString(R.string.Close),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                getMyAnalitics().sendEvent("Feedback", "no");
                                            }
                                        });

                        AlertDialog alert = builder.create();
                        //запомним, что попросили обзор
                        Storage.setBoolean("feedback", activity, true);
                        // The flag is stored before show, so every later askFeedback call skips
                        // the whole block whatever the user picks.
                        getMyAnalitics().sendEvent("Feedback", "ask");
                        alert.show();
                    }
                });
            }
        }
    }

    /**
     * создает уровень.
     */
    public void createGame(final int current_level) {
    }

    /**
     * показывает меню
     */
    public void showMenu() {
        // Posted to the UI thread so callers on any thread can use it; each call builds a new
        // MenuAbstract and overwrites menuAbstract.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                menuAbstract = new MenuAbstract();

            }
        });

    }

    /**
     * если вызывается не внутри вызова ОС !!!
     */
    public static void clearActiveStack() {
        // Walks from the top down, because remove usually takes the element out of activeViews;
        // going backward means lower indexes do not shift before they are visited. A remove that
        // fails is reported and the loop goes on.
        for (int i = activeViews.size() - 1; i >= 0; i--) {
            try {
                activeViews.get(i).remove();
            } catch (Exception e) {
                getMyAnalitics().sendError(e);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The size is refreshed before the stack is cleared, so the Pause window or menu built
        // next is laid out for the new dimensions.
        updateScreenSize();
        clearActiveStack();//для корректного расчета размеров, позиций.

        // The same choice onResume makes: a running level gets a pause window and anything else
        // gets the menu.
        if (isLevelStarted()) {
            new Pause(this);
        } else {
            showMenu();
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * стартовал ли уровень
     */
    protected boolean isLevelStarted() {
        return anyLevel != null && anyLevel.isStarted();
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // The ad screen's outcome comes back as the "result" extra and is both logged and sent
            // as an AD event.
            String result = data.getStringExtra("result");
            analytics.sendEvent("AD", result);
            Log.d("AD", result);
        }
    }

    private void updateScreenSize() {
        Point size = UtilMetods.getScreenParams(this);
        screenW = size.x;
        screenH = size.y;
    }

    /**
     * ручное добавление текста с очками вверху.
     */
    public void addScoreText(final String text) {
        // Runs on the UI thread and builds the label only once. Its width is a third of the
        // shorter screen side and its height a third of that, pinned top-right; a 1080x1920 screen
        // gives 360 by 120. Failures are only printed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("RtlHardcoded")
            public void run() {
                try {
                    if (score == null) {
                        score = new ReliefTextView(getActivity());
                        score.setTextColor(Color.WHITE);
                        score.setGravity(Gravity.CENTER);
                        int w = Math.min(screenW, getScreenH()) / 3;
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, w / 3);
                        lp.gravity = Gravity.TOP | Gravity.RIGHT;
                        score.setBackgroundResource(R.drawable.frame1);
                        // Index 1 puts the label right above the GL view at index 0.
                        mainFrame.addView(score, 1, lp);
                    }

                    score.setText(text);
                    score.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    public static int getCurrentLevel() {
        // The current level index is stored under the key levelId.
        return Storage.getInt("levelId", getActivity());
    }

    /**
     * меняет текст с очками. создает надпись, если нет!
     */
    public static void setScoreText(final String text) {
        // Safe to call from any thread; when the label does not exist yet it hands over to
        // addScoreText, which posts its own UI-thread task.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (score != null) {
                    score.setText(text);
                } else {
                    getActivity().addScoreText(text);
                }
            }
        });


    }

    /**
     * The same sum as getScoreAllLevels, shown with the localized score prefix; with levels 0 and
     * 1 stored as 5 and 7 and levelId 2, the text is that prefix followed by 12.
     */
    public void updateScoreAllLevels() {
        int sum = 0;
        for (int i = 0; i < getCurrentLevel(); i++) {
            sum += Storage.getInt("level_" + i, activity);
        }

        setScoreText(activity.getString(R.string.score) + String.valueOf(sum));
    }


    @Override
    protected void onStart() {
        adsControl.onStart();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Activity", "resume");
        // The previous timer is interrupted before being replaced, so each resume leaves one
        // freshly started timer in timer.
        if (timer != null) timer.interrupt();
        timer = new MyTimer();
        timer.start();
        // Returning to a running level never resumes play directly; it opens a Pause window
        // instead.
        if (anyLevel != null && anyLevel.isStarted()) {
            new Pause(this);
        } else {
            showMenu();
        }

        adsControl.onResume();
        enableGravitySensor();

        enableGyroSensor();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Activity", "pause");

        // Interrupts background work started through runIt; the pool is rebuilt on the next runIt.
        shutdownExecutor();
        // Relies on onResume having created timer, which Android always calls before onPause.
        timer.interrupt();
        adsControl.onPause();

        disableGravitySensor();

        disableGyroSensor();

    }

    @Override
    protected void onStop() {
        adsControl.onStop();
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        adsControl.onDestroy();
        // Detaches the label and clears the static, so the next activity's addScoreText builds a
        // new label in its own frame.
        if (score != null) {
            mainFrame.removeView(score);
            score = null;
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {

        // Ads get the back press first; only when they do not consume it does the top active view
        // get it, or the menu when the stack is empty. Any Throwable is reported instead of
        // thrown.
        if (!adsControl.onBackPressed()) {
            try {
                if (activeViews.isEmpty()) {
                    showMenu();
                } else {
                    activeViews.get(activeViews.size() - 1).backPressed();//отправить сигнал последней активной вьюшке
                }
            } catch (Throwable e) {
                analytics.sendError(e);
            }
        }


    }

    public void stepNotStartedLevel() {
    }

    /**
     * листнер гравитации
     */
    public static class GravityListener implements SensorEventListener {
        public boolean enabled = false;
        /**
         * Unit gravity direction, starting along +Z; each event adds a weighted vector to it and
         * normalizes it again.
         */
        public Vector3f gravity = new Vector3f(0, 0, 1);
        float scale = 1f;

        /**
         * Running average of the accelerometer's raw magnitude; zero means no sample yet, so the
         * first event seeds it.
         */
        float averageLength = 0;
        Vector3f lastDifference = new Vector3f(0, 0, 0);
        float smoothedDelta;

        /**
         * Returns a new vector with the components reordered as (y, z, x); a gravity of (0, 0, 1)
         * becomes (0, 1, 0).
         */
        public Vector3f getGravityInRendererCoordinates() {
            return new Vector3f(gravity.getY(), gravity.getZ(), gravity.getX());
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            Vector3f gl = new Vector3f(event.values[0], event.values[1], event.values[2]);
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                float newLength = gl.getLength();
                if (averageLength == 0) {
                    averageLength = newLength;
                } else {
                    // Exponential average with weight 0.05: an average of 9.8 and a new length of
                    // 10.8 give 9.85.
                    averageLength += (newLength - averageLength) * 0.05f;
                }
                gl.normalize();
                // gl now holds the step from the current gravity to the new unit direction.
                gl.subtract(gravity);//разница в направлении гравитации
                Vector3f negative = new Vector3f(gl);
                negative.multiplyByScalar(-1);

                // newDelta is how much the difference changed since the last event.
                lastDifference.add(negative);//дельта между текущей и предыдущей гравитацией

                // oldDelta is the size of the current step; newDelta is the size of the previous
                // step minus the current one, that is, how much the step changed.
                float oldDelta = gl.getLength();
                float newDelta = lastDifference.getLength();

                // The current step is saved for the next event's comparison.
                lastDifference.setX(gl.getX());
                lastDifference.setY(gl.getY());
                lastDifference.setZ(gl.getZ());


                smoothedDelta += (newDelta - smoothedDelta) * 0.05f;
                float factor;
                // factor is (oldDelta / smoothedDelta × 0.5)² clamped to [0.03, 1]; equal values
                // give 0.25, and a smoothedDelta of zero gives 1.
                if (smoothedDelta > 0) {
                    factor = (oldDelta / smoothedDelta);
                    factor *= 0.5f;
                    factor *= factor;
                    factor = Math.max(0.03f, factor);
                    factor = Math.min(1, factor);
                } else
                    factor = 1;

                // Weight falls as the magnitude strays from its average: 1 − min(0.9, 5 ×
                // deviation). An average of 9.8 and a length of 10.78 give a deviation of 0.1, so
                // percent is 0.5; a deviation of 18% or more gives the floor of 0.1.
                float AccelerationDif = Math.abs(newLength - averageLength);
                float percent = AccelerationDif / averageLength;

                percent = 1 - Math.min(0.9f, percent * 5f);
                gl.multiplyByScalar(factor * scale* percent);
            } else {
                // Events from any sensor type other than TYPE_ACCELEROMETER skip the weighting
                // above and use a fixed half scale.
                gl.multiplyByScalar(scale * 0.5f);//гиро дает малый вклад

            }

            gravity.add(gl);
            // Normalizing after the add keeps gravity at unit length, so the weight decides how
            // far each event turns it.
            gravity.normalize();
            // While the gyro listener is active, every gravity update also pulls its axes toward
            // the new direction.
            if (ActivityAbstract.getGyroListener().enabled) {
                ActivityAbstract.getGyroListener().applyRotation(getGravityInRendererCoordinates());
            }

        }
    }

    /**
     * листнер гироскопа.
     */
    public static class GyroListener implements SensorEventListener {
        public boolean enabled = false;
        /**
         * Converts sensor timestamps from nanoseconds to seconds.
         */
        private static final float NS2S = 1.0f / 1000000000.0f;
        /**
         * Zero means no earlier event, so the first event integrates nothing.
         */
        private long lastTimestamp;
        private float[] rawValues = new float[3];
        /**
         * Three axes, starting as the identity basis; they are rotated under this listener's lock
         * and normalized after each gyro event.
         */
        public Vector3f vectorZ = new Vector3f(0, 0, 1);
        public Vector3f vectorY = new Vector3f(0, 1, 0);
        public Vector3f vectorX = new Vector3f(1, 0, 0);

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        void applyRotation(Vector3f direction) {

            // The value from ugolMezdeVectorami times rotationSpeed 0.05 is the turn given to all
            // three axes around the vector from getRotationVector; 0.2 gives 0.01. A value of zero
            // skips the rotation.
            float ugolDvizhenia = direction
                    .ugolMezdeVectorami(vectorZ);
            if (ugolDvizhenia != 0) {
                float rotationSpeed = 0.05f;

                Vector3f cross = direction
                        .getRotationVector(vectorZ);

                float speed = ugolDvizhenia * rotationSpeed;
                // All three axes turn under the same lock the gyro callback uses, so they move
                // together.
                synchronized (this) {
                    vectorX.rotateVectorAroundVector(cross, speed);
                    vectorY.rotateVectorAroundVector(cross, speed);
                    vectorZ.rotateVectorAroundVector(cross, speed);
                }

            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // This timestep's delta rotation to be multiplied by the current
            // rotation
            // after computing it from the gyro sample data.
            float[] deltaRotationVector = new float[4];
            if (lastTimestamp != 0) {
                // Time since the last event in seconds; samples 20,000,000 ns apart give 0.02.
                final float dT = (event.timestamp - lastTimestamp) * NS2S;
                System.arraycopy(event.values, 0, rawValues, 0, 3);

                // Half of dT is passed because a quaternion encodes half the rotation angle.
                rotationVectorToQuaternion(rawValues, deltaRotationVector, dT / 2.0f);
            }

            lastTimestamp = event.timestamp;

            float[] deltaRotationMatrix = new float[9];
            SensorManager.getRotationMatrixFromVector(deltaRotationMatrix, deltaRotationVector);
            new MatrixF4x4().setMatrix(deltaRotationMatrix);
            float[] angles = new float[3];
            // getOrientation fills angles with azimuth, pitch and roll; these then turn the axes
            // by −pitch about vectorZ, −roll about vectorX and +azimuth about vectorY, in that
            // order.
            SensorManager.getOrientation(deltaRotationMatrix, angles);

            synchronized (this) {
                vectorX.rotateVectorAroundVector(vectorZ, -angles[1]);
                vectorY.rotateVectorAroundVector(vectorZ, -angles[1]);
                vectorZ.rotateVectorAroundVector(vectorZ, -angles[1]);

                vectorX.rotateVectorAroundVector(vectorX, -angles[2]);
                vectorY.rotateVectorAroundVector(vectorX, -angles[2]);
                vectorZ.rotateVectorAroundVector(vectorX, -angles[2]);

                vectorX.rotateVectorAroundVector(vectorY, (angles[0]));
                vectorY.rotateVectorAroundVector(vectorY, (angles[0]));
                vectorZ.rotateVectorAroundVector(vectorY, (angles[0]));
            }

            // Normalizing again after the nine rotations keeps float error from changing the axes'
            // lengths.
            vectorX.normalize();
            vectorY.normalize();
            vectorZ.normalize();

            enabled = true;
        }

        private void rotationVectorToQuaternion(float[] rotationVector, float quaternion[], float dT) {
            float[] normValues = new float[3];
            // Calculate angle.
            float angle = (float) Math.sqrt(rotationVector[0] * rotationVector[0] + rotationVector[1]
                    * rotationVector[1] + rotationVector[2] * rotationVector[2]);


            if (angle > 1e-9f) {
                normValues[0] = rotationVector[0] / angle;
                normValues[1] = rotationVector[1] / angle;
                normValues[2] = rotationVector[2] / angle;
            }

            // Turns the rate into a half angle; 1 rad/s about Z with dT 0.01 gives the quaternion
            // (0, 0, sin 0.01, cos 0.01), about (0, 0, 0.0100, 0.99995).
            angle *= dT;

            float sinT = (float) Math.sin(angle);
            float cosT = (float) Math.cos(angle);
            quaternion[0] = sinT * normValues[0];
            quaternion[1] = sinT * normValues[1];
            quaternion[2] = sinT * normValues[2];
            quaternion[3] = cosT;
        }
    }

}
