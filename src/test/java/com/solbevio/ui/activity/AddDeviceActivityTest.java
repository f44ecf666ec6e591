package com.solbevio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.solbevio.ui.AppTest;
import com.solbevio.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInPlugLan;

/**
 * A3: from the device list's "add" row, the Wi-Fi goes to the provisioning library, the plug's
 * activation report is bound, and the list then shows the plug.
 */
public class AddDeviceActivityTest extends AppTest {

    @Test
    public void linksAndBindsTheReportingPlug() throws Exception {
        signUp("13800000003", "secret3");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup list = (ViewGroup) main.get().findViewById(R.id.deviceRecyclerView);
        // With nothing bound the list holds only the add row, which is clicked next.
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Starts the activity that MainActivity asked for, with its intent.
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();

        // an empty Wi-Fi name is refused with a message
        add.findViewById(R.id.connectBto).performClick();
        assertEquals(add.getString(R.string.settingWifiNameEmptyTip), ShadowToast.getTextOfLatestToast());
        // The button stays enabled after the refusal, so the user can press it again.
        assertTrue(add.findViewById(R.id.connectBto).isEnabled());

        ((EditText) add.findViewById(R.id.ssidEdit)).setText("home");
        ((EditText) add.findViewById(R.id.passwordEdit)).setText("secret");
        add.findViewById(R.id.connectBto).performClick();
        // The button is disabled once linking starts.
        assertFalse(add.findViewById(R.id.connectBto).isEnabled());

        // the plug joins and reports (again and again, as plugs do, until it is bound)
        StandInPlugLan lan = new StandInPlugLan(plug, AC.majorDomainId);
        waitUntil(() -> {
            // A report is sent on each pass, so one that arrives before the app listens is not the
            // only one; the loop ends when the activity finishes.
            lan.sendActivationReport();
            return add.isFinishing();
        });
        assertEquals(add.getString(R.string.settingConnectSucceed), ShadowToast.getTextOfLatestToast());
        assertEquals("home", MulticastSmartLinker.getInstance().ssid);
        assertEquals("secret", MulticastSmartLinker.getInstance().password);

        // back on the list: the plug under the socket header, online
        main.pause().resume();
        // Three rows now, with the plug at position 1.
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals(add.getString(R.string.myDeviceSockerMetering),
                ((TextView) list.getChildAt(1).findViewById(R.id.deviceNameText)).getText().toString());
        assertEquals(add.getString(R.string.mainOnline),
                ((TextView) list.getChildAt(1).findViewById(R.id.deviceStatusText)).getText().toString());
    }
}
