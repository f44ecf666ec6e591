/*
 * Manages a device's timer tasks from the client side, and every method follows the same order:
 * check the arguments, check the login, build a named ACMsg request, then hand it to sendReq from
 * ACBaseManager. A failed check goes to callback.error and the method returns without sending
 * anything. Adding a task and listing tasks register an ACMsgListener that turns the response's
 * task objects into ACTimerTask values. Modify, open, close and delete pass their VoidCallback
 * straight to sendReq. The stored time zone's ID is attached to every add and modify request.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACTimerMgr;
import com.bradalin.service.ACTimerTask;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ACTimerManager extends ACBaseManager implements ACTimerMgr {
    /**
     * Set only by a constructor; its ID is sent as "timeZone" with add and modify requests.
     */
    private TimeZone timeZone;

    /**
     * Captures the default time zone once, when the manager is built, so later changes to the
     * default do not reach an existing manager.
     */
    public ACTimerManager() {
        this(TimeZone.getDefault());
    }

    public ACTimerManager(TimeZone timeZone) {
        super("zc-timer-task", 1, false);
        this.timeZone = timeZone;
    }

    @Override
    public void addTask(ACTimerTask.OP_TYPE opType, long deviceId, String name, String timePoint, String timeCycle, ACDeviceMsg msg, final PayloadCallback<ACTimerTask> callback) {
        // Empty strings fail here: a timeCycle of "" is rejected with INVALID_PARAMETERS before
        // the cycle value itself is examined.
        if (deviceId <= 0 || timePoint.length() <= 0 || timeCycle.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // "min" is caught before the general cycle check so that the caller gets its own error
        // message instead of the generic list of accepted values.
        if (timeCycle.equals("min")) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "timeCycle can not support min in new version"));
            return;
        }
        // The only accepted values are "once", "hour", "day", "month", "year" and anything
        // starting with "week". Only that prefix is tested, so a value like "week1,3" passes
        // through to the request unchanged.
        if (!timeCycle.equals("once") && !timeCycle.equals("hour") && !timeCycle.equals("day") && !timeCycle.equals("month") && !timeCycle.equals("year") && !timeCycle.startsWith("week")) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "timeCycle must be one of "
                    + "\"once/hour/day/month/year/week[0，1，2，3，4，5，6]\""));
            return;
        }
        // Login is checked after the arguments, so a bad argument reports INVALID_PARAMETERS even
        // when no one is logged in.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("addTask");
        // The flag is 0 only for CLOUD; every other op type sends 1.
        if (opType == ACTimerTask.OP_TYPE.CLOUD) {
            req.put("taskFlag", 0);
        } else {
            req.put("taskFlag", 1);
        }
        req.put("deviceId", deviceId);
        req.put("timeZone", timeZone.getID());
        req.put("timePoint", timePoint);
        req.put("timeCycle", timeCycle);
        req.put("name", name);
        // A null description is left out of the request rather than sent as a null field.
        if (msg.getDescription() != null) {
            req.put("description", msg.getDescription());
        }
        req.put("messageCode", msg.getCode());
        // The message content becomes a stream payload together with its byte length, for example
        // 4 bytes gives a stream with length 4. Null content sends a null stream with length 0.
        byte[] payload = msg.getContent();
        if (payload != null) {
            req.setStreamPayload(new ByteArrayInputStream(payload), payload.length);
        } else {
            req.setStreamPayload(null, 0);
        }
        // On a response, the listener reads the "task" object and copies its fields into a new
        // ACTimerTask, which goes to callback.success.
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                final ACObject object = (ACObject) resp.get("task");
                long taskId = object.getLong("taskId");
                String taskType = object.getString("taskType");
                long userId = object.getLong("userId");
                String nickName = object.getString("nickName");
                String name = object.getString("name");
                String description = object.getString("description");
                String timeZone = object.getString("timeZone");
                String timePoint = object.getString("timePoint");
                String timeCycle = object.getString("timeCycle");
                String createTime = object.getString("createTime");
                String modifyTime = object.getString("modifyTime");
                long status = object.getLong("status");
                // "status" is read as a long and narrowed to int for the ACTimerTask constructor.
                ACTimerTask timer = new ACTimerTask(taskId, taskType, userId, nickName, name, description, timeZone, timePoint, timeCycle, createTime, modifyTime, (int) status);
                callback.success(timer);
            }
        });
    }

    /**
     * Applies the same checks as addTask and also requires a positive taskId. It sends no
     * taskFlag, so the op type of an existing task is not part of a modification.
     */
    @Override
    public void modifyTask(long deviceId, long taskId, String name, String timePoint, String timeCycle, ACDeviceMsg msg, VoidCallback callback) {
        if (deviceId <= 0 || taskId <= 0 || timePoint.length() <= 0 || timeCycle.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (timeCycle.equals("min")) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "timeCycle can not support min in new version"));
            return;
        }
        if (!timeCycle.equals("once") && !timeCycle.equals("hour") && !timeCycle.equals("day") && !timeCycle.equals("month") && !timeCycle.equals("year") && !timeCycle.startsWith("week")) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "timeCycle must be one of "
                    + "\"once/hour/day/month/year/week[0，1，2，3，4，5，6]\""));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("modifyTask");
        req.put("deviceId", deviceId);
        req.put("taskId", taskId);
        req.put("timeZone", timeZone.getID());
        req.put("timePoint", timePoint);
        req.put("timeCycle", timeCycle);
        req.put("name", name);
        req.put("messageCode", msg.getCode());
        if (msg.getDescription() != null) {
            req.put("description", msg.getDescription());
        }
        byte[] payload = msg.getContent();
        if (payload != null) {
            req.setStreamPayload(new ByteArrayInputStream(payload), payload.length);
        } else {
            req.setStreamPayload(null, 0);
        }
        // No listener is given, so the response body is not read here; the VoidCallback is handed
        // to sendReq as it is.
        sendReq(req, callback);
    }

    /**
     * Sends a request named "startTask" for the given device and task; only the two ids are
     * checked, along with the login.
     */
    @Override
    public void openTask(long deviceId, long taskId, VoidCallback callback) {
        if (deviceId <= 0 || taskId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("startTask");
        req.put("deviceId", deviceId);
        req.put("taskId", taskId);
        sendReq(req, callback);
    }

    /**
     * Mirror of openTask that sends a request named "stopTask" instead.
     */
    @Override
    public void closeTask(long deviceId, long taskId, VoidCallback callback) {
        if (deviceId <= 0 || taskId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("stopTask");
        req.put("deviceId", deviceId);
        req.put("taskId", taskId);
        sendReq(req, callback);
    }

    /**
     * Same shape as openTask and closeTask, with a request named "deleteTask".
     */
    @Override
    public void deleteTask(long deviceId, long taskId, VoidCallback callback) {
        if (deviceId <= 0 || taskId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("deleteTask");
        req.put("deviceId", deviceId);
        req.put("taskId", taskId);
        sendReq(req, callback);
    }

    /**
     * Needs only a positive deviceId; on a response, the listener turns every entry of "tasks"
     * into an ACTimerTask.
     */
    @Override
    public void listTasks(long deviceId, final PayloadCallback<List<ACTimerTask>> callback) {
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("listTasks");
        req.put("deviceId", deviceId);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The unchecked cast assumes "tasks" holds ACObject elements.
                List<ACObject> objects = (List<ACObject>) resp.get("tasks");
                List<ACTimerTask> timerTasks = new ArrayList<>();
                // A missing "tasks" entry still produces success with an empty list rather than an
                // error: a response without the key gives callback.success with a list of size 0.
                if (objects != null) {
                    for (ACObject object : objects) {
                        long taskId = object.getLong("taskId");
                        String taskType = object.getString("taskType");
                        long userId = object.getLong("userId");
                        String nickName = object.getString("nickName");
                        String name = object.getString("name");
                        String description = object.getString("description");
                        String timeZone = object.getString("timeZone");
                        String timePoint = object.getString("timePoint");
                        String timeCycle = object.getString("timeCycle");
                        String createTime = object.getString("createTime");
                        String modifyTime = object.getString("modifyTime");
                        long status = object.getLong("status");
                        // Each task is built the same way as in addTask, including narrowing
                        // status from long to int, and is added in the order the response lists
                        // them.
                        ACTimerTask timer = new ACTimerTask(taskId, taskType, userId, nickName, name, description, timeZone, timePoint, timeCycle, createTime, modifyTime, (int) status);
                        timerTasks.add(timer);
                    }
                }
                callback.success(timerTasks);
            }
        });
    }
}
