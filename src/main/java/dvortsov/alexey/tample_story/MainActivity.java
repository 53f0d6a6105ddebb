/*
 * Sets the swipe control type, the analytics id, the three ad networks and the accelerometer and
 * gyroscope sensors on the framework's fields. Only then does it run the framework's onCreate. The
 * framework calls the two factory methods to get the GL view and a Level.
 */
package dvortsov.alexey.tample_story;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.GLES.GameViewASD;

/**
 * The game's start: swipe control, analytics, the ad networks and the sensors, then the
 * framework's activity.
 */
public class MainActivity extends ActivityAbstract {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        controlType = ControlTypes.swipes;
        analiticsId = "UA-XXXXXXXX-X";
        // The ads register themselves; AdsControl.onCreate in super.onCreate starts them.
        getAdsControl().new ADMob(admobBannerId);
        getAdsControl().new ChartBoost("XXXXXXXXXXXXXXXXXXXXXXXX", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        getAdsControl().new RewardedVideo("ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The fields are all set before super.onCreate, so they are in place when it runs.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without that sensor.
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public GameViewASD createGameView() {
        GameViewASD gameView = new GameViewASD();
        // The view is initialised here, before the framework receives it.
        gameView.initialization();
        return gameView;
    }

    @Override
    public void createGame(int current_level) {
        // The new Level goes into the framework's anyLevel field.
        anyLevel = new Level(this, current_level);
    }
}
