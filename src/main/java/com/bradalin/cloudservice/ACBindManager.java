/*
 * Implements device binding and control by building one signed ACMsg per call and passing the
 * reply fields to the callback. req checks login and sets the sub-domain, and deviceReq adds the
 * physical id and sub-domain id for calls about one device. device and list turn reply objects
 * into ACUserDevice values and lists. Argument errors and NO_LOGIN reach the callback before
 * anything is sent. sendToDevice first looks the device up in ACConstant.deviceFinds; on a hit it
 * starts an ACDeviceLocalControl thread whose result arrives on the main looper, and otherwise it
 * sends the request through the service.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceUser;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACSecHead;
import com.bradalin.service.ACUserDevice;
import com.bradalin.utils.Crc16Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Client for the "zc-bind" service (version 1); every request is signed and needs login.
 * Requests (parameters -> reply fields):
 * <pre>
 *   bindDevice              [sub-domain: productId] physicalDeviceId, name   -> DEVICE
 *   bindDeviceWithShareCode shareCode                                        -> DEVICE
 *   bindDeviceWithUser      physicalDeviceId, userId, name                   -> -
 *   listUsers               physicalDeviceId, subDomainId                    -> users (list of USER)
 *   unbindDevice            physicalDeviceId, subDomainId                    -> -
 *   unbindDeviceWithUser    physicalDeviceId, subDomainId, userId            -> -
 *   changeName              physicalDeviceId, subDomainId, name              -> -  (changeDevice too)
 *   resetDeviceToken        physicalDeviceId, subDomainId                    -> -
 *   listDevices             -                                                -> devices (list of DEVICE)
 *   listDevicesWithStatus   -                                                -> devices (list of DEVICE with status)
 *   getDeviceProfile        physicalDeviceId, subDomainId                    -> profile (object)
 *   setDeviceProfile        physicalDeviceId, subDomainId, profile (object)  -> -
 *   changeOwner             physicalDeviceId, subDomainId, ownerId           -> -
 *   isDeviceBound           [sub-domain: productId] physicalDeviceId         -> isBound (boolean)
 *   isDeviceOnline          physicalDeviceId, subDomainId, appId             -> online (boolean)
 *   getShareCode            physicalDeviceId, subDomainId, timeValidity (s)  -> shareCode
 *   sendToDevice            physicalDeviceId, subDomainId, code, content (bytes), timeout (ms)
 *                                                                            -> code, content (bytes)
 * DEVICE = deviceId, physicalDeviceId, name, aesKey, owner, subDomainId, status (1 online, 0 offline)
 * USER   = userId, deviceId, nickName, phone, email, owner (boolean)
 * </pre>
 * sendToDeviceWithOption goes by LAN (ACDeviceLocalControl, unencrypted frame with the message code
 * and content) when the device is in the latest LAN finds, else by the cloud ("sendToDevice").
 */
public class ACBindManager extends ACBaseManager implements ACBindMgr {
    /**
     * Seconds a share code stays valid when no time is given.
     */
    private static final int DEFAULT_SHARE_CODE_VALIDITY = 3600;

    public ACBindManager() {
        // No sub-domain is required by the base class, because only bindDevice and isDeviceBound
        // supply one.
        super("zc-bind", 1, false);
    }

    @Override
    public void bindDevice(String productId, String physicalDeviceId, String deviceName, final PayloadCallback<ACUserDevice> callback) {
        // productId is required because it becomes the request's sub-domain; deviceName is not
        // checked and may be null.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(physicalDeviceId)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = req(productId, "bindDevice", callback);
        if (req == null) {
            return;
        }
        req.put("physicalDeviceId", physicalDeviceId);
        req.put("name", deviceName);
        // The reply itself is the device object, read by device().
        sendDeviceReq(req, callback);
    }

