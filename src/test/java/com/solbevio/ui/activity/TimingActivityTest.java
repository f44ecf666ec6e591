/*
 * Tests the timer list screen against the plug fake, writing timers straight into the plug as
 * TIMER_SET frames and reading them back with TIMER_QUERY. The screen is opened with a DeviceInfo
 * extra. Rows are counted after a forced layout, and each action is checked through the intent it
 * starts, the toast it shows and the plug's stored state. Row 0 is the countdown header for index
 * CountDownIndexId, and the rows after it follow the timer indexes. The second test fills all
 * twenty indexes and expects adding to be refused.
 */
package com.solbevio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bradalin.service.ACUserDevice;
import com.solbevio.configuration.Config;
import com.solbevio.mode.entity.DeviceInfo;
import com.solbevio.ui.AppTest;
import com.solbevio.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import solbevio.wifiplug.lib.model.CmdWordDefine;
import solbevio.wifiplug.lib.model.TimerSetting;
import solbevio.wifiplug.lib.model.TimerSettingParser;

/**
 * A5: the plug's timers listed, switched, deleted; the free index, the add rows, the countdown.
 */
public class TimingActivityTest extends AppTest {

    @Test
    public void listsSwitchesAndDeletesThePlugsTimers() throws Exception {
        signUp("13800000005", "secret5");
        bind(PLUG_ID, "Desk");
        Calendar now = Calendar.getInstance();
        set(1, 1, now, 7, 5, 0xff, 1);        // on at 7:05 every day
        set(2, 0, now, 22, 30, 0x3f, 0);      // off at 22:30 on workdays, not enabled
        // The countdown end is now plus ten minutes with seconds and milliseconds cleared, so it
        // falls on a whole minute, as the plug stores it.
        Calendar end = Calendar.getInstance();
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        end.add(Calendar.MINUTE, 10);
        set(TimingActivity.CountDownIndexId, 1, end, end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), 0, 0);

        Intent intent = new Intent().putExtra("currDeviceInfo",
                new DeviceInfo(new ACUserDevice(1, PLUG_ID, "Desk", "", 1, Config.SOCKER_METERING, 1)));
        ActivityController<TimingActivity> controller = Robolectric.buildActivity(TimingActivity.class, intent).setup();
        TimingActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Three laid-out rows are the countdown header plus the two timers at indexes 1 and 2.
        waitUntil(() -> rows(list) == 3);
        // Minutes are not zero-padded, so 7:05 is listed as "7:5".
        assertEquals("Switches on at 7:5 Every day", row(list, 1));
        assertEquals("Switches off at 22:30 Workdays", row(list, 2));
        // the countdown header: the minutes left, counting the one under way
        long left = (end.getTimeInMillis() - System.currentTimeMillis()) / 60000 + 1;
        // The header counts the minute under way: with 9 min 30 s left, 570000 / 60000 + 1 = 9 + 1
        // = 10 minutes are shown.
        assertEquals(left + activity.getString(R.string.timingAfterClose), text(list.getChildAt(0), R.id.countDownTitle));
        // Tapping the header opens the countdown screen carrying the countdown's TimerSetting.
        list.getChildAt(0).findViewById(R.id.countDownLayout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CountDownActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TimingActivity.CountDownIndexId, ((TimerSetting) next.getSerializableExtra(AddTimingActivity.TIMING_OBJECT)).indexId);
        // Clicking a timer row opens the add screen with that timer's setting, here the one at
        // index 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTimingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((TimerSetting) next.getSerializableExtra(AddTimingActivity.TIMING_OBJECT)).indexId);

