/*
 * Runs a LAN responder for the test plug around each test and drives local discovery and local
 * commands through AC. startLan makes the active network Wi-Fi so that discovery is allowed.
 * stopLan clears ACConstant.deviceFinds, which discovery fills, so a later test cannot see this
 * plug as already found. The tests send to the plug only after a find. They cover a found plug
 * switched on without sign-in, and ids shorter than eight characters being dropped. They also
 * cover a silent plug timing out, a stopped responder reported offline, and discovery refused
 * without Wi-Fi.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceFindDetail;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import solbevio.wifiplug.lib.model.CmdGenerator;
import solbevio.wifiplug.lib.model.CmdWordDefine;
import solbevio.wifiplug.lib.model.ControlCmdEnum;
import solbevio.wifiplug.lib.model.RunningStatusParser;
import standin.StandInPlug;
import standin.StandInPlugLan;

public class ACLocalDeviceTest extends CloudTest {
    /**
     * This field is replaced in idsShorterThanEightCharactersAreDropped, so stopLan stops
     * whichever responder is current at the time.
     */
    private StandInPlugLan lan;

    /** A callback done at its first answer: these calls give no onFinish. */
    @Before
    public void startLan() throws IOException {
        // The responder answers for the base test's plug under the major domain id that AC was set
        // up with.
        lan = new StandInPlugLan(plug, AC.majorDomainId);
        lan.start();
        wifi(true);
    }

    @After
    public void stopLan() {
        lan.stop();
        ACConstant.deviceFinds.clear(); // the next test's plug has the same id
    }

    /** The active network as ACUtils.isWifiConnected reads it (Robolectric's own is mobile). */
    private static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) AC.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null clears the active network entirely, which reads as no connection at all
        // rather than as mobile.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static Got<List<ACDeviceFind>> find() {
        Got<List<ACDeviceFind>> found = new Got<List<ACDeviceFind>>();
        // The value 500 is the discovery wait passed to findLocalDevice, and the caller decides
        // whether to read the value or the error.
        AC.findLocalDevice(500, found);
        return found;
    }

    private static Got<ACDeviceMsg> send(int code, byte[] content, int timeout) {
        Got<ACDeviceMsg> reply = new Got<ACDeviceMsg>();
        // The physical id is the base test's plug with an empty second argument. The tests pass
        // 1000 as the timeout when a reply is expected and 300 when they expect a failure.
        AC.bindMgr().sendToDeviceWithOption(PLUG_ID, "", new ACDeviceMsg(code, content), timeout, reply);
        return reply;
    }

    @Test
    public void findsThePlugAndSwitchesItOverTheLan() {
        List<ACDeviceFind> found = find().get();
        assertEquals(1, found.size());
        assertEquals(PLUG_ID, found.get(0).getPhysicalDeviceId());
        assertEquals(SUB_DOMAIN_ID, found.get(0).getSubDomainId());
        // assertSame shows that discovery keeps the very list it returned in
        // ACConstant.deviceFinds, not a separate list.
        assertSame(found, ACConstant.deviceFinds);
        assertTrue(AC.bindMgr().isDeviceLocalOnline(PLUG_ID));
        // Two details built from the same find are equal to each other, but a detail never equals
        // the find it came from.
        assertEquals(new ACDeviceFindDetail(found.get(0)), new ACDeviceFindDetail(found.get(0)));
        assertNotEquals(found.get(0), new ACDeviceFindDetail(found.get(0)));

        // not signed in: only the LAN can answer
        CmdGenerator on = new CmdGenerator();
        // This sets port 1 to Open. The reply to this CONTROL frame carries the running status,
        // and its first entry must report the port as on.
        on.addCmd((byte) 1, ControlCmdEnum.Open);
        ACDeviceMsg reply = send(CmdWordDefine.CONTROL, on.toBytes(), 1000).get();
        assertEquals(CmdWordDefine.CONTROL, reply.getCode());
        assertTrue(RunningStatusParser.parse(reply.getContent()).get(0).currentState);
        assertTrue(plug.isOn());
    }

    @Test
    public void idsShorterThanEightCharactersAreDropped() throws IOException {
        lan.stop();
        // The id "plug1" has five characters, so discovery drops it and the found list comes back
        // empty.
        lan = new StandInPlugLan(new StandInPlug("plug1", SUB_DOMAIN, SUB_DOMAIN_ID), AC.majorDomainId);
        lan.start();
        assertTrue(find().get().isEmpty());
    }

    @Test
    public void plugThatDoesNotAnswerAndNoWifi() {
        // The plug is found first and then goes silent, so the send times out. Once the responder
        // is stopped, the same send gives LOCAL_DEVICE_OFFLINE instead.
        find().get();
        plug.online = false;
        assertEquals(ACException.TIMEOUT, send(CmdWordDefine.RUNNING_QUERY, new byte[0], 300).error());
        lan.stop();
        assertEquals(ACException.LOCAL_DEVICE_OFFLINE, send(CmdWordDefine.RUNNING_QUERY, new byte[0], 300).error());

        wifi(false);
        assertEquals(ACException.NO_NETWORK_AVAILABLE, find().error());
        // Without Wi-Fi the plug no longer counts as locally online, even though it was found
        // earlier in this test.
        assertFalse(AC.bindMgr().isDeviceLocalOnline(PLUG_ID));
    }
}
