/*
 * Checks that the notification manager drives the push agent. init enables the agent and yields a
 * non-empty device token, and disableNotification turns it off. addAlias turns it back on and
 * registers the signed-up user id as an alias, compared as its decimal string, and removeAlias
 * drops that alias again. The message and click handlers set through the manager must be the very
 * objects the agent returns.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;

import com.bradalin.service.ACNotificationMgr;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.UmengNotificationClickHandler;

import org.junit.Test;

public class ACNotificationManagerTest extends CloudTest {

    @Test
    public void aliasesHandlersAndToken() {
        long user = signUp("13700000051", "pw").getUserId();
        ACNotificationMgr notifications = AC.notificationMgr();
        PushAgent agent = PushAgent.getInstance(AC.context);
        notifications.init();
        assertTrue(agent.isEnabled());
        assertFalse(notifications.getDeviceToken().isEmpty());
        notifications.disableNotification();
        assertFalse(agent.isEnabled());

        Done added = new Done();
        notifications.addAlias(user, added);
        assertTrue(added.get());
        assertTrue(agent.isEnabled());
        assertTrue(agent.getAliases().contains(String.valueOf(user)));
        Done removed = new Done();
        notifications.removeAlias(user, removed);
        assertTrue(removed.get());
        assertFalse(agent.getAliases().contains(String.valueOf(user)));

        // An anonymous subclass gives a distinct handler object, which assertSame can then match
        // against what the agent holds.
        UHandler messages = new UHandler() {
        };
        UmengNotificationClickHandler clicks = new UmengNotificationClickHandler();
        notifications.setMessageHandler(messages);
        notifications.setNotificationClickHandler(clicks);
        assertSame(messages, agent.getMessageHandler());
        assertSame(clicks, agent.getNotificationClickHandler());
    }
}