        // the toggle opens and closes a timer on the plug
        toggle(list, 2).performClick();
        // Toggling the disabled timer 2 is confirmed by the "already open" toast, and the query
        // then proves the plug stored it as open.
        waitUntil(() -> activity.getString(R.string.timingAlreadOpen).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(timer(2).isOpen);
        toggle(list, 1).performClick();
        waitUntil(() -> activity.getString(R.string.timingAlreadClose).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(timer(1).isOpen);
        // offline: the toggle turns back, the plug keeps its state
        plug.online = false;
        // While the plug is offline the toggle must spring back unchecked, and the plug's stored
        // state must stay closed.
        toggle(list, 1).performClick();
        waitUntil(() -> "device offline".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(toggle(list, 1).isChecked());
        assertFalse(timer(1).isOpen);
        plug.online = true;

        // delete: the row goes, the freed index is the next add's
        list.getChildAt(1).findViewById(R.id.timedelete).performClick();
        // After deleting row 1 the list shrinks to the header plus one row, and querying index 1
        // returns nothing.
        waitUntil(() -> rows(list) == 2 && timer(1) == null);
        activity.findViewById(R.id.titleRightText).performClick();
        // The add button passes the lowest free index, which is 1 now that its timer is gone.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getByteExtra(AddTimingActivity.TIMING_INDEXID, (byte) 0));
        list.getChildAt(1).findViewById(R.id.timedelete).performClick();
        // With both timers deleted, row 1 becomes the placeholder layout, recognised by its view
        // id timingLayout.
        waitUntil(() -> timer(2) == null && list.getChildAt(1).getId() == R.id.timingLayout);
        // the placeholder row adds too; a closed countdown shows "add" in the header
        list.getChildAt(1).performClick();
        // The placeholder opens the add screen in create mode (0) with free index 1.
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTimingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra(AddTimingActivity.TIMING_MODE, -1));
        assertEquals(1, next.getByteExtra(AddTimingActivity.TIMING_INDEXID, (byte) 0));
        // Closes the countdown on the plug directly, behind the screen's back, with the bytes
        // index and 0.
        plug.handle(CmdWordDefine.OPENCLOSE_TIMER, new byte[]{TimingActivity.CountDownIndexId, 0});
        // Pausing and resuming makes the screen query the plug again, so the closed countdown
        // shows "add" in its header.
        controller.pause().resume();
        waitUntil(() -> activity.getString(R.string.timingAdd).equals(text(list.getChildAt(0), R.id.countDownTitle)));
    }

    @Test
    public void addIsRefusedWithAllTwentyTimersInUse() throws Exception {
        signUp("13800000015", "secret15");
        bind(PLUG_ID, "Desk");
        // Fills indexes 1 to 20 with timers at 7:01 to 7:20.
        for (int index = 1; index <= 20; index++) {
            set(index, 1, Calendar.getInstance(), 7, index, 0xff, 1);
        }
        Intent intent = new Intent().putExtra("currDeviceInfo",
                new DeviceInfo(new ACUserDevice(1, PLUG_ID, "Desk", "", 1, Config.SOCKER_METERING, 1)));
        TimingActivity activity = Robolectric.buildActivity(TimingActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Uses the adapter count rather than laid-out rows: 21 is the header plus twenty timers,
        // whether or not they fit on screen.
        waitUntil(() -> list.getCount() == 21);
        // With every index taken, the add button shows the "full" toast and starts no activity.
        activity.findViewById(R.id.titleRightText).performClick();
        assertEquals(activity.getString(R.string.timingFull), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Builds a TIMER_SET frame from the index, the open flag, the year as its offset from 2000, a
     * 1-based month, the day, hour, minute, loop mask, two fixed bytes and the command.
     */
    private void set(int index, int open, Calendar day, int hour, int minute, int loop, int cmd) {
        plug.handle(CmdWordDefine.TIMER_SET, new byte[]{(byte) index, (byte) open, (byte) (day.get(Calendar.YEAR) - 2000),
                (byte) (day.get(Calendar.MONTH) + 1), (byte) day.get(Calendar.DAY_OF_MONTH), (byte) hour, (byte) minute,
                (byte) loop, 1, 1, (byte) cmd});
    }

    private TimerSetting timer(int index) {
        // An empty reply means no timer is stored at that index, so null lets the tests check
        // deletions.
        byte[] reply = plug.handle(CmdWordDefine.TIMER_QUERY, new byte[]{(byte) index});
        return reply.length == 0 ? null : TimerSettingParser.parse(reply).get(0);
    }

    /** Laid-out rows, the countdown header included. */
    private static int rows(ListView list) {
        // A ListView creates its child rows only during layout, so it is measured and laid out at
        // 480 by 1600 before counting; otherwise getChildCount could be stale.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildCount();
    }

    /**
     * Joins the state, time and weekday texts with spaces so one row is compared as a single
     * string.
     */
    private static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        return text(row, R.id.stateText) + " " + text(row, R.id.timeText) + " " + text(row, R.id.weekText);
    }

    /**
     * The toggle inside a row that opens or closes that timer.
     */
    private static ToggleButton toggle(ListView list, int position) {
        return (ToggleButton) list.getChildAt(position).findViewById(R.id.stateBto);
    }

    /**
     * Reads the text of a view nested inside a row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
