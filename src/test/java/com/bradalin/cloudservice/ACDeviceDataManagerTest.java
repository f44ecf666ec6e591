/*
 * Tests the data manager for a plug bound by a signed-up user. It covers current and history
 * properties fetched by call, and properties and online status pushed over the socket. It also
 * covers how the socket logs in after a token refresh, stays down when disconnected after a drop,
 * and refuses fetches while logged out or for unknown ids. until waits for a condition on the
 * lists that the listeners fill.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;

import com.bradalin.service.ACDeviceDataMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.QueryOption;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.java_websocket.WebSocket;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInCloud;

public class ACDeviceDataManagerTest extends CloudTest {

    private final ACDeviceDataMgr data = AC.deviceDataMgr();

    /**
     * Clears every subscription and closes the socket so the next test starts with no leftover
     * listener or connection.
     */
    @After
    public void disconnect() {
        data.unSubscribeAllProperty();
        data.unSubscribeAllOnlineStatus();
        AC.sSocketManager.disconnect();
    }

    /**
     * Returns the cloud device id of the bound plug, which the data calls take in place of
     * PLUG_ID.
     */
    private long bindPlug(String account) {
        signUp(account, "pw");
        Got<ACUserDevice> bound = new Got<ACUserDevice>();
        AC.bindMgr().bindDevice(SUB_DOMAIN, PLUG_ID, "Desk", bound);
        return bound.get().getDeviceId();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void currentAndHistoryProperty() {
        long id = bindPlug("13700000011");
        // Readings are set first, then the plug is switched on and off, so the current property is
        // off with voltage 2200 and the history holds the two changes, oldest first.
        plug.setReadings(2200, 150, 330);
        plug.press(true);
        plug.press(false);
        Got<String> current = new Got<String>();
        data.fetchCurrentProperty(SUB_DOMAIN, id, current);
        assertFalse(json(current.get()).get("currentState").getAsBoolean());
        assertEquals(2200, json(current.get()).get("voltage").getAsInt());
        Got<List<String>> history = new Got<List<String>>();
        data.fetchHistoryProperty(SUB_DOMAIN, id, new QueryOption(), history);
        assertEquals(2, history.get().size());
        assertTrue(json(history.get().get(0)).get("currentState").getAsBoolean());
        assertFalse(json(history.get().get(1)).get("currentState").getAsBoolean());
    }

    @Test
    public void propertyAndOnlineStatusSubscriptions() {
        long id = bindPlug("13700000012");
        List<String> properties = new ArrayList<String>();
        List<Boolean> statuses = new ArrayList<Boolean>();
        // Listeners receive every push; as the final list shows, subscribing to online status adds
        // a first true entry.
        data.registerPropertyReceiver((subDomain, deviceId, property) -> properties.add(property));
        data.registerOnlineStatusListener((subDomain, deviceId, online) -> statuses.add(online));
        // sent once the socket has logged in, so not answered; the gateway first pushes the state now
        data.subscribeProperty(SUB_DOMAIN, id, null);
        until(() -> properties.size() == 1);
        plug.press(true);
        until(() -> properties.size() == 2);
        assertTrue(json(properties.get(1)).get("currentState").getAsBoolean());

        Done subscribed = new Done();
        data.subscribeOnlineStatus(SUB_DOMAIN, id, subscribed);
        assertTrue(subscribed.get());
        // The gateway pushes this change without the plug being touched; after properties are
        // unsubscribed, the press below must add no property, while online status still arrives.
        cloud.gateway.setOnline(plug, false);
        until(() -> statuses.size() == 2);
        Done unsubscribed = new Done();
        data.unSubscribeProperty(SUB_DOMAIN, id, unsubscribed);
        assertTrue(unsubscribed.get());
        plug.press(false);
        cloud.gateway.setOnline(plug, true);
        until(() -> statuses.size() == 3);
        assertEquals(Arrays.asList(true, false, true), statuses);
        assertEquals(2, properties.size());

        Done unknown = new Done();
        // An id that belongs to no bound device is refused with ERR_NOT_FOUND.
        data.subscribeOnlineStatus(SUB_DOMAIN, id + 1000, unknown);
        assertEquals(StandInCloud.ERR_NOT_FOUND, unknown.error());
    }

    @Test
    public void socketLogsInAfterTheTokenRefreshAndStaysDownWhenDisconnectedAfterADrop() throws Exception {
        long id = bindPlug("13700000014");
        // With the socket down and the tokens expired, the subscription below must refresh the
        // token before the socket can log in; the first pushed state shows that it did.
        AC.sSocketManager.disconnect();
        cloud.expireTokens();
        List<String> properties = new ArrayList<String>();
        data.registerPropertyReceiver((subDomain, deviceId, property) -> properties.add(property));
        data.subscribeProperty(SUB_DOMAIN, id, null);
        until(() -> properties.size() == 1);

        // Closing the gateway side drops the connection, and the loop below waits up to five
        // seconds for the client to notice.
        for (WebSocket conn : cloud.gateway.connections()) {
            conn.close();
        }
        for (long end = System.currentTimeMillis() + 5000; AC.sSocketManager.isConnected() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5); // the main looper, where the retry waits, is not run
        }
        // Disconnecting while the retry is pending must cancel it, so running the looper and
        // waiting 500 ms leaves the socket down.
        AC.sSocketManager.disconnect();
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        assertFalse(AC.sSocketManager.isConnected());
    }

    @Test
    public void noLoginAndUnknownDevice() {
        // Both fetches report NO_LOGIN before anyone signs up.
        Got<String> current = new Got<String>();
        data.fetchCurrentProperty(SUB_DOMAIN, 1, current);
        assertEquals(ACException.NO_LOGIN, current.error());
        Got<List<String>> history = new Got<List<String>>();
        data.fetchHistoryProperty(SUB_DOMAIN, 1, new QueryOption(), history);
        assertEquals(ACException.NO_LOGIN, history.error());

        long id = bindPlug("13700000013");
        Got<String> unknown = new Got<String>();
        data.fetchCurrentProperty(SUB_DOMAIN, id + 1000, unknown);
        assertEquals(StandInCloud.ERR_NOT_FOUND, unknown.error());
    }
}
