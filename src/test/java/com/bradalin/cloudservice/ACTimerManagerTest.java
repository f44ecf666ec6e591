/*
 * Exercises the three timer managers against a signed-in account. timerMgr handles plug tasks by
 * device id, deviceTimerMgr handles the tasks of one device, and userTimerMgr handles user tasks
 * and task groups that call a service. Each test adds a task, then modifies, closes, opens and
 * deletes it, reading the list back after every step. Status reads 1 after add or open and 0 after
 * close. Every helper waits on its callback, so each read sees the step before it. The last two
 * tests check NO_LOGIN for all three managers and INVALID_PARAMETERS for bad times, task id 0,
 * empty or id-less groups and device id 0.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;

import com.bradalin.service.ACDeviceGroup;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceTask;
import com.bradalin.service.ACDeviceTimerMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACTimerMgr;
import com.bradalin.service.ACTimerTask;
import com.bradalin.service.ACUserCommand;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.ACUserGroup;
import com.bradalin.service.ACUserTask;
import com.bradalin.service.ACUserTimerMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import solbevio.wifiplug.lib.model.CmdGenerator;
import solbevio.wifiplug.lib.model.CmdWordDefine;
import solbevio.wifiplug.lib.model.ControlCmdEnum;
import standin.StandInTimerTasks;

/**
 * Timer tasks and task groups through AC.timerMgr(), AC.deviceTimerMgr(id) and AC.userTimerMgr().
 */
public class ACTimerManagerTest extends CloudTest {


    /**
     * Signs up and binds the plug by its physical id under the name Desk. It returns the device id
     * the cloud assigned, which the plug and device timer managers take.
     */
    private long signUpWithPlug(String account) {
        signUp(account, "pw");
        Got<ACUserDevice> bound = new Got<ACUserDevice>();
        AC.bindMgr().bindDevice(SUB_DOMAIN, PLUG_ID, "Desk", bound);
        return bound.get().getDeviceId();
    }

    /**
     * Builds a CONTROL message that sets port 1 to the given command, so Open and Close differ
     * only in their content bytes.
     */
    private static ACDeviceMsg switchMsg(ControlCmdEnum cmd) {
        CmdGenerator gen = new CmdGenerator();
        gen.addCmd((byte) 1, cmd);
        return new ACDeviceMsg(CmdWordDefine.CONTROL, gen.toBytes());
    }

    /**
     * Waits for the operation and asserts that it succeeded.
     */
    private static void done(Done done) {
        assertTrue(done.get());
    }

    /**
     * This is one of three list overloads, one per manager. Each returns the tasks once the
     * callback has given them, which keeps every read after the step before it.
     */
    private static List<ACTimerTask> list(ACTimerMgr timers, long deviceId) {
        Got<List<ACTimerTask>> tasks = new Got<List<ACTimerTask>>();
        timers.listTasks(deviceId, tasks);
        return tasks.get();
    }

    private static List<ACDeviceTask> list(ACDeviceTimerMgr timers) {
        Got<List<ACDeviceTask>> tasks = new Got<List<ACDeviceTask>>();
        timers.listTasks(tasks);
        return tasks.get();
    }

    private static List<ACUserTask> list(ACUserTimerMgr timers) {
        Got<List<ACUserTask>> tasks = new Got<List<ACUserTask>>();
        timers.listTasks(tasks);
        return tasks.get();
    }

    /**
     * Fetches one group by its id. The tests call it again after each change instead of keeping
     * the result.
     */
    private static ACUserGroup group(ACUserTimerMgr timers, String groupId) {
        Got<ACUserGroup> group = new Got<ACUserGroup>();
        timers.getTaskGroup(groupId, group);
        return group.get();
    }

    @Test
    public void plugTimerTasks() {
        long device = signUpWithPlug("13700000021");
        ACTimerMgr timers = AC.timerMgr();
        Got<ACTimerTask> added = new Got<ACTimerTask>();
        // The time point lies in the future and the cycle is "day". The CLOUD op type comes back
        // as taskType "cloud", and the new task starts at status 1.
        timers.addTask(ACTimerTask.OP_TYPE.CLOUD, device, "on", "2030-01-01 07:30:00", "day", switchMsg(ControlCmdEnum.Open), added);
        // After get has waited, value holds the same task, which the next lines read directly.
        long id = added.get().taskId;
        assertEquals("cloud", added.value.taskType);
        assertEquals(1, added.value.status);
        assertEquals("on", list(timers, device).get(0).name);

        Done done = new Done();
        // A week cycle with listed days is accepted and stored as given, together with the new
        // name and switch message.
        timers.modifyTask(device, id, "off", "2030-01-01 23:00:00", "week[5,6]", switchMsg(ControlCmdEnum.Close), done);
        done(done);
        ACTimerTask modified = list(timers, device).get(0);
        assertEquals("off", modified.name);
        assertEquals("week[5,6]", modified.timeCycle);
        done = new Done();
        timers.closeTask(device, id, done);
        done(done);
        // Closing keeps the task in the list and sets its status to 0.
        assertEquals(0, list(timers, device).get(0).status);
        done = new Done();
        timers.openTask(device, id, done);
        done(done);
        assertEquals(1, list(timers, device).get(0).status);
        done = new Done();
        // After the delete the list is empty, since this was the only task of the device.
        timers.deleteTask(device, id, done);
        done(done);
        assertTrue(list(timers, device).isEmpty());
    }

