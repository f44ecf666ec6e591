/*
 * Sends service requests through AC to the cloud after a sign-up and checks the replies and errors
 * that come back. One test expires the tokens to show three things: a request is retried once with
 * a refreshed token, a streamed body is sent whole on that retry, and a failing refresh ends in
 * the cloud's error. Other tests cover chunked replies and an unknown request name. They also
 * cover a payload of the wrong format, a router path that answers 404 both for requests and for
 * updateAccessToken, and an unreachable port that gives INTERNET_ERROR.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.utils.PreferencesUtils;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import standin.StandInCloud;

public class ACServiceTest extends CloudTest {

    /**
     * Only the request name is set here, because the service name and version are passed to
     * sendToService separately.
     */
    private static ACMsg msg(String name) {
        ACMsg req = new ACMsg();
        req.setName(name);
        return req;
    }

    @Test
    public void signedRequestReachesTheCloudAndItsReplyComesBack() {
        signUp("13800000001", "secret");
        Got<ACMsg> exists = new Got<ACMsg>();
        ACMsg req = msg("checkExist");
        req.put("account", "13800000001");
        AC.sendToService("", "zc-account", 1, req, exists);
        assertTrue(exists.get().getBoolean("exist"));

        // The signed request above finds the signed-up account. The unsigned one asks about an
        // account that was never created, so exist comes back false.
        Got<ACMsg> unsigned = new Got<ACMsg>();
        req = msg("checkExist");
        req.put("account", "13800000009");
        AC.sendToServiceWithoutSign("", "zc-account", 1, req, unsigned);
        assertFalse(unsigned.get().getBoolean("exist"));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRetriedOnce() {
        signUp("13800000002", "secret");
        String token = PreferencesUtils.getString(AC.context, "ac_private_token", "");
        cloud.expireTokens();
        Got<ACMsg> profile = new Got<ACMsg>();
        AC.sendToService("", "zc-account", 1, msg("getUserProfile"), profile);
        assertNotNull(profile.get().getACObject("profile"));
        // The stored access token has changed, which shows the refresh replaced it before the
        // retry succeeded.
        assertNotEquals(token, PreferencesUtils.getString(AC.context, "ac_private_token", ""));

        // a stream body is sent again in full on the retry
        cloud.expireTokens();
        ACMsg avatar = msg("setAvatar");
        avatar.setStreamPayload(new ByteArrayInputStream(new byte[]{1, 2, 3}), 3);
        Got<ACMsg> set = new Got<ACMsg>();
        AC.sendToService("", "zc-account", 1, avatar, set);
        // get only waits for the reply. The real check is on what the cloud stored from the
        // stream.
        set.get();
        assertArrayEquals(new byte[]{1, 2, 3}, cloud.avatarOf("13800000002"));

        // a refresh that fails too ends in the error, without looping
        PreferencesUtils.putString(AC.context, "ac_private_refresh_token", "stale");
        // With a refresh token the cloud does not know, the refresh itself fails once the token
        // expires.
        cloud.expireTokens();
        Got<ACMsg> refused = new Got<ACMsg>();
        AC.sendToService("", "zc-account", 1, msg("getUserProfile"), refused);
        assertEquals(StandInCloud.ERR_TOKEN_EXPIRED, refused.error());
    }

    @Test
    public void chunkedRepliesAreReadToTheirEnd() {
        signUp("13800000004", "secret");
        cloud.chunked = true;
        cloud.expireTokens(); // the token refresh, by ACServiceSyncClient, is read chunked too
        Got<ACMsg> profile = new Got<ACMsg>();
        AC.sendToService("", "zc-account", 1, msg("getUserProfile"), profile);
        assertNotNull(profile.get().getACObject("profile"));
    }

    @Test
    public void errorsOfTheCloudTheConnectionAndThePayload() {
        signUp("13800000003", "secret");
        Got<ACMsg> unknown = new Got<ACMsg>();
        AC.sendToService("", "zc-account", 1, msg("noSuchRequest"), unknown);
        assertEquals(StandInCloud.ERR_UNKNOWN_REQUEST, unknown.error());

        Got<ACMsg> format = new Got<ACMsg>();
        ACMsg req = msg("getUserProfile");
        // A text/plain payload is refused with WRONG_PAYLOAD_FORMAT.
        req.setPayload(new byte[]{1}, "text/plain");
        AC.sendToService("", "zc-account", 1, req, format);
        assertEquals(ACException.WRONG_PAYLOAD_FORMAT, format.error());

        // This router path answers 404, and the HTTP status itself becomes the error code.
        AC.setRouterAddress("http://127.0.0.1:19090/missing");
        Got<ACMsg> http = new Got<ACMsg>();
        AC.sendToService("", "zc-account", 1, msg("getUserProfile"), http);
        assertEquals(404, http.error());
        try {
            // updateAccessToken throws instead of calling back, and the exception carries the same
            // HTTP status as its error code.
            AC.accountMgr().updateAccessToken();
            fail();
        } catch (ACException e) {
            assertEquals(404, e.getErrorCode());
        }

        // The connection to port 1 fails, which is reported as INTERNET_ERROR rather than as an
        // HTTP status.
        AC.setRouterAddress("http://127.0.0.1:1");
        Got<ACMsg> down = new Got<ACMsg>();
        AC.sendToService("", "zc-account", 1, msg("getUserProfile"), down);
        assertEquals(ACException.INTERNET_ERROR, down.error());
    }
}
