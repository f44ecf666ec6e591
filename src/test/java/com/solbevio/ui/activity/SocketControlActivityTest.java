package com.solbevio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalin.service.ACUserDevice;
import com.solbevio.code.util.DeviceUtils;
import com.solbevio.configuration.Config;
import com.solbevio.mode.entity.DeviceInfo;
import com.solbevio.ui.AppTest;
import com.solbevio.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * A4: the plug's screen switches it by button and by touch, follows changes made elsewhere, shows
 * its power and refuses while it is offline.
 */
public class SocketControlActivityTest extends AppTest {
    private SocketControlActivity screen;

    @Test
    public void switchesThePlugAndFollowsIt() throws Exception {
        plug.setReadings(2200, 50, 150);
        signUp("13800000004", "secret4");
        bind(PLUG_ID, "Desk");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup list = (ViewGroup) main.findViewById(R.id.deviceRecyclerView);
        // The header, the Desk row and the add row.
        waitUntil(() -> list.getChildCount() == 3);
        list.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(SocketControlActivity.class, open).setup().get();
        shows(R.string.mainSwitchOff, R.mipmap.swich_off_bg);
        // The third reading is the power, shown with one decimal.
        String power = screen.getString(R.string.statisticsPower) + ": 150.0W";
        waitUntil(() -> power.equals(text(R.id.swichPowerConsumptionText)));

        // the button switches the plug on, a touch on the switch image off again
        screen.findViewById(R.id.swichBto).performClick();
        shows(R.string.mainSwitchOn, R.mipmap.swich_on_bg);
        assertTrue(plug.isOn());
        View image = screen.findViewById(R.id.swichImage);
        // A full touch, DOWN then UP, at the image's origin.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shows(R.string.mainSwitchOff, R.mipmap.swich_off_bg);
        assertFalse(plug.isOn());

        // switched elsewhere once the screen watches: the pushed currentState shows
        Field watching = SocketControlActivity.class.getDeclaredField("mACPushTable");
        watching.setAccessible(true);
        waitUntil(() -> watching.get(screen) != null);
        plug.press(true);
        shows(R.string.mainSwitchOn, R.mipmap.swich_on_bg);

        // the plug drops off: the next online poll shows it, and switching is refused
        plug.online = false;
        shows(R.string.mainSwitchOffine, R.mipmap.swich_off_bg);
        screen.findViewById(R.id.swichBto).performClick();
        assertEquals(screen.getString(R.string.mainDeviceOffineTip), ShadowToast.getTextOfLatestToast());
        // The refused click left the plug as it was.
        assertTrue(plug.isOn());

        // opened while offline: the offline text, switch and timers disabled
        DeviceInfo offline = desk(DeviceUtils.OFFLINE);
        // The same intent with the extra replaced: only the passed status differs.
        screen = Robolectric.buildActivity(SocketControlActivity.class, open.putExtra("currDeviceInfo", offline)).setup().get();
        shows(R.string.mainSwitchOffine, R.mipmap.swich_off_bg);
        assertFalse(screen.findViewById(R.id.swichBto).isEnabled());
        assertFalse(screen.findViewById(R.id.timingBto).isEnabled());
        // it comes online: the next poll enables switching, by touch too
        plug.online = true;
        // Moves the main looper clock 15 s on so the next poll comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil(() -> screen.findViewById(R.id.timingBto).isEnabled());
        // The plug is still on from the press above, so it shows on again.
        shows(R.string.mainSwitchOn, R.mipmap.swich_on_bg);
        View offlineImage = screen.findViewById(R.id.swichImage);
        offlineImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        offlineImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shows(R.string.mainSwitchOff, R.mipmap.swich_off_bg);
        assertFalse(plug.isOn());
    }

    @Test
    public void pollsOnlyWhileShownAndOnceAfterAResume() throws Exception {
        signUp("13800000014", "secret14");
        bind(PLUG_ID, "Desk");
        Intent open = new Intent().putExtra("currDeviceInfo", desk(1));
        ActivityController<SocketControlActivity> controller = Robolectric.buildActivity(SocketControlActivity.class, open).setup();
        screen = controller.get();
        waitUntil(() -> queued(screen, "queryDeviceStatus") == 1 && queued(screen, "intevalQueryDevice") == 1);
        // paused while both queries are under way: their replies schedule nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        controller.pause();
        // Real time for the replies to come back; idling then delivers whatever they posted.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, queued(screen, "queryDeviceStatus"));
        assertEquals(0, queued(screen, "intevalQueryDevice"));
        // paused and resumed again while both are under way: still one poll of each
        controller.resume();
        ShadowLooper.idleMainLooper();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        waitUntil(() -> queued(screen, "queryDeviceStatus") == 1 && queued(screen, "intevalQueryDevice") == 1);
        // Let any late reply land: a duplicate poll would raise a count to 2.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, queued(screen, "queryDeviceStatus"));
        assertEquals(1, queued(screen, "intevalQueryDevice"));
    }

    /** The bound plug as the list hands it on, in a status of its own (the screens share none). */
    private static DeviceInfo desk(int status) {
        return new DeviceInfo(new ACUserDevice(1, PLUG_ID, "Desk", "", 1, Config.SOCKER_METERING, status));
    }

    /**
     * Waits for the status text and background; the screen redraws 100 ms after a change.
     */
    private void shows(int status, int background) throws Exception {
        String want = screen.getString(status);
        waitUntil(() -> {
            // Each check moves the clock 100 ms so the delayed redraw can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return want.equals(text(R.id.swichStatusText));
        });
        View bg = screen.findViewById(R.id.bgLayout);
        // Compares the resource the background was built from.
        assertEquals(background, shadowOf(bg.getBackground()).getCreatedFromResId());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