    @Test
    public void deviceTimerTasks() {
        ACDeviceTimerMgr timers = AC.deviceTimerMgr(signUpWithPlug("13700000022"));
        ACDeviceTask task = new ACDeviceTask();
        task.setName("on");
        task.setTimePoint("2030-01-01 07:30:00");
        task.setTimeCycle("day");
        task.setDeviceMsg(switchMsg(ControlCmdEnum.Open));
        Got<ACDeviceTask> added = new Got<ACDeviceTask>();
        // The task is built with setters. The content of its device message must come back byte
        // for byte in the list.
        timers.addTask(task, added);
        assertEquals(1, added.get().getStatus());
        assertArrayEquals(task.getDeviceMsg().getContent(), list(timers).get(0).getDeviceMsg().getContent());

        // The task as returned carries its task id, which the close, open and delete calls below
        // use.
        task = added.value;
        task.setName("off");
        task.setDeviceMsg(switchMsg(ControlCmdEnum.Close));
        Done done = new Done();
        timers.modifyTask(task, done);
        done(done);
        ACDeviceTask modified = list(timers).get(0);
        assertEquals("off", modified.getName());
        // The Close message replaced the Open one in storage, not just the name.
        assertArrayEquals(task.getDeviceMsg().getContent(), modified.getDeviceMsg().getContent());
        done = new Done();
        timers.closeTask(task.getTaskId(), done);
        done(done);
        assertEquals(0, list(timers).get(0).getStatus());
        done = new Done();
        timers.openTask(task.getTaskId(), done);
        done(done);
        assertEquals(1, list(timers).get(0).getStatus());
        done = new Done();
        timers.deleteTask(task.getTaskId(), done);
        done(done);
        assertTrue(list(timers).isEmpty());
    }

    @Test
    public void userTimerTasksAndGroups() {
        signUp("13700000023", "pw");
        ACUserTimerMgr timers = AC.userTimerMgr();
        ACMsg call = new ACMsg();
        call.setName("switchAll");
        call.put("on", true);
        ACUserTask task = new ACUserTask();
        task.setName("morning");
        task.setTimePoint("2030-01-01 07:30:00");
        task.setTimeCycle("day");
        // The command names the service house and carries a switchAll request; the first argument
        // is null.
        task.setUserCommand(new ACUserCommand(null, "house", call));
        Got<ACUserTask> added = new Got<ACUserTask>();
        timers.addTask(task, added);
        assertEquals("switchAll", added.get().getUserCommand().getReq().getName());
        // The request's fields survive the round trip, here on set to true.
        assertEquals(true, list(timers).get(0).getUserCommand().getReq().get("on"));

        // Reusing the returned task keeps its task id for the steps that follow.
        task = added.value;
        task.setName("evening");
        Done done = new Done();
        timers.modifyTask(task, done);
        done(done);
        assertEquals("evening", list(timers).get(0).getName());
        done = new Done();
        timers.closeTask(task.getTaskId(), done);
        done(done);
        assertEquals(0, list(timers).get(0).getStatus());
        done = new Done();
        timers.openTask(task.getTaskId(), done);
        done(done);
        assertEquals(1, list(timers).get(0).getStatus());
        done = new Done();
        timers.deleteTask(task.getTaskId(), done);
        done(done);
        assertTrue(list(timers).isEmpty());

        Got<ACUserGroup> group = new Got<ACUserGroup>();
        // The group is built from the task object deleted above with a null group id. The id the
        // cloud assigns comes back and is used for every call after it.
        timers.addTaskGroup(new ACUserGroup(null, "week", Collections.singletonList(task)), group);
        String id = group.get().getGroupId();
        Got<List<ACUserGroup>> groups = new Got<List<ACUserGroup>>();
        timers.listTaskGroups(groups);
        assertEquals("week", groups.get().get(0).getGroupName());
        // The group's own task list plus the same task once more makes two entries, so the
        // modified group must report two tasks.
        List<ACUserTask> two = new ArrayList<ACUserTask>(group.value.getTasks());
        two.add(task);
        done = new Done();
        timers.modifyTaskGroup(new ACUserGroup(id, "weekend", two), done);
        done(done);
        assertEquals("weekend", group(timers, id).getGroupName());
        assertEquals(2, group(timers, id).getTasks().size());
        done = new Done();
        timers.closeTaskGroup(id, done);
        done(done);
        // Closing the group sets status 0 on its tasks, and the second task is the one checked.
        // Opening sets it back to 1.
        assertEquals(0, group(timers, id).getTasks().get(1).getStatus());
        done = new Done();
        timers.openTaskGroup(id, done);
        done(done);
        assertEquals(1, group(timers, id).getTasks().get(1).getStatus());
        done = new Done();
        timers.deleteTaskGroup(id, done);
        done(done);
        groups = new Got<List<ACUserGroup>>();
        timers.listTaskGroups(groups);
        // After the group is deleted, listing the groups returns none.
        assertTrue(groups.get().isEmpty());
    }

