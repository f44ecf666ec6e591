package com.bradalin.cloudservice;

import static org.junit.Assert.*;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInCloud;
import standin.StandInPlug;

/**
 * Starts the stand-in cloud with one plug on this machine and AC on it, as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {
    protected static final String PLUG_ID = "plug0000000001";
    protected static final long SUB_DOMAIN_ID = 5237;
    protected static final String SUB_DOMAIN = "wifiplug2017030101";
    protected StandInCloud cloud;
    protected StandInPlug plug;

    @Before
    public void startCloud() throws Exception {
        // The port must match the router address set a few lines below.
        cloud = new StandInCloud(19090);
        plug = new StandInPlug(PLUG_ID, SUB_DOMAIN, SUB_DOMAIN_ID);
        cloud.addPlug(plug);
        cloud.start();
        // Both addresses are set before AC.init, so the SDK starts against the cloud on this
        // machine.
        ACConfiguration.setRouterAddr("http://127.0.0.1:19090");
        ACConfiguration.setBroadcastAddress("127.0.0.1");
        AC.sSocketManager.disconnect(); // the socket an earlier test left, so AC.init connects anew
        AC.init(RuntimeEnvironment.getApplication(), "domain", 5233L);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Waits for the code to be sent so the cloud can give it back, then returns the registered
     * user or fails with the error code.
     */
    protected ACUserInfo signUp(String account, String password) {
        Done sent = new Done();
        AC.accountMgr().sendVerifyCode(account, 1, sent);
        sent.get();
        Got<ACUserInfo> user = new Got<ACUserInfo>();
        AC.accountMgr().register("phone", account, password, cloud.verifyCodeSentTo(account), "test", user);
        return user.get();
    }

    /** Idles the main looper, where answers and pushed frames are delivered, until the condition holds. */
    static void until(BooleanSupplier condition) {
        // After 10 s the loop stops and the final assert fails with "no answer" rather than
        // hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Answers posted to the main looper run only when the test thread idles it, so without
            // this the condition never turns true.
            ShadowLooper.idleMainLooper();
            try {
                // The short pause lets the network threads make progress between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more so a condition met on the last pass still passes.
        assertTrue("no answer", condition.getAsBoolean());
    }

    /**
     * A payload callback whose success or error a test waits for (not onFinish: some managers call
     * it early or never).
     */
    public static class Got<T> extends PayloadCallback<T> {
        /**
         * volatile, and set after value and exception, so a thread that sees finished true also
         * sees the result.
         */
        volatile boolean finished;
        T value;
        ACException exception;

        @Override
        public void success(T payload) {
            value = payload;
            finished = true;
        }

        @Override
        public void error(ACException e) {
            exception = e;
            finished = true;
        }

        public T get() {
            until(() -> finished);
            if (exception != null) {
                throw new AssertionError(exception.getErrorCode() + " " + exception.getMessage());
            }
            return value;
        }

        public int error() {
            until(() -> finished);
            assertNotNull("expected an error", exception);
            return exception.getErrorCode();
        }
    }

    /** A void callback whose result a test waits for. */
    public static class Done extends VoidCallback {
        /**
         * Void results reuse Got's wait and error handling.
         */
        final Got<Boolean> got = new Got<Boolean>();

        @Override
        public void success() {
            got.success(true);
        }

        @Override
        public void error(ACException e) {
            got.error(e);
        }

        public boolean get() {
            return got.get();
        }

        public int error() {
            return got.error();
        }
    }
}
