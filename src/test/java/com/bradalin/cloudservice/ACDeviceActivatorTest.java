/*
 * Tests the activator's provisioning modes against the CloudTest plug served on the local network
 * by the lan field. That field is started before each test and stopped after it. reportUntil sends
 * activation reports in rounds and runs the main looper between rounds. The tests cover picking
 * one plug's report, listing several plugs, the gateway taken from DHCP, reports from another
 * domain, the error after a time-out without reports, the AP mode and its cancellation, and the
 * Wi-Fi scan.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bradalin.inspire.clientservice.Inspire;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACWifiInfo;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInPlug;
import standin.StandInPlugLan;

public class ACDeviceActivatorTest extends CloudTest {
    /** EasySdk: a provisioning library that is a stand-in here. */
    private static final int EASY_SDK = 7;
    /**
     * Serves the shared plug on the local network for the length of one test.
     */
    private StandInPlugLan lan;

    @Before
    public void startLan() throws IOException {
        lan = new StandInPlugLan(plug, AC.majorDomainId);
        lan.start();
    }

    @After
    public void stopLan() {
        lan.stop();
    }

    /** Plugs send their report again and again until they are bound; here until the callback is done. */
    private static void reportUntil(Got<?> got, StandInPlugLan... plugs) throws Exception {
        // Gives up after ten seconds, sending a round of reports every 50 ms; idling the main
        // looper between rounds lets work posted to the main thread run, so the callback can
        // finish.
        for (long end = System.currentTimeMillis() + 10000; !got.finished && System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (StandInPlugLan reporter : plugs) {
                reporter.sendActivationReport();
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Shares the sub-domain of the CloudTest plug but has its own id and domain id; it is used to
     * send reports that the activator must skip or list separately.
     */
    private StandInPlugLan otherPlug(String id, long majorDomainId) {
        return new StandInPlugLan(new StandInPlug(id, SUB_DOMAIN, SUB_DOMAIN_ID), majorDomainId);
    }

    @Test
    public void ableLinkTakesTheReportOfTheGivenPlug() throws Exception {
        ACDeviceActivator activator = AC.deviceActivator(EASY_SDK);
        Got<ACDeviceBind> bound = new Got<ACDeviceBind>();
        // The request is for PLUG_ID, so the report of plug0000000002 sent in the same rounds must
        // be ignored; once bound, the activator is no longer linking and its sdk has stopped.
        activator.startAbleLink("home", "secret", PLUG_ID, 5000, bound);
        reportUntil(bound, otherPlug("plug0000000002", AC.majorDomainId), lan);
        assertEquals(PLUG_ID, bound.get().getPhysicalDeviceId());
        assertEquals(SUB_DOMAIN_ID, bound.get().getSubDomainId());
        assertFalse(activator.isAbleLink());
        assertFalse(activator.sdk.running);
    }

    @Test
    public void ableLinkListsEachNewPlugOnce() throws Exception {
        Got<List<ACDeviceBind>> found = new Got<List<ACDeviceBind>>();
        // With no device id, plugs are collected within the 1500 time-out; the list is read only
        // after both plugs have reported.
        AC.deviceActivator(EASY_SDK).startAbleLink("home", "secret", 1500, found);
        reportUntil(found, lan);
        found.finished = false; // the first plug is listed; its reports go on beside the second plug's
        reportUntil(found, lan, otherPlug("plug0000000002", AC.majorDomainId));
        List<ACDeviceBind> list = found.get();
        assertEquals(2, list.size());
        assertNotEquals(list.get(0).getPhysicalDeviceId(), list.get(1).getPhysicalDeviceId());
        // As asserted, the plug found first is not marked new and the second one is.
        assertFalse(list.get(0).isNewDevice());
        assertTrue(list.get(1).isNewDevice());
    }

    @Test
    public void smartConfigGoesToTheGatewayOfTheWifi() throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101a8c0; // 192.168.1.1, kept low byte first
        shadowOf((WifiManager) AC.context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Only the gateway string that the activator derives from the DHCP info is checked, and it
        // must be in dotted form.
        ACDeviceActivator activator = AC.deviceActivator(8);
        Got<ACDeviceBind> bound = new Got<ACDeviceBind>();
        activator.startAbleLink("home", "secret", PLUG_ID, 5000, bound);
        reportUntil(bound, lan);
        assertEquals(PLUG_ID, bound.get().getPhysicalDeviceId());
        assertEquals("192.168.1.1", activator.tiSmartConfig.gateway);
    }

    @Test
    public void reportsOfAnotherDomainAreIgnoredTillTheTimeOut() throws Exception {
        Got<ACDeviceBind> bound = new Got<ACDeviceBind>();
        AC.deviceActivator(EASY_SDK).startAbleLink("home", "secret", PLUG_ID, 1000, bound);
        // The report's domain id differs from the app's, so nothing binds and the 1000 time-out
        // ends with ABLELINK_ERROR1.
        reportUntil(bound, otherPlug(PLUG_ID, AC.majorDomainId + 1));
        assertEquals(ACException.ABLELINK_ERROR1, bound.error());
    }

    @Test
    public void linkStatusOfAPlugThatDidNotReportGivesTheError() throws Exception {
        // No report is sent in this test; after the call fails with ABLELINK_ERROR5, the values
        // set here must appear in the last event logged to Inspire.
        lan.linkStatus = 6;
        lan.linkQuality = 80;
        lan.wifiVersion = "2.1";
        ACDeviceActivator activator = AC.deviceActivator(EASY_SDK);
        activator.setAbleLinkDebugMode(true);
        Got<ACDeviceBind> bound = new Got<ACDeviceBind>();
        activator.startAbleLink("home", "secret", PLUG_ID, 1500, bound);
        assertEquals(ACException.ABLELINK_ERROR5, bound.error());
        List<Object[]> events = Inspire.getInstance(AC.context).events;
        JSONObject detail = (JSONObject) events.get(events.size() - 1)[1];
        assertEquals(PLUG_ID, detail.getString("did"));
        assertEquals(6, detail.getInt("dev_link_status"));
        assertEquals(80, detail.getInt("lqi"));
        assertEquals("2.1", detail.getString("mod_version"));
    }

    /**
     * Makes the phone appear connected to Wi-Fi with the given SSID, through the shadow
     * connectivity and Wi-Fi managers.
     */
    private static void phoneOnWifi(String ssid) {
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) AC.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) AC.context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @Test
    public void apLinkGivesThePlugTheWifiThenTakesItsReport() throws Exception {
        phoneOnWifi("home"); // the phone is back on the Wi-Fi it gave the plug
        ACDeviceActivator activator = AC.deviceActivator();
        Got<Boolean> linked = new Got<Boolean>();
        Got<ACDeviceBind> bound = new Got<ACDeviceBind>();
        activator.startApLink("home", "secret", 5000, linked, bound);
        assertTrue(linked.get());
        // The plug received the Wi-Fi name and password that the app passed; its report is only
        // taken once the phone is back on that network.
        assertEquals("home", lan.apSsid);
        assertEquals("secret", lan.apPassword);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its once-a-second Wi-Fi check
        reportUntil(bound, lan);
        assertEquals(PLUG_ID, bound.get().getPhysicalDeviceId());
        activator.stopAbleLink();
        assertFalse(activator.isAbleLink());
    }

    @Test
    public void apLinkStoppedBeforeThePhoneIsOnTheWifiChecksNoMore() throws Exception {
        // The phone is on a different network, so each check keeps waiting; stopping must cancel
        // both the checks and the 6000 time-out, so seven seconds later the callback has still not
        // run.
        phoneOnWifi("office");
        ACDeviceActivator activator = AC.deviceActivator(EASY_SDK);
        Got<Boolean> linked = new Got<Boolean>();
        Got<ACDeviceBind> bound = new Got<ACDeviceBind>();
        activator.startApLink("home", "secret", 6000, linked, bound);
        assertTrue(linked.get());
        activator.stopAbleLink();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // past the next checks and the time-out
        assertFalse(bound.finished);
    }

    @Test
    public void searchAvailableWifiGivesTheAccessPointsThePlugSees() {
        // The access points come back in the order the plug lists them, each with its signal
        // power.
        lan.addAccessPoint("home", 80);
        lan.addAccessPoint("cafe", 35);
        Got<List<ACWifiInfo>> wifis = new Got<List<ACWifiInfo>>();
        AC.deviceActivator().searchAvailableWifi(1000, wifis);
        List<ACWifiInfo> list = wifis.get();
        assertEquals(2, list.size());
        assertEquals("home", list.get(0).ssid);
        assertEquals(80, list.get(0).power);
        assertEquals("cafe", list.get(1).ssid);
        assertEquals(35, list.get(1).power);
    }
}
