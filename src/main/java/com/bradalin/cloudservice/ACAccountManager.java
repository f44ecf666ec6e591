/*
 * Implements the account API by turning each call into one ACMsg request and mapping the reply
 * fields onto a callback. Most request methods check their arguments first and report
 * INVALID_PARAMETERS without sending. Calls that need login go through signedReq, which stops them
 * when no user id is stored. Replies that name a user pass through sendUserReq and saveTokens,
 * which write the preferences that isLogin and getUserId read back, and logout resets them.
 * updateAccessToken is the only blocking call and runs under the instance lock.
 */
package com.bradalin.cloudservice;

import android.text.TextUtils;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACContext;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACOpenIdInfo;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Client for the "zc-account" service (version 1). Requests (parameters -> reply fields):
 * <pre>
 * unsigned (no login needed):
 *   checkExist         account                                         -> exist (boolean)
 *   sendVerifyCode     account, template                               -> -
 *   checkVerifyCode    account, verifyCode                             -> valid (boolean)
 *   register           accountType, account, password, verifyCode, channel -> USER
 *   login              account, password                               -> USER
 *   resetPassword      account, password, verifyCode                   -> USER
 *   loginWithOpenId    provider, openId, accessToken                   -> USER
 *   updateAccessToken  refreshToken (user id in the X-Zc-User-Id header) -> token, refreshToken,
 *                      tokenExpire, refreshTokenExpire
 * signed (login needed):
 *   changePassword     oldPassword, newPassword                        -> -
 *   changeEmail        email, password, verifyCode                     -> -
 *   changePhone        phone, password, verifyCode                     -> -
 *   getUserProfile     -                                               -> profile (object)
 *   getPublicProfiles  userIds (list of long)                          -> profiles (list of object)
 *   setUserProfile     profile (object)                                -> -
 *   changeNickName     nickName                                        -> -
 *   setAvatar          body: image bytes (application/octet-stream)    -> url
 *   bindWithAccount    accountType, account, password, verifyCode, accessToken -> -
 *   bindWithOpenId     provider, openId, accessToken                   -> -
 *   listAllOpenIds     -                                               -> openIds (list of {provider, openId})
 * USER = userId, nickName, phone, email, token, refreshToken, tokenExpire, refreshTokenExpire
 * (expiry times in epoch milliseconds); provider = ACThirdPlatform name.
 * </pre>
 * Every reply carrying USER stores the user id, tokens and expiry times in the preferences that
 * ACServiceClient, ACHelper, ACPushManager and ACSocketManager read; logout clears them.
 */
public class ACAccountManager extends ACBaseManager implements ACAccountMgr {
    private static final String SERVICE = "zc-account";
    /**
     * Stored values are found only by these exact key strings, so changing one would make a user
     * who logged in earlier look logged out.
     */
    private static final String USER_ID = "ablecloud_private_userId";
    private static final String TOKEN = "ac_private_token";
    private static final String REFRESH_TOKEN = "ac_private_refresh_token";
    private static final String TOKEN_EXPIRE = "ablecloud_private_token_expire";
    private static final String REFRESH_TOKEN_EXPIRE = "ablecloud_private_fefresh_token_expire";

    public ACAccountManager() {
        // Version 1 becomes the v1 path segment, and false means these requests need no
        // sub-domain.
        super(SERVICE, 1, false);
    }

