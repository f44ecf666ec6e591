/*
 * Runs every account call against the cloud of CloudTest in one sequence, where each step relies
 * on the state the previous one left. The phone number signed up first is later logged in again
 * after its password, email and phone have changed, then linked to open ids. Results come back
 * through Got and Done callbacks: get() gives the value and error() the error code, as the asserts
 * use them. A second test checks the refusals for wrong input and for calls made while logged out.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;

import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACOpenIdInfo;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.StandInCloud;

public class ACAccountManagerTest extends CloudTest {

    /**
     * Fetched once per test instance; every call below goes through it.
     */
    private final ACAccountMgr accounts = AC.accountMgr();

    /**
     * Asserts that a call which reports no value ended in success.
     */
    private void done(Done done) {
        assertTrue(done.get());
    }

    @Test
    public void everyAccountCall() throws Exception {
        Got<Boolean> exists = new Got<Boolean>();
        // Checked before sign-up, so the number must not exist yet.
        accounts.checkExist("13900000001", exists);
        assertFalse(exists.get());

        ACUserInfo user = signUp("13900000001", "pw1");
        assertTrue(accounts.isLogin());
        assertEquals(user.getUserId(), accounts.getUserId());
        exists = new Got<Boolean>();
        accounts.checkExist("13900000001", exists);
        assertTrue(exists.get());

        Done done = new Done();
        // The old password must be given; the login below only works with the new one.
        accounts.changePassword("pw1", "pw2", done);
        done(done);
        accounts.logout();
        assertFalse(accounts.isLogin());
        Got<ACUserInfo> login = new Got<ACUserInfo>();
        accounts.login("13900000001", "pw2", login);
        assertEquals(user.getUserId(), login.get().getUserId());

        done = new Done();
        // Sends a code to the phone, then reads back the code the cloud recorded for that number,
        // checks it, and spends it on a password reset; the type passed is 1 for this phone number
        // and 2 below for an email address.
        accounts.sendVerifyCode("13900000001", 1, done);
        done(done);
        String code = cloud.verifyCodeSentTo("13900000001");
        Got<Boolean> valid = new Got<Boolean>();
        accounts.checkVerifyCode("13900000001", code, valid);
        assertTrue(valid.get());
        Got<ACUserInfo> reset = new Got<ACUserInfo>();
        accounts.resetPassword("13900000001", "pw3", code, reset);
        // Only the outcome matters here; the returned user is not checked.
        reset.get();

        done = new Done();
        accounts.sendVerifyCode("a@b.c", 2, done);
        done(done);
        done = new Done();
        accounts.changeEmail("a@b.c", "pw3", cloud.verifyCodeSentTo("a@b.c"), done);
        done(done);
        done = new Done();
        accounts.sendVerifyCode("13900000002", 1, done);
        done(done);
        done = new Done();
        accounts.changePhone("13900000002", "pw3", cloud.verifyCodeSentTo("13900000002"), done);
        done(done);
        // Logging in with the new email and pw3, then reading back the new phone, shows that the
        // reset, the email change and the phone change all reached the same account.
        login = new Got<ACUserInfo>();
        accounts.login("a@b.c", "pw3", login);
        assertEquals("13900000002", login.get().getPhone());

        ACObject profile = new ACObject();
        profile.put("city", "Lyon");
        done = new Done();
        accounts.setUserProfile(profile, done);
        done(done);
        Got<ACObject> readProfile = new Got<ACObject>();
        accounts.getUserProfile(readProfile);
        assertEquals("Lyon", readProfile.get().getString("city"));
        done = new Done();
        accounts.changeNickName("Ann", done);
        done(done);
        Got<List<ACObject>> profiles = new Got<List<ACObject>>();
        accounts.getPublicProfiles(Arrays.asList(user.getUserId()), profiles);
        assertEquals("Ann", profiles.get().get(0).getString("nickName"));
        Got<String> avatar = new Got<String>();
        accounts.setAvatar(new byte[]{1, 2, 3}, avatar);
        // This overload returns the avatar URL, which ends with the user id; the overload below
        // only reports completion.
        assertTrue(avatar.get().endsWith("/avatar/" + user.getUserId()));
        done = new Done();
        accounts.setAvatar(new byte[]{4}, done);
        done(done);

        // The token from the last login is compared with the one stored under ac_private_token
        // after the refresh, and a profile read after the refresh must still succeed.
        String token = login.value.getToken();
        accounts.updateAccessToken();
        Got<ACObject> afterRefresh = new Got<ACObject>();
        accounts.getUserProfile(afterRefresh);
        assertNotNull(afterRefresh.get());
        assertNotEquals(token, com.bradalin.utils.PreferencesUtils.getString(AC.context, "ac_private_token", ""));

        done = new Done();
        accounts.bindWithOpenId(ACThirdPlatform.WEIXIN, "wx-1", "at", done);
        done(done);
        Got<List<ACOpenIdInfo>> openIds = new Got<List<ACOpenIdInfo>>();
        accounts.listAllOpenIds(openIds);
        assertEquals(ACThirdPlatform.WEIXIN, openIds.get().get(0).getThirdPlatform());
        // After logout, the bound WEIXIN open id alone logs back into the same user.
        accounts.logout();
        Got<ACUserInfo> byOpenId = new Got<ACUserInfo>();
        accounts.loginWithOpenId(ACThirdPlatform.WEIXIN, "wx-1", "at", byOpenId);
        assertEquals(user.getUserId(), byOpenId.get().getUserId());

        Got<ACUserInfo> fresh = new Got<ACUserInfo>();
        // An open id bound to nobody creates a new user; bindWithAccount then gives that user a
        // phone and a password, and logging in with them returns the same new user.
        accounts.loginWithOpenId(ACThirdPlatform.QQ, "qq-9", "at", fresh);
        assertNotEquals(user.getUserId(), fresh.get().getUserId());
        done = new Done();
        accounts.sendVerifyCode("13900000003", 1, done);
        done(done);
        done = new Done();
        accounts.bindWithAccount("phone", "13900000003", "pw9", cloud.verifyCodeSentTo("13900000003"), "at", done);
        done(done);
        login = new Got<ACUserInfo>();
        accounts.login("13900000003", "pw9", login);
        assertEquals(fresh.value.getUserId(), login.get().getUserId());
    }

    /**
     * Error codes arrive through the callback, except for updateAccessToken, which throws when
     * nobody is logged in.
     */
    @Test
    public void refusals() {
        signUp("13900000004", "pw");
        Got<ACUserInfo> wrong = new Got<ACUserInfo>();
        accounts.login("13900000004", "nope", wrong);
        assertEquals(StandInCloud.ERR_PASSWORD, wrong.error());
        Got<ACUserInfo> badCode = new Got<ACUserInfo>();
        // A code that was never sent to this number is refused.
        accounts.register("phone", "13900000005", "pw", "000000x", "test", badCode);
        assertEquals(StandInCloud.ERR_VERIFY_CODE, badCode.error());
        Got<ACUserInfo> empty = new Got<ACUserInfo>();
        // An empty account is rejected as invalid parameters, not as a wrong password.
        accounts.login("", "pw", empty);
        assertEquals(ACException.INVALID_PARAMETERS, empty.error());

        accounts.logout();
        Got<ACObject> profile = new Got<ACObject>();
        accounts.getUserProfile(profile);
        assertEquals(ACException.NO_LOGIN, profile.error());
        try {
            accounts.updateAccessToken();
            fail("refreshed without login");
        } catch (ACException e) {
            assertEquals(ACException.NO_LOGIN, e.getErrorCode());
        }
    }
}
