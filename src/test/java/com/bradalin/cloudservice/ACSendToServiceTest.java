/*
 * Checks that AC.sendToService refuses requests locally. Without a stored user id, or with a user
 * id of 0, it reports NO_LOGIN. With a user id set, an empty name, version 0 or a null request
 * each give INVALID_PARAMETERS. The callback fails the test if a reply comes back, and its error
 * handler stores the code. The send helper reads that code straight after the call, so it relies
 * on the callback having run before sendToService returns.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ACSendToServiceTest {

    /**
     * The field is boxed, so a callback that never ran leaves it null and send fails when it
     * unboxes the value.
     */
    private Integer code;

    private final PayloadCallback<ACMsg> callback = new PayloadCallback<ACMsg>() {
        @Override
        public void success(ACMsg payload) {
            fail("must not be sent");
        }

        @Override
        public void error(ACException e) {
            code = e.getErrorCode();
        }
    };

    @Before
    public void setUp() {
        // AC.init searches the LAN when Wi-Fi is up: keep it on loopback
        ACConfiguration.setBroadcastAddress("127.0.0.1");
        // Each test gets a fresh init with no cloud started, which these local refusals do not
        // need.
        AC.init(RuntimeEnvironment.getApplication(), "domain", 1L);
    }

    private int send(String name, int version, ACMsg req) {
        code = null;
        AC.sendToService("sub", name, version, req, callback);
        return code;
    }

    @Test
    public void refusedWithoutLogin() {
        assertEquals(ACException.NO_LOGIN, send("query", 1, new ACMsg()));
        // A stored user id of 0 still counts as not logged in.
        PreferencesUtils.putLong(AC.context, "ablecloud_private_userId", 0);
        assertEquals(ACException.NO_LOGIN, send("query", 1, new ACMsg()));
    }

    @Test
    public void refusedWithInvalidParameters() {
        // A non-zero user id passes the login check, so the parameter checks below are the ones
        // reached.
        PreferencesUtils.putLong(AC.context, "ablecloud_private_userId", 5);
        assertEquals(ACException.INVALID_PARAMETERS, send("", 1, new ACMsg()));
        assertEquals(ACException.INVALID_PARAMETERS, send("query", 0, new ACMsg()));
        assertEquals(ACException.INVALID_PARAMETERS, send("query", 1, null));
    }
}