    @Override
    public void bindDeviceWithShareCode(String shareCode, PayloadCallback<ACUserDevice> callback) {
        if (TextUtils.isEmpty(shareCode)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // Only the share code is sent, with no sub-domain, and the reply is read as one device.
        ACMsg req = req(null, "bindDeviceWithShareCode", callback);
        if (req == null) {
            return;
        }
        req.put("shareCode", shareCode);
        sendDeviceReq(req, callback);
    }

    @Override
    public void bindDeviceWithUser(String physicalDeviceId, long userId, String deviceName, VoidCallback callback) {
        // A user id of 0 or below is refused before the login check.
        if (TextUtils.isEmpty(physicalDeviceId) || userId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = req(null, "bindDeviceWithUser", callback);
        if (req == null) {
            return;
        }
        req.put("physicalDeviceId", physicalDeviceId);
        req.put("userId", userId);
        req.put("name", deviceName);
        sendReq(req, callback);
    }

    @Override
    public void listUsers(String physicalDeviceId, long subDomainId, final PayloadCallback<List<ACDeviceUser>> callback) {
        // deviceReq has already reported an empty id or a missing login, so null only stops the
        // send here.
        ACMsg req = deviceReq("listUsers", physicalDeviceId, subDomainId, callback);
        if (req == null) {
            return;
        }
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACDeviceUser> users = new ArrayList<>();
                // list() turns a missing users field into an empty list, so success gets an empty
                // list rather than null.
                for (ACObject obj : list(resp, "users")) {
                    users.add(new ACDeviceUser(obj.getLong("userId"), obj.getLong("deviceId"), obj.getString("nickName"),
                            obj.getString("phone"), obj.getString("email"), obj.getBoolean("owner")));
                }
                callback.success(users);
            }
        });
    }

    @Override
    public void unbindDevice(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        ACMsg req = deviceReq("unbindDevice", physicalDeviceId, subDomainId, callback);
        if (req != null) {
            sendReq(req, callback);
        }
    }

    @Override
    public void unbindDeviceWithUser(String physicalDeviceId, long subDomainId, long userId, VoidCallback callback) {
        ACMsg req = deviceReq("unbindDeviceWithUser", physicalDeviceId, subDomainId, callback);
        if (req != null) {
            // userId is sent without a range check, unlike bindDeviceWithUser.
            req.put("userId", userId);
            sendReq(req, callback);
        }
    }

    @Override
    public void changeDevice(String physicalDeviceId, String deviceName, long subDomainId, VoidCallback callback) {
        // The parameter order differs from changeName, which takes the sub-domain id before the
        // name; the request sent is changeName.
        changeName(physicalDeviceId, subDomainId, deviceName, callback);
    }

    @Override
    public void resetDeviceToken(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        ACMsg req = deviceReq("resetDeviceToken", physicalDeviceId, subDomainId, callback);
        if (req != null) {
            sendReq(req, callback);
        }
    }

    @Override
    public void listDevices(PayloadCallback<List<ACUserDevice>> callback) {
        listDevices("listDevices", callback);
    }

    @Override
    public void listDevicesWithStatus(PayloadCallback<List<ACUserDevice>> callback) {
        listDevices("listDevicesWithStatus", callback);
    }

    /**
     * Shared by both listings; name chooses the request, and every entry of devices goes through
     * device().
     */
    private void listDevices(String name, final PayloadCallback<List<ACUserDevice>> callback) {
        ACMsg req = req(null, name, callback);
        if (req == null) {
            return;
        }
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACUserDevice> devices = new ArrayList<>();
                for (ACObject obj : list(resp, "devices")) {
                    devices.add(device(obj));
                }
                callback.success(devices);
            }
        });
    }

    @Override
    public void getDeviceProfile(String physicalDeviceId, long subDomainId, final PayloadCallback<ACObject> callback) {
        ACMsg req = deviceReq("getDeviceProfile", physicalDeviceId, subDomainId, callback);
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
    public void setDeviceProfile(String physicalDeviceId, long subDomainId, ACObject profile, VoidCallback callback) {
        // Only null is refused; the contents of the profile object are not checked.
        if (profile == null) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = deviceReq("setDeviceProfile", physicalDeviceId, subDomainId, callback);
        if (req != null) {
            req.put("profile", profile);
            sendReq(req, callback);
        }
    }

    @Override
    public void changeName(String physicalDeviceId, long subDomainId, String name, VoidCallback callback) {
        if (TextUtils.isEmpty(name)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = deviceReq("changeName", physicalDeviceId, subDomainId, callback);
        if (req != null) {
            req.put("name", name);
            sendReq(req, callback);
        }
    }

    @Override
    public void changeOwner(String physicalDeviceId, long subDomainId, long ownerId, VoidCallback callback) {
        // An owner id of 0 or below is refused before the device and login checks.
        if (ownerId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = deviceReq("changeOwner", physicalDeviceId, subDomainId, callback);
        if (req != null) {
            req.put("ownerId", ownerId);
            sendReq(req, callback);
        }
    }

    @Override
    public void isDeviceBound(String physicalDeviceId, String productId, final PayloadCallback<Boolean> callback) {
        if (TextUtils.isEmpty(physicalDeviceId) || TextUtils.isEmpty(productId)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // As in bindDevice, the product id becomes the sub-domain of the request.
        ACMsg req = req(productId, "isDeviceBound", callback);
        if (req == null) {
            return;
        }
        req.put("physicalDeviceId", physicalDeviceId);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success(resp.getBoolean("isBound"));
            }
        });
    }

    @Override
    public void isDeviceOnline(String physicalDeviceId, long subDomainId, String appId, final PayloadCallback<Boolean> callback) {
        ACMsg req = deviceReq("isDeviceOnline", physicalDeviceId, subDomainId, callback);
        if (req == null) {
            return;
        }
        // appId is sent as given and may be null.
        req.put("appId", appId);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success(resp.getBoolean("online"));
            }
        });
    }

    @Override
    public boolean isDeviceLocalOnline(String physicalDeviceId) {
        // Answers from the latest LAN finds only, with no network call; it is false when no finds
        // are held.
        return localFind(physicalDeviceId) != null;
    }

    @Override
    public void getShareCode(String physicalDeviceId, long subDomainId, int timeValidity, final PayloadCallback<String> callback) {
        // Zero or negative validity is refused; the overload without a time passes 3600 seconds.
        if (timeValidity <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = deviceReq("getShareCode", physicalDeviceId, subDomainId, callback);
        if (req == null) {
            return;
        }
        req.put("timeValidity", timeValidity);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success(resp.getString("shareCode"));
            }
        });
    }

    @Override
    public void getShareCode(String physicalDeviceId, long subDomainId, PayloadCallback<String> callback) {
        getShareCode(physicalDeviceId, subDomainId, DEFAULT_SHARE_CODE_VALIDITY, callback);
    }

    /**
     * By LAN to ip (or, when empty, to the address the device was found at) if the device is in
     * the latest LAN finds, else by the cloud.
     */
    @Override
    public void sendToDeviceWithOption(String physicalDeviceId, String ip, ACDeviceMsg msg, int timeout, PayloadCallback<ACDeviceMsg> callback) {
        // Sub-domain id 0 goes with the cloud path, and the given ip is used only on the LAN path.
        sendToDevice(physicalDeviceId, 0, ip, msg, timeout, callback);
    }

    @Deprecated
    @Override
    public void sendToDeviceWithOption(String physicalDeviceId, long subDomainId, ACDeviceMsg msg, int timeout, PayloadCallback<ACDeviceMsg> callback) {
        // A null ip means the LAN path uses the address from the find.
        sendToDevice(physicalDeviceId, subDomainId, null, msg, timeout, callback);
    }

    private void sendToDevice(String physicalDeviceId, long subDomainId, String ip, ACDeviceMsg msg, int timeout,
                              final PayloadCallback<ACDeviceMsg> callback) {
        // These checks run before the lookup, so even a device reachable on the LAN needs a
        // message and a positive timeout.
        if (TextUtils.isEmpty(physicalDeviceId) || msg == null || timeout <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // A local hit skips the login check, so LAN control works while logged out.
        ACDeviceFind find = localFind(physicalDeviceId);
        if (find != null) {
            // For example, with ip "" and the device found at some address, the frame goes to that
            // found address; a non-empty ip is used as given even if it differs from the find.
            sendToLocalDevice(TextUtils.isEmpty(ip) ? find.getIp() : ip, msg, timeout, callback);
            return;
        }
        ACMsg req = deviceReq("sendToDevice", physicalDeviceId, subDomainId, callback);
        if (req == null) {
            return;
        }
        // The code, the content and the timeout go as separate fields; the reply supplies a new
        // code and content.
        req.put("code", msg.getCode());
        req.put("content", msg.getContent());
        req.put("timeout", timeout);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success(new ACDeviceMsg(resp.getInt("code"), resp.getBytes("content")));
            }
        });
    }

    /**
     * One unencrypted frame (message code and content) over TCP; the reply frame comes back on the
     * main thread.
     */
    private void sendToLocalDevice(String ip, ACDeviceMsg msg, int timeout, final PayloadCallback<ACDeviceMsg> callback) {
        // A null content is sent as zero bytes, so the length field is 0 and the CRC covers an
        // empty array.
        byte[] payload = msg.getContent() == null ? new byte[0] : msg.getContent();
        // All header fields except the message code, the payload length and the checksum are 0.
        // The code is cast to short, so only its low 16 bits are kept.
        ACMessageHead head = new ACMessageHead((short) 0, (short) 0, (short) msg.getCode(), (short) 0,
                payload.length, Crc16Util.GetCrc16(payload, payload.length));
        ACMessage message = new ACMessage(new ACSecHead(), head, null, payload);
        // Bound to the main looper, so callback methods run on the UI thread whichever thread
        // ACDeviceLocalControl posts from.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // what 1 carries the reply ACMessage; any other value is taken to carry an
                // ACException.
                if (m.what == 1) {
                    ACMessage reply = (ACMessage) m.obj;
                    callback.success(new ACDeviceMsg(reply.getMessageHead().getMsgCode(), reply.getMsgPayload()));
                } else {
                    callback.error((ACException) m.obj);
                }
                // onFinish follows both outcomes, in the same order as the cloud path.
                callback.onFinish();
            }
        };
        // Each LAN send starts its own thread, so concurrent sends do not wait for one another.
        new Thread(new ACDeviceLocalControl(null, ip, message, timeout, handler)).start();
    }

    private ACDeviceFind localFind(String physicalDeviceId) {
        // A null list counts as no match.
        if (ACConstant.deviceFinds != null) {
            for (ACDeviceFind find : ACConstant.deviceFinds) {
                // The first entry with an equal id wins; String.equals compares exactly, case
                // included.
                if (find.getPhysicalDeviceId().equals(physicalDeviceId)) {
                    return find;
                }
            }
        }
        return null;
    }

    /**
     * A signed request on the given sub-domain; null (after NO_LOGIN to the callback) when logged
     * out.
     */
    private ACMsg req(String subDomain, String name, BaseCallback callback) {
        // Login is read from the account manager on every call, so a logout takes effect on the
        // next request.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return null;
        }
        // A null sub-domain builds a request without one.
        ACMsg req = ACMsg.getACMsg(subDomain);
        req.setName(name);
        return req;
    }

    /**
     * A request about one bound device; null (after the error to the callback) when the id is
     * empty or the user is logged out.
     */
    private ACMsg deviceReq(String name, String physicalDeviceId, long subDomainId, BaseCallback callback) {
        // The id is checked before login, so a logged-out call with an empty id gets
        // INVALID_PARAMETERS.
        if (TextUtils.isEmpty(physicalDeviceId)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return null;
        }
        ACMsg req = req(null, name, callback);
        if (req != null) {
            req.put("physicalDeviceId", physicalDeviceId);
            // subDomainId is sent as given, including the 0 from the ip-based
            // sendToDeviceWithOption.
            req.put("subDomainId", subDomainId);
        }
        return req;
    }

    private void sendDeviceReq(ACMsg req, final PayloadCallback<ACUserDevice> callback) {
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The whole reply is read as one device object.
                callback.success(device(resp));
            }
        });
    }

    private static ACUserDevice device(ACObject obj) {
        // owner is read here as a long, while listUsers reads an owner field as a boolean; the two
        // replies use the name differently.
        return new ACUserDevice(obj.getLong("deviceId"), obj.getString("physicalDeviceId"), obj.getString("name"),
                obj.getString("aesKey"), obj.getLong("owner"), obj.getLong("subDomainId"), obj.getInt("status"));
    }

    /**
     * The list of objects under key; empty when missing.
     */
    private static List<ACObject> list(ACObject obj, String key) {
        // The cast assumes the field holds a list of ACObject; a missing field gives a new empty
        // list.
        List<ACObject> objects = (List<ACObject>) obj.get(key);
        return objects == null ? new ArrayList<ACObject>() : objects;
    }
}
