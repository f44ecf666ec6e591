/*
 * Tests the push manager against the plug's pushes. Each test connects, watches a table keyed by
 * the plug's physical id, and collects the pushed switch states. push is an instance field, and
 * the After method disconnects it after each test. The first test interleaves unwatch, watch and
 * unwatchAll with presses so that only watched presses are pushed, giving exactly true then false.
 * After disconnect, watch fails with CONNECTED_FIRST. The other tests cover reconnecting after a
 * disconnect during connect and expired tokens, a malformed frame being dropped, NO_LOGIN, and an
 * unknown plug.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;

import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPushMgr;
import com.bradalin.service.ACPushReceive;
import com.bradalin.service.ACPushTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInCloud;
import standin.StandInGateway;

public class ACPushManagerTest extends CloudTest {

    private final ACPushMgr push = AC.pushMgr();

    @After
    public void disconnect() {
        push.disconnect();
    }

    private static ACPushTable plugTable(String physicalDeviceId) {
        ACObject key = new ACObject();
        key.put("physicalDeviceId", physicalDeviceId);
        // Every table in these tests is built with the plug class from the gateway, the physical
        // id as its only key field, and 1 as the third argument.
        return new ACPushTable(StandInGateway.PLUG_CLASS, key, 1);
    }

    private void watch(ACPushTable table) {
        Done watched = new Done();
        push.watch(table, watched);
        assertTrue(watched.get());
    }

    private void unwatch(ACPushTable table) {
        Done unwatched = new Done();
        push.unwatch(table, unwatched);
        assertTrue(unwatched.get());
    }

    @Test
    public void watchTheSwitchOfThePlug() {
        signUp("13700000021", "pw");
        Done connected = new Done();
        push.connect(connected);
        assertTrue(connected.get());
        List<Boolean> states = new ArrayList<Boolean>();
        push.onReceive(new PayloadCallback<ACPushReceive>() {
            @Override
            public void success(ACPushReceive receive) {
                states.add(receive.getPayload().getBoolean("currentState"));
            }

            @Override
            public void error(ACException e) {
            }
        });
        ACPushTable table = plugTable(PLUG_ID);
        watch(table);
        plug.press(true);
        // until waits for the push, because it arrives asynchronously some time after the press.
        until(() -> states.size() == 1);

        // each switch below, unwatched, would be pushed before the next reply
        unwatch(table);
        plug.press(false);
        watch(table);
        // unwatchAll removes the table, and the unwatch after it must still succeed for a table
        // that is no longer watched.
        push.unwatchAll();
        unwatch(table);
        plug.press(true);
        watch(table);
        plug.press(false);
        // The test waits for at least two states and then compares the exact list. A third state,
        // such as one from the press made while unwatched, would fail the equality.
        until(() -> states.size() >= 2);
        assertEquals(Arrays.asList(true, false), states);

        push.disconnect();
        Done disconnected = new Done();
        push.watch(table, disconnected);
        assertEquals(ACException.CONNECTED_FIRST, disconnected.error());
    }

    @Test
    public void connectAgainAfterADisconnectMidConnectAndATokenRefresh() {
        signUp("13700000023", "pw");
        // This connect is not waited for before the disconnect, so the disconnect arrives while
        // the connection is still being made.
        push.connect(new Done());
        push.disconnect();
        cloud.expireTokens();
        Done connected = new Done();
        push.connect(connected);
        assertTrue(connected.get());
        ((ACPushManager) push).client.onMessage("not a frame");
        ShadowLooper.idleMainLooper(); // dropped, not thrown
        // A watch still succeeds after the bad frame, which shows the connection survived it.
        watch(plugTable(PLUG_ID));
    }

    @Test
    public void noLoginAndUnknownPlug() {
        Done noLogin = new Done();
        push.connect(noLogin);
        assertEquals(ACException.NO_LOGIN, noLogin.error());

        signUp("13700000022", "pw");
        Done connected = new Done();
        push.connect(connected);
        assertTrue(connected.get());
        Done unknown = new Done();
        // The error for an unknown physical id is the cloud's own code rather than an ACException
        // constant.
        push.watch(plugTable("plug-unknown"), unknown);
        assertEquals(StandInCloud.ERR_NOT_FOUND, unknown.error());
    }
}
