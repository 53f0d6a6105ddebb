/*
 * Drives the framework's gravity and gyro listeners and the Vector3f rules behind them. The first
 * test lets a started MainActivity register both listeners with Robolectric's sensor manager
 * shadow. It then feeds them events, reads their public vectors and checks that pausing
 * unregisters them. The second test builds a GravityListener directly and checks how it damps
 * samples of the wrong strength, then checks the rotation rules.
 */
package asd.kids_games.abstract_game;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import asd.kids_games.abstract_game.representation.Vector3f;
import dvortsov.alexey.tample_story.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gravity and gyro listeners that MainActivity registers, and the vector rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest extends GameHarness {
    private static SensorEvent event(Sensor sensor, long timestamp, float... values) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(timestamp).setValues(values).build();
    }

    private static void assertVector(float x, float y, float z, Vector3f v) {
        assertEquals(x, v.getX(), 1e-4);
        assertEquals(y, v.getY(), 1e-4);
        assertEquals(z, v.getZ(), 1e-4);
    }

    @Test
    public void listenersOfTheActivityFilterSensorEventsIntoTheirVectors() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Added before start() so the activity finds both sensors when it registers its listeners.
        sensors.addSensor(accelerometer);
        sensors.addSensor(gyroscope);
        game = start();
        ActivityAbstract.GravityListener gravity = ActivityAbstract.getGravityListener();
        ActivityAbstract.GyroListener gyro = ActivityAbstract.getGyroListener();
        assertTrue(sensors.hasListener(gravity, accelerometer) && gravity.enabled);
        assertTrue(sensors.hasListener(gyro, gyroscope) && gyro.enabled);

        // a turn of 0.1 rad: the first event only starts the clock
        gyro.vectorX = new Vector3f(1, 0, 0);
        // A rate of 1 rad/s on the z value over the 0.1 s between the first two events turns
        // vectorX by 0.1 rad. Yet vectorY stays put and vectorX stays perpendicular to vectorZ, so
        // that value turns the frame about vectorY.
        gyro.vectorY = new Vector3f(0, 1, 0);
        gyro.vectorZ = new Vector3f(0, 0, 1);
        sensors.sendSensorEventToListeners(event(gyroscope, 1000000000L, 0, 0, 1), gyroscope);
        assertVector(1, 0, 0, gyro.vectorX);
        sensors.sendSensorEventToListeners(event(gyroscope, 1100000000L, 0, 0, 1), gyroscope);
        assertEquals(0.1f, gyro.vectorX.ugolMezdeVectorami(new Vector3f(1, 0, 0)), 1e-4);
        assertVector(0, 1, 0, gyro.vectorY);
        assertEquals(0, gyro.vectorX.ugolMezdeVectorami(gyro.vectorZ) - (float) Math.PI / 2, 1e-4);
        // 20 ms a day after boot
        sensors.sendSensorEventToListeners(event(gyroscope, 86400000000000L, 0, 0, 1), gyroscope);
        // vectorX is reset after the day-long gap so that only the next 20 ms step counts: 1 rad/s
        // times 0.02 s is 0.02 rad. Near 8.64e13 ns a float steps by about 8.4 ms, so this passes
        // only if the interval is not rounded through float.
        gyro.vectorX = new Vector3f(1, 0, 0);
        sensors.sendSensorEventToListeners(event(gyroscope, 86400020000000L, 0, 0, 1), gyroscope);
        assertEquals(0.02f, gyro.vectorX.ugolMezdeVectorami(new Vector3f(1, 0, 0)), 1e-4);

        // gravity turns toward the measured direction and stays a unit vector
        gravity.gravity = new Vector3f(0, 0, 1);
        // Each sample turns gravity only part of the way, hence the hundred samples. An x above
        // 0.99 is within about 8 degrees of the measured axis.
        for (int i = 0; i < 100; i++) {
            sensors.sendSensorEventToListeners(event(accelerometer, 0, 9.8f, 0, 0), accelerometer);
        }
        assertEquals(1, gravity.gravity.getLength(), 1e-4);
        assertTrue(gravity.gravity.getX() > 0.99f);
        // With gravity in the x–z plane, the renderer form carries the sensor's z as its y and the
        // sensor's x as its z.
        assertVector(0, gravity.gravity.getZ(), gravity.gravity.getX(), gravity.getGravityInRendererCoordinates());

        game.pause();
        assertFalse(sensors.hasListener(gravity) || gravity.enabled || gyro.enabled);
        // Resumed again so that the pause, stop and destroy in stopGame start from a resumed
        // activity.
        game.resume();
    }

    @Test
    public void gravityDampsSamplesWhoseStrengthStraysAndVectorsRotateTowardEachOther() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ActivityAbstract.GravityListener steady = new ActivityAbstract.GravityListener();
        ActivityAbstract.GravityListener shaken = new ActivityAbstract.GravityListener();
        for (int i = 0; i < 20; i++) {
            steady.onSensorChanged(event(accelerometer, 0, 0, 0, 9.8f));
            shaken.onSensorChanged(event(accelerometer, 0, 0, 0, 9.8f));
        }
        // Both tilted samples point about 37 degrees from z toward y. The steady one keeps the 9.8
        // strength; the shaken one is 14.7, half again as strong, and must move gravity less than
        // a third as far.
        steady.onSensorChanged(event(accelerometer, 0, 0, 9.8f * 0.6f, 9.8f * 0.8f));
        shaken.onSensorChanged(event(accelerometer, 0, 0, 14.7f * 0.6f, 14.7f * 0.8f));
        assertTrue(steady.gravity.getY() > 0.1f);
        assertTrue(shaken.gravity.getY() < steady.gravity.getY() / 3);

        Vector3f v = new Vector3f(1, 0, 0);
        // The axis need not be a unit vector: length 2 still gives a quarter turn, taking (1,0,0)
        // to (0,1,0). Turning about (0,3,0), which is parallel to v, then changes nothing.
        v.rotateVectorAroundVector(new Vector3f(0, 0, 2), (float) Math.PI / 2);
        assertVector(0, 1, 0, v);
        v.rotateVectorAroundVector(new Vector3f(0, 3, 0), 1.2f);
        assertVector(0, 1, 0, v);

        Vector3f target = new Vector3f(0, 0, 1);
        Vector3f moving = new Vector3f(0, 1, 1);
        float angle = target.ugolMezdeVectorami(moving);
        assertEquals(Math.PI / 4, angle, 1e-5);
        // The axis from getRotationVector turns moving toward target. Half of the π/4 angle leaves
        // π/8, and the √2 length of (0,1,1) is kept.
        moving.rotateVectorAroundVector(target.getRotationVector(moving), angle / 2);
        assertEquals(Math.PI / 8, target.ugolMezdeVectorami(moving), 1e-5);
        assertEquals(Math.sqrt(2), moving.getLength(), 1e-5);
    }
}
