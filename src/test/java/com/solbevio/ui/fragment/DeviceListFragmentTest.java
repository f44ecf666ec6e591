/*
 * Tests the device list that MainActivity shows. A second plug is registered with the cloud fake
 * as offline, and both plugs are bound before the activity starts. The list must hold a socket
 * header, one row per plug with its online state and an add row last, and tapping the rows opens
 * the control or add-device screen. The second test pauses and resumes the activity while a
 * device-list poll is in flight, and expects exactly one poll to be queued afterwards.
 */
package com.solbevio.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevio.configuration.Config;
import com.solbevio.mode.entity.DeviceInfo;
import com.solbevio.ui.AppTest;
import com.solbevio.ui.R;
import com.solbevio.ui.activity.AddDeviceActivity;
import com.solbevio.ui.activity.MainActivity;
import com.solbevio.ui.activity.SocketControlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import standin.StandInPlug;

/**
 * A2: the main screen lists the bound plugs with their online state; rows open their screens.
 */
public class DeviceListFragmentTest extends AppTest {

    @Test
    public void listsBoundPlugsAndOpensThem() throws Exception {
        // The second plug is created offline before binding, so its row shows the offline status
        // from the first load.
        StandInPlug offline = new StandInPlug("plug0000000002", Config.DEFAULTSUBDOMAIN, Config.SOCKER_METERING);
        offline.online = false;
        cloud.addPlug(offline);
        signUp("13800000002", "secret2");
        bind(PLUG_ID, "Desk");
        bind("plug0000000002", "Lamp");

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup list = (ViewGroup) main.findViewById(R.id.deviceRecyclerView);
        // Four children are the header, the two plug rows and the add row.
        waitUntil(() -> list.getChildCount() == 4);
        // the socket header, one row a plug with its state, the "add" row last
        assertEquals(main.getString(R.string.mainSocker), text(list.getChildAt(0), R.id.headerText));
        assertEquals("Desk", text(list.getChildAt(1), R.id.deviceNameText));
        assertEquals(main.getString(R.string.mainOnline), text(list.getChildAt(1), R.id.deviceStatusText));
        assertEquals("Lamp", text(list.getChildAt(2), R.id.deviceNameText));
        // The offline plug is shown with the mainOffineing string rather than mainOnline.
        assertEquals(main.getString(R.string.mainOffineing), text(list.getChildAt(2), R.id.deviceStatusText));
        // The add row is itself a TextView, not a layout containing one.
        assertEquals(main.getString(R.string.mainAddFacility), ((TextView) list.getChildAt(3)).getText().toString());

        // a socket opens its control screen, "add" the add-device screen
        list.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SocketControlActivity.class.getName(), next.getComponent().getClassName());
        // The socket row hands its DeviceInfo on as a parcelable extra, identified here by its
        // physical device id.
        assertEquals(PLUG_ID, ((DeviceInfo) next.getParcelableExtra("currDeviceInfo")).physicalDeviceId);
        list.getChildAt(3).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pollsOnceAfterAPauseAndResumeMidRequest() throws Exception {
        signUp("13800000012", "secret12");
        bind(PLUG_ID, "Desk");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The list fragment is looked up by the mainContent container it sits in.
        Fragment list = controller.get().getFragmentManager().findFragmentById(R.id.mainContent);
        waitUntil(() -> queued(list, "queryDeviceList") == 1);
        // Advancing the looper by fifteen seconds fires the next scheduled poll, so a request is
        // in flight when the pause comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // the next poll is under way
        // Pausing and resuming in the middle of the request is what could schedule a second poll.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        waitUntil(() -> queued(list, "queryDeviceList") == 1);
        // The sleep gives the in-flight reply time to return; after idling, a single queued poll
        // shows that the reply and the resume did not each schedule one.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, queued(list, "queryDeviceList"));
    }

    /**
     * Reads the text of a view nested inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
