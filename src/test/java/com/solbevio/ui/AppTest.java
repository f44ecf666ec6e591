package com.solbevio.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.solbevio.configuration.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInCloud;
import standin.StandInPlug;

/**
 * The app from its launcher, under Robolectric, with the stand-in cloud and plug on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = AppTest.LoopbackApplication.class)
public abstract class AppTest {
    protected static final String PLUG_ID = "plug0000000001";
    protected StandInCloud cloud;
    protected StandInPlug plug;

    /**
     * The app's Application; LAN discovery (AC.init) broadcasts on this machine only. Robolectric
     * makes the Application before the test's own code runs, so the setting is made here.
     */
    public static class LoopbackApplication extends WifiPlugApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate so discovery already uses it.
            ACConfiguration.setBroadcastAddress("127.0.0.1");
            super.onCreate();
        }
    }

    @Before
    public void startCloud() throws Exception {
        cloud = new StandInCloud(19090);
        // Built from the same Config values that bind() passes, so the cloud finds the plug under
        // them.
        plug = new StandInPlug(PLUG_ID, Config.DEFAULTSUBDOMAIN, Config.SOCKER_METERING);
        cloud.addPlug(plug);
        cloud.start();
    }

    @After
    public void stopCloud() {
        AC.pushMgr().disconnect(); // a screen's push connection, to this test's cloud only
        cloud.stop();
    }

    /**
     * Runs the main looper until done answers true (requests answer on other threads), 10 s at most.
     */
    protected static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The deadline is checked before each idle, and an exception from done fails the test at
        // once.
        while (!done.call()) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /**
     * How many runs of the Runnable in owner's field are queued on the main looper.
     */
    protected static int queued(Object owner, String field) throws Exception {
        // The Runnable is matched by identity against each queued message's callback.
        Field runnable = owner.getClass().getDeclaredField(field);
        runnable.setAccessible(true);
        // Pending messages form a private linked list starting at mMessages and chained through
        // each Message's next.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // The queue's own lock keeps posts from other threads from changing the list during the
        // walk.
        synchronized (queue) {
            for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                if (m.getCallback() == runnable.get(owner)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Registers and logs in an account straight through the SDK (the login screen is A1's).
     */
    protected void signUp(final String account, String password) throws Exception {
        // A one-element array lets the callback report back; it ends up holding either the payload
        // or the ACException.
        final Object[] result = new Object[1];
        AC.accountMgr().sendVerifyCode(account, 1, new VoidCallback() {
            @Override
            public void success() {
            }

            @Override
            public void error(ACException e) {
                throw new AssertionError(e.getMessage());
            }
        });
        // The wait is on the cloud's record because the callback's success does nothing.
        waitUntil(() -> cloud.verifyCodeSentTo(account) != null);
        AC.accountMgr().register("phone", account, password, cloud.verifyCodeSentTo(account), "test", answer(result));
        // A null payload on success would leave result empty, and the wait would then time out.
        waitUntil(() -> result[0] != null);
        // Success is judged by the login state, since result may hold an exception.
        assertTrue("sign-up failed: " + result[0], AC.accountMgr().isLogin());
    }

    /**
     * Binds a stand-in plug to the logged-in account under the given name.
     */
    protected void bind(String physicalDeviceId, String name) throws Exception {
        final Object[] result = new Object[1];
        AC.bindMgr().bindDevice(Config.DEFAULTSUBDOMAIN, physicalDeviceId, name, answer(result));
        waitUntil(() -> result[0] != null);
        // Only the absence of an ACException is checked; the payload is not inspected.
        assertFalse("bind failed: " + result[0], result[0] instanceof ACException);
    }

    private static <T> PayloadCallback<T> answer(final Object[] result) {
        return new PayloadCallback<T>() {
            @Override
            public void success(T payload) {
                result[0] = payload;
            }

            @Override
            public void error(ACException e) {
                result[0] = e;
            }
        };
    }
}
