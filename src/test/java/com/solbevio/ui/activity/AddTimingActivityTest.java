package com.solbevio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradalin.service.ACUserDevice;
import com.solbevio.configuration.Config;
import com.solbevio.mode.entity.DeviceInfo;
import com.solbevio.ui.AppTest;
import com.solbevio.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;

import solbevio.wifiplug.lib.model.CmdWordDefine;
import solbevio.wifiplug.lib.model.ControlCmdEnum;
import solbevio.wifiplug.lib.model.TimerSetting;
import solbevio.wifiplug.lib.model.TimerSettingParser;

/**
 * A6: a new timer for each repeat row saved to the plug and opened again on the same row; an
 * existing timer changed and saved.
 */
public class AddTimingActivityTest extends AppTest {
    /** Repeat bytes of the rows every day, workdays, weekend, custom (Tuesday and Saturday). */
    private static final byte[] LOOPS = {0, -1, 63, -63, 0x45};

    @Test
    public void savesANewTimerForEachRepeatRow() throws Exception {
        signUp("13800000006", "secret6");
        bind(PLUG_ID, "Desk");
        for (int row = 0; row < 5; row++) {
            // Pass row saves timer index row + 1, so the five timers sit at indexes 1 to 5 and
            // none overwrites another.
            AddTimingActivity add = open(new Intent().putExtra(AddTimingActivity.TIMING_INDEXID, (byte) (row + 1)));
            ListView list = (ListView) add.findViewById(R.id.listview);
            // Only the first timer gets a chosen time, 06:45, and the close action, which the
            // check below reads back as Close under key 1.
            if (row == 0) {
                pickTime(add, 6, 45);
                assertEquals("06:45", text(add, R.id.timeText));
                add.findViewById(R.id.closeBto).performClick();
            }
            // Position 0 is the list header, so repeat row r is clicked at position r + 1; row 0
            // saves with isLoop false, the rest save repeating timers whose loopSetting must equal
            // LOOPS[row].
            list.performItemClick(null, row + 1, row + 1);
            if (row == 4) {
                // The custom row opens a week popup; ticking children 1 and 5 of weekLayout must
                // give LOOPS[4], 0x45.
                ViewGroup week = (ViewGroup) popup().getContentView().findViewById(R.id.weekLayout);
                ((CheckBox) week.getChildAt(1)).setChecked(true);
                ((CheckBox) week.getChildAt(5)).setChecked(true);
                popup().getContentView().findViewById(R.id.sureBto).performClick();
            }
            add.findViewById(R.id.titleRightText).performClick();
            // The test takes the screen finishing as the save being done, then queries the plug.
            waitUntil(add::isFinishing);
            TimerSetting saved = timer(row + 1);
            assertEquals(row > 0, saved.isLoop);
            assertTrue(saved.isOpen);
            if (row == 0) {
                // A one-time timer is expected to carry today's day of month.
                Calendar today = Calendar.getInstance();
                assertEquals(today.get(Calendar.DAY_OF_MONTH), saved.day);
                assertEquals(6, saved.hour);
                assertEquals(45, saved.minute);
                assertEquals(ControlCmdEnum.Close, TimerSettingParser.cmdReturn2Map(saved.cmdReturn).get((byte) 1));
            } else {
                assertEquals(LOOPS[row], saved.loopSetting);
            }
            // opened again, the saved timer shows on its row
            assertEquals(row, checkedRow(edit(saved)));
        }
    }

