package com.solbevio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import com.bradalin.service.ACUserDevice;
import com.solbevio.configuration.Config;
import com.solbevio.mode.entity.DeviceInfo;
import com.solbevio.ui.AppTest;
import com.solbevio.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import solbevio.wifiplug.lib.model.CmdWordDefine;
import solbevio.wifiplug.lib.model.TimerSetting;
import solbevio.wifiplug.lib.model.TimerSettingParser;

/**
 * A7: the countdown that switches the plug off after the chosen minutes, set, changed and turned off.
 */
public class CountDownActivityTest extends AppTest {

    @Test
    public void setsChangesAndTurnsOffCountdown() throws Exception {
        signUp("13800000007", "secret7");
        bind(PLUG_ID, "Desk");

        // new: 30 minutes offered, nothing to turn off; saved as a single "port 1 off" at now + 45
        CountDownActivity screen = open(null);
        assertEquals(View.GONE, screen.findViewById(R.id.closeBto).getVisibility());
        assertEquals(30, picker(screen).getValue());
        save(screen, 45);
        TimerSetting countDown = countDown();
        assertTrue(countDown.isOpen);
        assertFalse(countDown.isLoop);
        assertEquals(1, countDown.cmdReturn.size());
        assertEquals(1, countDown.cmdReturn.get(0).port);
        assertEquals(0, countDown.cmdReturn.get(0).cmd);
        assertMinutesAhead(45, countDown);

        // existing: its minutes left are shown and it is changed to 10
        screen = open(countDown);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.closeBto).getVisibility());
        // Some seconds have passed since saving, so the picker may already show 44; the delta of 1
        // allows that.
        assertEquals(45, picker(screen).getValue(), 1);
        save(screen, 10);
        assertMinutesAhead(10, countDown());

        // turned off: the plug keeps it disabled; a disabled one offers a new countdown
        screen = open(countDown());
        screen.findViewById(R.id.closeBto).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.timingAlreadClose), ShadowToast.getTextOfLatestToast());
        assertFalse(countDown().isOpen);
        // Mode 1 is passed with the disabled countdown, yet the screen offers a new one.
        screen = open(countDown());
        assertEquals(View.GONE, screen.findViewById(R.id.closeBto).getVisibility());
        assertEquals(30, picker(screen).getValue());
    }

    @Test
    public void offlinePlugRefusesWithToast() throws Exception {
        signUp("13800000008", "secret8");
        bind(PLUG_ID, "Desk");
        plug.online = false;
        CountDownActivity screen = open(null);
        picker(screen).setValue(5);
        screen.findViewById(R.id.titleRightText).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        // the cloud refuses, or (once LAN discovery has found the plug) the local request times out
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.equals("device offline") || toast.equals(screen.getString(R.string.err_1993)));
        assertFalse(screen.isFinishing());
        // An empty reply: nothing was stored at the countdown index.
        assertEquals(0, plug.handle(CmdWordDefine.TIMER_QUERY, new byte[]{TimingActivity.CountDownIndexId}).length);
    }

    /**
     * The screen as the timer list opens it: mode 0 to create, mode 1 with the existing countdown.
     */
    private static CountDownActivity open(TimerSetting existing) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountDownActivity.class);
        intent.putExtra("currDeviceInfo", new DeviceInfo(new ACUserDevice(1, PLUG_ID, "Desk", "", 1, Config.SOCKER_METERING, 1)));
        intent.putExtra(AddTimingActivity.TIMING_MODE, existing == null ? 0 : 1);
        intent.putExtra(AddTimingActivity.TIMING_OBJECT, existing);
        return Robolectric.buildActivity(CountDownActivity.class, intent).setup().get();
    }

    private static NumberPicker picker(CountDownActivity screen) {
        return (NumberPicker) screen.findViewById(R.id.minutePicker);
    }

    private static void save(CountDownActivity screen, int minutes) throws Exception {
        picker(screen).setValue(minutes);
        screen.findViewById(R.id.titleRightText).performClick();
        // The wait ends on a refusal too; the assertion below then reports its toast.
        waitUntil(() -> screen.isFinishing() || ShadowToast.shownToastCount() > 0);
        assertTrue("not saved: " + ShadowToast.getTextOfLatestToast(), screen.isFinishing());
    }

    private TimerSetting countDown() {
        // Expects a countdown stored at CountDownIndexId and reads it from the plug directly, not
        // through the screen.
        return TimerSettingParser.parse(plug.handle(CmdWordDefine.TIMER_QUERY, new byte[]{TimingActivity.CountDownIndexId})).get(0);
    }

    /**
     * The timer's minute is that of now + minutes (seconds dropped).
     */
    private static void assertMinutesAhead(int minutes, TimerSetting setting) {
        Calendar at = Calendar.getInstance();
        // Calendar months count from 0, and the milliseconds of now are kept, so the time lands up
        // to 999 ms past the stored minute.
        at.set(setting.year, setting.month - 1, setting.day, setting.hour, setting.minute, 0);
        long ahead = at.getTimeInMillis() - System.currentTimeMillis();
        // The stored minute drops the seconds at saving, and time passes before this check: saved
        // at 10:00:59 for 45 minutes gives 10:45, and checked at 10:01:02 that is 43 min 58 s
        // ahead, above the 43-minute floor.
        assertTrue("ahead " + ahead + " ms", ahead > (minutes - 2) * 60000L && ahead <= minutes * 60000L + 1000);
    }
}
