/*
 * Drives the binding manager against the cloud and plug set up by CloudTest. A signed-up user
 * binds the plug, renames it, sets its profile, resets its token, shares it and hands over
 * ownership. The plug's online flag and a second user are used to check the refusals. The first
 * test switches the plug on with a CONTROL message built by CmdGenerator and reads the reply with
 * RunningStatusParser.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;

import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceUser;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.ACUserInfo;

import java.util.List;

import org.junit.Test;

import solbevio.wifiplug.lib.model.CmdGenerator;
import solbevio.wifiplug.lib.model.CmdWordDefine;
import solbevio.wifiplug.lib.model.ControlCmdEnum;
import solbevio.wifiplug.lib.model.RunningStatusParser;
import standin.StandInCloud;

public class ACBindManagerTest extends CloudTest {

    private final ACBindMgr bind = AC.bindMgr();

    private void done(Done done) {
        assertTrue(done.get());
    }

    /**
     * Lists the current user's devices with their online status; as the asserts show, the status
     * is 1 while the plug is online and 0 once it is not.
     */
    private List<ACUserDevice> devices() {
        Got<List<ACUserDevice>> devices = new Got<List<ACUserDevice>>();
        bind.listDevicesWithStatus(devices);
        return devices.get();
    }

    @Test
    public void bindAndSwitchThePlugThroughTheCloud() {
        signUp("13700000001", "pw");
        Got<ACUserDevice> bound = new Got<ACUserDevice>();
        bind.bindDevice(SUB_DOMAIN, PLUG_ID, "Desk", bound);
        assertEquals("Desk", bound.get().getName());
        assertEquals(1, devices().get(0).getStatus());

        CmdGenerator on = new CmdGenerator();
        on.addCmd((byte) 1, ControlCmdEnum.Open);
        Got<ACDeviceMsg> reply = new Got<ACDeviceMsg>();
        // The payload is two bytes, port 1 and the Open command; the first entry of the running
        // status in the reply must now be on, matching the plug itself.
        bind.sendToDeviceWithOption(PLUG_ID, SUB_DOMAIN_ID, new ACDeviceMsg(CmdWordDefine.CONTROL, on.toBytes()), 3000, reply);
        assertTrue(RunningStatusParser.parse(reply.get().getContent()).get(0).currentState);
        assertTrue(plug.isOn());
    }

    @Test
    public void everyBindingCall() {
        ACUserInfo ann = signUp("13700000002", "pw");
        Got<Boolean> isBound = new Got<Boolean>();
        bind.isDeviceBound(PLUG_ID, SUB_DOMAIN, isBound);
        assertFalse(isBound.get());
        Got<ACUserDevice> bound = new Got<ACUserDevice>();
        bind.bindDevice(SUB_DOMAIN, PLUG_ID, "Desk", bound);
        assertEquals(ann.getUserId(), bound.get().getOwner());
        isBound = new Got<Boolean>();
        bind.isDeviceBound(PLUG_ID, SUB_DOMAIN, isBound);
        assertTrue(isBound.get());

        Done done = new Done();
        // changeName takes the sub-domain id before the name and changeDevice takes it after;
        // listDevices then shows the later name.
        bind.changeName(PLUG_ID, SUB_DOMAIN_ID, "Lamp", done);
        done(done);
        done = new Done();
        bind.changeDevice(PLUG_ID, "Fan", SUB_DOMAIN_ID, done);
        done(done);
        Got<List<ACUserDevice>> plain = new Got<List<ACUserDevice>>();
        bind.listDevices(plain);
        assertEquals("Fan", plain.get().get(0).getName());
        ACObject profile = new ACObject();
        profile.put("room", "hall");
        done = new Done();
        bind.setDeviceProfile(PLUG_ID, SUB_DOMAIN_ID, profile, done);
        done(done);
        Got<ACObject> readProfile = new Got<ACObject>();
        bind.getDeviceProfile(PLUG_ID, SUB_DOMAIN_ID, readProfile);
        assertEquals("hall", readProfile.get().getString("room"));
        // Captured before the reset so that the new key read through devices() can be compared
        // with it.
        String key = bound.value.getAesKey();
        done = new Done();
        bind.resetDeviceToken(PLUG_ID, SUB_DOMAIN_ID, done);
        done(done);
        assertNotEquals(key, devices().get(0).getAesKey());

        // With the plug offline, isDeviceOnline gives false, the listed status is 0 and a query
        // message fails with ERR_DEVICE_OFFLINE; online is restored before the sharing steps.
        plug.online = false;
        Got<Boolean> online = new Got<Boolean>();
        bind.isDeviceOnline(PLUG_ID, SUB_DOMAIN_ID, "app", online);
        assertFalse(online.get());
        assertEquals(0, devices().get(0).getStatus());
        Got<ACDeviceMsg> offline = new Got<ACDeviceMsg>();
        bind.sendToDeviceWithOption(PLUG_ID, SUB_DOMAIN_ID, new ACDeviceMsg(CmdWordDefine.RUNNING_QUERY, new byte[0]), 3000, offline);
        assertEquals(StandInCloud.ERR_DEVICE_OFFLINE, offline.error());
        plug.online = true;
        assertFalse(bind.isDeviceLocalOnline(PLUG_ID));

        // Only the first code is used; the one requested with 60 is just checked to exist.
        Got<String> share = new Got<String>();
        bind.getShareCode(PLUG_ID, SUB_DOMAIN_ID, share);
        String code = share.get();
        Got<String> shortShare = new Got<String>();
        bind.getShareCode(PLUG_ID, SUB_DOMAIN_ID, 60, shortShare);
        assertNotNull(shortShare.get());
        // bob signs up as a second user and binds by share code; since he is not the owner he may
        // not change the owner, but he may unbind himself, after which his list is empty.
        AC.accountMgr().logout();
        ACUserInfo bob = signUp("13700000003", "pw");
        Got<ACUserDevice> shared = new Got<ACUserDevice>();
        bind.bindDeviceWithShareCode(code, shared);
        assertEquals(PLUG_ID, shared.get().getPhysicalDeviceId());
        done = new Done();
        bind.changeOwner(PLUG_ID, SUB_DOMAIN_ID, bob.getUserId(), done);
        assertEquals(StandInCloud.ERR_NO_PERMISSION, done.error());
        done = new Done();
        bind.unbindDevice(PLUG_ID, SUB_DOMAIN_ID, done);
        done(done);
        assertTrue(devices().isEmpty());

        // Back as ann, the owner binds bob again by user id; after ownership passes to bob, ann's
        // unbind of bob is refused.
        AC.accountMgr().logout();
        Got<ACUserInfo> login = new Got<ACUserInfo>();
        AC.accountMgr().login("13700000002", "pw", login);
        login.get();
        done = new Done();
        bind.bindDeviceWithUser(PLUG_ID, bob.getUserId(), "Fan", done);
        done(done);
        Got<List<ACDeviceUser>> users = new Got<List<ACDeviceUser>>();
        bind.listUsers(PLUG_ID, SUB_DOMAIN_ID, users);
        assertEquals(2, users.get().size());
        done = new Done();
        bind.changeOwner(PLUG_ID, SUB_DOMAIN_ID, bob.getUserId(), done);
        done(done);
        assertEquals(bob.getUserId(), devices().get(0).getOwner());
        done = new Done();
        bind.unbindDeviceWithUser(PLUG_ID, SUB_DOMAIN_ID, bob.getUserId(), done);
        assertEquals(StandInCloud.ERR_NO_PERMISSION, done.error());
    }
}