    @Test
    public void changesAnExistingTimer() throws Exception {
        signUp("13800000007", "secret7");
        bind(PLUG_ID, "Desk");
        // off at 7:05 on workdays
        plug.handle(CmdWordDefine.TIMER_SET, new byte[]{4, 1, 25, 5, 3, 7, 5, 63, 1, 1, 0});
        // The timer handed straight to the plug is index 4; opened for editing it must show 07:05
        // and a check on row 2, whose repeat byte LOOPS[2] is 63.
        AddTimingActivity edit = edit(timer(4));
        assertEquals("07:05", text(edit, R.id.timeText));
        assertEquals(2, checkedRow(edit));
        pickTime(edit, 21, 10);
        // openBto switches the action to open, and list position 4 is row 3, whose byte LOOPS[3],
        // -63, the plug must then hold.
        edit.findViewById(R.id.openBto).performClick();
        ((ListView) edit.findViewById(R.id.listview)).performItemClick(null, 4, 4);
        edit.findViewById(R.id.titleRightText).performClick();
        waitUntil(edit::isFinishing);
        TimerSetting saved = timer(4);
        assertEquals(21, saved.hour);
        assertEquals(10, saved.minute);
        assertEquals(-63, saved.loopSetting);
        assertEquals(Collections.singletonMap((byte) 1, ControlCmdEnum.Open), TimerSettingParser.cmdReturn2Map(saved.cmdReturn));
        // A query with index 0 must still yield one timer, so the edit changed timer 4 in place
        // rather than adding one.
        assertEquals(1, TimerSettingParser.parse(plug.handle(CmdWordDefine.TIMER_QUERY, new byte[]{0})).size());
    }

    private AddTimingActivity open(Intent intent) {
        // Every screen opens on the bound plug as a DeviceInfo made from an ACUserDevice with the
        // plug's id, the name "Desk" and the metering socket type.
        intent.putExtra("currDeviceInfo", new DeviceInfo(new ACUserDevice(1, PLUG_ID, "Desk", "", 1, Config.SOCKER_METERING, 1)));
        return Robolectric.buildActivity(AddTimingActivity.class, intent).setup().get();
    }

    private AddTimingActivity edit(TimerSetting setting) {
        // Mode 1 with a TIMER_OBJECT opens the screen on an existing timer rather than on a new
        // index.
        return open(new Intent().putExtra(AddTimingActivity.TIMING_MODE, 1).putExtra(AddTimingActivity.TIMING_OBJECT, setting));
    }

    /** Sets the time in SetTimingDialog, which opens at the time shown. */
    private static void pickTime(AddTimingActivity activity, int hour, int minute) {
        // The dialog must open at the time the screen shows, so that text is read first and
        // compared with the pickers' starting values.
        String[] shown = text(activity, R.id.timeText).split(":");
        activity.findViewById(R.id.timingLayout).performClick();
        View dialog = popup().getContentView();
        NumberPicker hours = (NumberPicker) dialog.findViewById(R.id.hourPicker);
        NumberPicker minutes = (NumberPicker) dialog.findViewById(R.id.minutePicker);
        assertEquals(Integer.parseInt(shown[0]), hours.getValue());
        assertEquals(Integer.parseInt(shown[1]), minutes.getValue());
        hours.setValue(hour);
        minutes.setValue(minute);
        dialog.findViewById(R.id.sureBto).performClick();
        // Pressing sure must close the popup.
        assertFalse(popup().isShowing());
    }

    private static PopupWindow popup() {
        // The time dialog and the week popup are both read as Robolectric's latest popup window,
        // so each call sees whichever opened last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private TimerSetting timer(int index) {
        // Asks the plug for one timer index and takes the first parsed setting.
        return TimerSettingParser.parse(plug.handle(CmdWordDefine.TIMER_QUERY, new byte[]{(byte) index})).get(0);
    }

    /** The repeat row showing the check (the header is the list's first child). */
    private static int checkedRow(AddTimingActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Measuring and laying out the list at 480 by 1600 gives it child views for the header and
        // all five rows, which getChildAt below needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        int checked = -1;
        for (int row = 0; row < 5; row++) {
            if (list.getChildAt(row + 1).findViewById(R.id.checkImage).getVisibility() == View.VISIBLE) {
                // At most one row may show the check; -1 is returned when none does.
                assertEquals(-1, checked);
                checked = row;
            }
        }
        return checked;
    }

    private static String text(AddTimingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