    @Test
    public void refusedWithoutLogin() {
        Got<List<ACTimerTask>> plugTasks = new Got<List<ACTimerTask>>();
        // Without sign-in, all three managers report NO_LOGIN for a list call, here with device id
        // 1.
        AC.timerMgr().listTasks(1, plugTasks);
        assertEquals(ACException.NO_LOGIN, plugTasks.error());
        Got<List<ACDeviceTask>> deviceTasks = new Got<List<ACDeviceTask>>();
        AC.deviceTimerMgr(1).listTasks(deviceTasks);
        assertEquals(ACException.NO_LOGIN, deviceTasks.error());
        Got<List<ACUserTask>> userTasks = new Got<List<ACUserTask>>();
        AC.userTimerMgr().listTasks(userTasks);
        assertEquals(ACException.NO_LOGIN, userTasks.error());
    }

    @Test
    public void invalidParametersAreRefused() {
        long device = signUpWithPlug("13700000024");
        ACTimerMgr timers = AC.timerMgr();
        ACDeviceMsg msg = switchMsg(ControlCmdEnum.Open);
        // Each pair of time point and cycle is refused as INVALID_PARAMETERS: an empty time point,
        // or a short time with the cycle "min" or "minute".
        for (String[] when : new String[][]{{"", "day"}, {"07:30", "min"}, {"07:30", "minute"}}) {
            Got<ACTimerTask> added = new Got<ACTimerTask>();
            timers.addTask(ACTimerTask.OP_TYPE.DEVICE, device, "on", when[0], when[1], msg, added);
            assertEquals(ACException.INVALID_PARAMETERS, added.error());
        }

        ACDeviceTimerMgr deviceTimers = AC.deviceTimerMgr(device);
        Done opened = new Done();
        // Task id 0 is refused by the device manager.
        deviceTimers.openTask(0, opened);
        assertEquals(ACException.INVALID_PARAMETERS, opened.error());
        Got<ACDeviceGroup> deviceGroup = new Got<ACDeviceGroup>();
        // A group with no tasks is refused when it is added.
        deviceTimers.addTaskGroup(new ACDeviceGroup(null, "none", new ArrayList<ACDeviceTask>()), deviceGroup);
        assertEquals(ACException.INVALID_PARAMETERS, deviceGroup.error());
        Done modified = new Done();
        // Modifying a group needs a group id. A null id is refused even when the group holds one
        // task.
        deviceTimers.modifyTaskGroup(new ACDeviceGroup(null, "new", Collections.singletonList(new ACDeviceTask())), modified);
        assertEquals(ACException.INVALID_PARAMETERS, modified.error());
        Got<List<ACDeviceGroup>> noDevice = new Got<List<ACDeviceGroup>>();
        // Device id 0 is refused before its groups are listed.
        AC.deviceTimerMgr(0).listTaskGroups(noDevice);
        assertEquals(ACException.INVALID_PARAMETERS, noDevice.error());

        // The user manager refuses the same cases: task id 0, an empty group, and a group without
        // an id.
        ACUserTimerMgr userTimers = AC.userTimerMgr();
        opened = new Done();
        userTimers.openTask(0, opened);
        assertEquals(ACException.INVALID_PARAMETERS, opened.error());
        Got<ACUserGroup> userGroup = new Got<ACUserGroup>();
        userTimers.addTaskGroup(new ACUserGroup(null, "none", new ArrayList<ACUserTask>()), userGroup);
        assertEquals(ACException.INVALID_PARAMETERS, userGroup.error());
        modified = new Done();
        userTimers.modifyTaskGroup(new ACUserGroup(null, "new", Collections.singletonList(new ACUserTask())), modified);
        assertEquals(ACException.INVALID_PARAMETERS, modified.error());
    }
}