    @Override
    public void checkExist(String account, final PayloadCallback<Boolean> callback) {
        // TextUtils.isEmpty catches both null and "", so a blank account never leaves the device.
        if (TextUtils.isEmpty(account)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // Unsigned, because checking whether an account exists happens before anyone is logged in.
        ACMsg req = unsignedReq("checkExist");
        req.put("account", account);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Only the exist flag of the reply is handed on.
                callback.success(resp.getBoolean("exist"));
            }
        });
    }

    @Override
    public void sendVerifyCode(String account, int template, VoidCallback callback) {
        // Only the account is checked; template is sent as given, including 0.
        if (TextUtils.isEmpty(account)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = unsignedReq("sendVerifyCode");
        req.put("account", account);
        req.put("template", template);
        sendReq(req, callback);
    }

    @Override
    public void checkVerifyCode(String account, String verifyCode, final PayloadCallback<Boolean> callback) {
        // Both the account and the code are required, since the service checks one against the
        // other.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(verifyCode)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = unsignedReq("checkVerifyCode");
        req.put("account", account);
        req.put("verifyCode", verifyCode);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success(resp.getBoolean("valid"));
            }
        });
    }

    @Override
    public void register(String accountType, String account, String password, String verifyCode, String channel, PayloadCallback<ACUserInfo> callback) {
        // Only account, password and verifyCode are checked; accountType and channel are sent as
        // given and may be null.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(verifyCode)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = unsignedReq("register");
        req.put("accountType", accountType);
        req.put("account", account);
        req.put("password", password);
        req.put("verifyCode", verifyCode);
        req.put("channel", channel);
        // On success the new user becomes the logged-in one, because sendUserReq stores the id and
        // tokens before the callback runs.
        sendUserReq(req, callback);
    }

    @Override
    public void login(String account, String password, PayloadCallback<ACUserInfo> callback) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = unsignedReq("login");
        req.put("account", account);
        req.put("password", password);
        // Any session already stored is overwritten by the user in the reply, even if it is a
        // different user.
        sendUserReq(req, callback);
    }

    @Override
    public void resetPassword(String account, String password, String verifyCode, PayloadCallback<ACUserInfo> callback) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(verifyCode)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = unsignedReq("resetPassword");
        req.put("account", account);
        req.put("password", password);
        req.put("verifyCode", verifyCode);
        // The reply names a user, so a successful reset also leaves that user logged in with fresh
        // tokens.
        sendUserReq(req, callback);
    }

    @Override
    public void changePassword(String oldPassword, String newPassword, VoidCallback callback) {
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = signedReq("changePassword", callback);
        // signedReq has already reported NO_LOGIN, so this check only stops the send.
        if (req == null) {
            return;
        }
        req.put("oldPassword", oldPassword);
        req.put("newPassword", newPassword);
        sendReq(req, callback);
    }

    @Override
    public void changeEmail(String email, String oldPassword, String verifyCode, VoidCallback callback) {
        changeAccount("changeEmail", "email", email, oldPassword, verifyCode, callback);
    }

    @Override
    public void changePhone(String phone, String oldPassword, String verifyCode, VoidCallback callback) {
        changeAccount("changePhone", "phone", phone, oldPassword, verifyCode, callback);
    }

    /**
     * Shared by changeEmail and changePhone. name is the request name and key is the field that
     * carries the new value; for example, changePhone sends phone=value together with password and
     * verifyCode.
     */
    private void changeAccount(String name, String key, String value, String password, String verifyCode, VoidCallback callback) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(password) || TextUtils.isEmpty(verifyCode)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = signedReq(name, callback);
        if (req == null) {
            return;
        }
        req.put(key, value);
        req.put("password", password);
        req.put("verifyCode", verifyCode);
        sendReq(req, callback);
    }

    @Override
    public void getUserProfile(final PayloadCallback<ACObject> callback) {
        // Takes no arguments, so only the login check can fail before sending.
        ACMsg req = signedReq("getUserProfile", callback);
        if (req == null) {
            return;
        }
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success(resp.getACObject("profile"));
            }
        });
    }

    @Override
    public void getPublicProfiles(List<Long> userIds, final PayloadCallback<List<ACObject>> callback) {
        // A null or empty id list is refused instead of being sent.
        if (userIds == null || userIds.isEmpty()) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = signedReq("getPublicProfiles", callback);
        if (req == null) {
            return;
        }
        // The ids go as one list field and are not checked for duplicates or sign.
        req.put("userIds", userIds);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACObject> profiles = (List<ACObject>) resp.get("profiles");
                // A missing profiles field becomes an empty list, so success never receives null.
                callback.success(profiles == null ? new ArrayList<ACObject>() : profiles);
            }
        });
    }

    @Override
    public void setUserProfile(ACObject object, VoidCallback callback) {
        // Only null is refused; the contents of the profile object are not checked.
        if (object == null) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = signedReq("setUserProfile", callback);
        if (req == null) {
            return;
        }
        req.put("profile", object);
        sendReq(req, callback);
    }

    @Override
    public void changeNickName(String nickname, VoidCallback callback) {
        if (TextUtils.isEmpty(nickname)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = signedReq("changeNickName", callback);
        if (req == null) {
            return;
        }
        req.put("nickName", nickname);
        sendReq(req, callback);
    }

    @Override
    public void setAvatar(byte[] bytes, VoidCallback callback) {
        // This overload does not use the url in the reply; success only means the upload was
        // accepted.
        ACMsg req = avatarReq(bytes, callback);
        if (req != null) {
            sendReq(req, callback);
        }
    }

    @Override
    public void setAvatar(final byte[] bytes, final PayloadCallback<String> callback) {
        ACMsg req = avatarReq(bytes, callback);
        if (req == null) {
            return;
        }
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Hands on only the url field of the reply.
                callback.success(resp.getString("url"));
            }
        });
    }

    /**
     * The image goes as the raw body; null (after reporting the error) when it can't be sent.
     */
    private ACMsg avatarReq(byte[] bytes, BaseCallback callback) {
        // The image is checked before login, so a logged-out caller with no bytes gets
        // INVALID_PARAMETERS rather than NO_LOGIN.
        if (bytes == null || bytes.length == 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return null;
        }
        ACMsg req = signedReq("setAvatar", callback);
        if (req != null) {
            // The bytes are the whole request body, typed as octet-stream, instead of named
            // fields.
            req.setPayload(bytes, "application/octet-stream");
        }
        return req;
    }

    @Override
    public void logout() {
        // Only local preferences change and no request is sent. The zero id makes isLogin false,
        // and the blank refresh token makes updateAccessToken refuse with NO_LOGIN.
        PreferencesUtils.putLong(AC.context, USER_ID, 0);
        PreferencesUtils.putString(AC.context, TOKEN, "");
        PreferencesUtils.putString(AC.context, REFRESH_TOKEN, "");
        PreferencesUtils.putLong(AC.context, TOKEN_EXPIRE, 0);
        PreferencesUtils.putLong(AC.context, REFRESH_TOKEN_EXPIRE, 0);
    }

    /**
     * Logged in while a positive user id is stored, as AC.sendToService checks it.
     */
    @Override
    public boolean isLogin() {
        // Both 0, the default when nothing is stored, and any negative id count as logged out.
        return getUserId() > 0;
    }

    @Override
    public long getUserId() {
        // Read from preferences on every call, so a login or logout on another thread shows up at
        // once.
        return PreferencesUtils.getLong(AC.context, USER_ID, 0);
    }

    /**
     * Blocking: call it off the main thread. Several callers (requests, push, socket) may refresh
     * at once, so one refresh runs at a time.
     */
    @Override
    public synchronized void updateAccessToken() throws ACException {
        // Read before the check so that a missing id and a missing refresh token both end in the
        // same NO_LOGIN.
        String refreshToken = PreferencesUtils.getString(AC.context, REFRESH_TOKEN, "");
        if (!isLogin() || TextUtils.isEmpty(refreshToken)) {
            throw new ACException(ACException.NO_LOGIN, "no login");
        }
        // Built by hand rather than through signedReq: the context carries the stored user id, and
        // the refresh token travels as a field.
        ACMsg req = new ACMsg();
        req.setContext(new ACContext(AC.majorDomain, null, getUserId()));
        req.setName("updateAccessToken");
        req.put("refreshToken", refreshToken);
        // postData returns the reply on this thread while the instance lock is held, so other
        // callers wait and then send their own refresh with the newly stored token.
        ACMsg resp = new ACServiceSyncClient(serviceName, serviceVersion, ACConfiguration.getRouterAddr(), req).postData();
        if (resp.isErr()) {
            // Service errors become an ACException with the code, message and description; nothing
            // is stored in that case, so the old tokens stay.
            throw new ACException(resp.getErrCode().intValue(), resp.getErrMsg(), resp.getErrDesc());
        }
        // Only the tokens and their expiry times change; the stored user id stays as it is.
        saveTokens(resp);
    }

    @Override
    public void loginWithOpenId(ACThirdPlatform thirdPlatform, String openId, String accessToken, PayloadCallback<ACUserInfo> callback) {
        // All three values are required, since the service matches the open id against the
        // provider's access token.
        if (thirdPlatform == null || TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = unsignedReq("loginWithOpenId");
        // The provider is sent as the enum constant's name, which listAllOpenIds turns back into a
        // constant with valueOf.
        req.put("provider", thirdPlatform.name());
        req.put("openId", openId);
        req.put("accessToken", accessToken);
        // Like login, a success stores this user's id and tokens, replacing any stored session.
        sendUserReq(req, callback);
    }

    @Override
    public void bindWithAccount(String accountType, String account, String password, String verifyCode, String accessToken, VoidCallback callback) {
        // Only account, password and accessToken are checked; accountType and verifyCode are sent
        // as given.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(accessToken)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // Signed, so the account is bound to the user who is logged in now, and no session is
        // stored from the reply.
        ACMsg req = signedReq("bindWithAccount", callback);
        if (req == null) {
            return;
        }
        req.put("accountType", accountType);
        req.put("account", account);
        req.put("password", password);
        req.put("verifyCode", verifyCode);
        req.put("accessToken", accessToken);
        sendReq(req, callback);
    }

    @Override
    public void bindWithOpenId(ACThirdPlatform thirdPlatform, String openId, String accessToken, VoidCallback callback) {
        if (thirdPlatform == null || TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // Unlike loginWithOpenId, this needs an existing login and leaves the stored session
        // unchanged.
        ACMsg req = signedReq("bindWithOpenId", callback);
        if (req == null) {
            return;
        }
        req.put("provider", thirdPlatform.name());
        req.put("openId", openId);
        req.put("accessToken", accessToken);
        sendReq(req, callback);
    }

    @Override
    public void listAllOpenIds(final PayloadCallback<List<ACOpenIdInfo>> callback) {
        ACMsg req = signedReq("listAllOpenIds", callback);
        if (req == null) {
            return;
        }
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Each entry is an object with provider and openId string fields.
                List<ACObject> objects = (List<ACObject>) resp.get("openIds");
                List<ACOpenIdInfo> infos = new ArrayList<>();
                if (objects != null) {
                    for (ACObject obj : objects) {
                        // valueOf needs the provider string to equal a constant name exactly, case
                        // included.
                        infos.add(new ACOpenIdInfo(ACThirdPlatform.valueOf(obj.getString("provider")), obj.getString("openId")));
                    }
                }
                // With no openIds field, the callback gets an empty list.
                callback.success(infos);
            }
        });
    }

    /**
     * A request without signature, for calls made before login.
     */
    private ACMsg unsignedReq(String name) {
        ACMsg req = new ACMsg();
        // User id 0 and no sub-domain: the request is tied only to the major domain.
        req.setContext(new ACContext(AC.majorDomain, null, 0));
        req.setName(name);
        return req;
    }

    /**
     * A request signed for the stored user; null (after NO_LOGIN to the callback) when logged out.
     */
    private ACMsg signedReq(String name, BaseCallback callback) {
        if (!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return null;
        }
        // A null sub-domain means the request is not bound to one product.
        ACMsg req = ACMsg.getACMsg(null);
        req.setName(name);
        return req;
    }

    /**
     * Sends a request whose reply is a signed-in user: stores it, then hands it on.
     */
    private void sendUserReq(ACMsg req, final PayloadCallback<ACUserInfo> callback) {
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The id is stored first and before success(), so the callback can make signed
                // calls at once. The ACUserInfo is built from the same reply fields.
                PreferencesUtils.putLong(AC.context, USER_ID, resp.getLong("userId"));
                saveTokens(resp);
                callback.success(new ACUserInfo(resp.getLong("userId"), resp.getString("nickName"), resp.getString("phone"),
                        resp.getString("email"), resp.getString("token"), resp.getString("refreshToken")));
            }
        });
    }

    private void saveTokens(ACMsg resp) {
        // Shared by sendUserReq and updateAccessToken, so both paths write the same four fields
        // under the same keys.
        PreferencesUtils.putString(AC.context, TOKEN, resp.getString("token"));
        PreferencesUtils.putString(AC.context, REFRESH_TOKEN, resp.getString("refreshToken"));
        PreferencesUtils.putLong(AC.context, TOKEN_EXPIRE, resp.getLong("tokenExpire"));
        PreferencesUtils.putLong(AC.context, REFRESH_TOKEN_EXPIRE, resp.getLong("refreshTokenExpire"));
    }
}
