/*
 * Checks that the stat screen shows the plug's voltage, current and power, and refreshes them only
 * when the main looper clock moves on by StatActivity.samplingInterval. The test signs up, binds
 * the plug, sets its readings and opens the screen. It then alternates changing the readings with
 * advancing the clock by one interval. While the plug is offline it expects a log entry under the
 * "StatActivity" tag, the old texts kept and sampling resumed afterwards.
 */
package com.solbevio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bradalin.service.ACUserDevice;
import com.solbevio.configuration.Config;
import com.solbevio.mode.entity.DeviceInfo;
import com.solbevio.ui.AppTest;
import com.solbevio.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A8: voltage, current and power from the plug's running state, read again every sampling interval.
 */
public class StatActivityTest extends AppTest {

    @Test
    public void readingsFollowThePlugEachInterval() throws Exception {
        signUp("13800000009", "secret9");
        bind(PLUG_ID, "Desk");
        plug.setReadings(220, 150, 330);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatActivity.class);
        intent.putExtra("currDeviceInfo", new DeviceInfo(new ACUserDevice(1, PLUG_ID, "Desk", "", 1, Config.SOCKER_METERING, 1)));
        Activity screen = Robolectric.buildActivity(StatActivity.class, intent).setup().get();
        // Before the first reply the voltage text is the bare label, so readings() starts with
        // "Voltage|"; waiting for that to change means the first sample has arrived.
        waitUntil(() -> !readings(screen).startsWith("Voltage|"));
        // Readings are shown with one decimal place, and the current text carries no unit, unlike
        // voltage and power.
        assertEquals("Voltage: 220.0V|Current: 150.0|Power: 330.0W", readings(screen));

        // new readings show after the interval, not before
        plug.setReadings(230, 200, 460);
        // Idling without advancing the clock runs only tasks already due, so no new sample is
        // taken and the old texts must remain.
        ShadowLooper.idleMainLooper();
        assertEquals("Voltage: 220.0V|Current: 150.0|Power: 330.0W", readings(screen));
        nextSample(screen, "Voltage: 230.0V|Current: 200.0|Power: 460.0W");

        // offline: the failure is logged, the last readings stay, and sampling goes on
        plug.online = false;
        // Advances the clock by exactly one interval so the next sample runs while the plug cannot
        // answer.
        ShadowLooper.idleMainLooper(StatActivity.samplingInterval, TimeUnit.MILLISECONDS);
        // The failure is detected through the activity's log tag, since the test expects no
        // visible change on screen.
        waitUntil(() -> !ShadowLog.getLogsForTag("StatActivity").isEmpty());
        assertEquals("Voltage: 230.0V|Current: 200.0|Power: 460.0W", readings(screen));
        plug.online = true;
        plug.setReadings(240, 100, 240);
        // One more interval after coming back online brings the new readings, which shows the
        // offline failure did not stop the sampling loop.
        nextSample(screen, "Voltage: 240.0V|Current: 100.0|Power: 240.0W");
        assertFalse(screen.isFinishing());
    }

    /**
     * Moves the looper clock on by one sampling interval, then waits for the expected joined text,
     * since the reply arrives asynchronously.
     */
    private static void nextSample(Activity screen, String expected) throws Exception {
        ShadowLooper.idleMainLooper(StatActivity.samplingInterval, TimeUnit.MILLISECONDS);
        waitUntil(() -> readings(screen).equals(expected));
    }

    /**
     * Joins the three text views with "|" so one string comparison covers voltage, current and
     * power together.
     */
    private static String readings(Activity screen) {
        return ((TextView) screen.findViewById(R.id.voltageText)).getText() + "|"
                + ((TextView) screen.findViewById(R.id.currentText)).getText() + "|"
                + ((TextView) screen.findViewById(R.id.powerText)).getText();
    }
}
