/*
 * Manages cloud timer tasks and named task groups for one device. Each call is turned into a named
 * request message whose fields are marshalled into a JSON payload and passed to the base manager's
 * sendReq. Each public method checks login before building a request and reports NO_LOGIN through
 * the callback instead of sending. Outgoing tasks are shaped by getObjFromTask or
 * getObjsFromTasks, which attach this manager's device id and fall back to its time zone. Replies
 * are unmarshalled inside an ACMsgListener and rebuilt into ACDeviceTask or ACDeviceGroup objects
 * by getTaskFromObj or getTasksFromObjs. The deviceId and timeZone fields set at construction are
 * the only state the methods share.
 */
package com.bradalin.cloudservice;

import android.util.Base64;

import com.bradalin.service.ACDeviceGroup;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceTask;
import com.bradalin.service.ACDeviceTimerMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ACDeviceTimerManager extends ACBaseManager implements ACDeviceTimerMgr {
    /**
     * Sent as ownerId in the two list queries and as deviceId inside every command object built
     * here; listTaskGroups rejects a value of zero or less without sending anything.
     */
    private long deviceId;
    /**
     * Consulted only for tasks that carry no time zone of their own, and then only its ID string
     * is sent.
     */
    private TimeZone timeZone;

    public ACDeviceTimerManager(long deviceId) {
        // The default zone is read once here, so a later change to the default does not affect
        // this manager.
        this(deviceId, TimeZone.getDefault());
    }

    public ACDeviceTimerManager(long deviceId, TimeZone timeZone) {
        super("zc-timer-task", 1, false);
        this.deviceId = deviceId;
        this.timeZone = timeZone;
    }

    @Override
    public void addTask(final ACDeviceTask task, final PayloadCallback<ACDeviceTask> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("addCloudTask");
        req.put("task", getObjFromTask(task));
        try {
            // The payload is marshalled from the fields put on req so far, so every put has to
            // come before this call or it will be missing from the sent JSON.
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {}
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                try {
                    // Unmarshalling fills resp's fields from its JSON payload; resp.get returns
                    // nothing useful before this, and a parse failure is reported to the caller as
                    // MARSHAL_ERROR.
                    ACObjectMarshaller.unmarshal(resp, resp.getPayload());
                    ACObject obj = (ACObject) resp.get("task");
                    // The callback receives a task rebuilt from the reply rather than the object
                    // passed in, so fields such as the id and status come from the server's
                    // answer.
                    ACDeviceTask task = getTaskFromObj(obj);
                    callback.success(task);
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                }
            }
        });
    }

    @Override
    public void modifyTask(final ACDeviceTask task, final VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("updateCloudTask");
        // The id travels beside the task object because getObjFromTask does not include it.
        req.put("taskId", task.getTaskId());
        req.put("task", getObjFromTask(task));
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {}
        sendReq(req, callback);
    }

    @Override
    public void openTask(long taskId, final VoidCallback callback) {
        // openTask alone rejects a non-positive id locally, even before the login check; closeTask
        // and deleteTask send whatever id they are given.
        if (taskId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("enableCloudTask");
        req.put("taskId", taskId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {}
        sendReq(req, callback);
    }

    @Override
    public void closeTask(long taskId, final VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("disableCloudTask");
        req.put("taskId", taskId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {}
        sendReq(req, callback);
    }

    @Override
    public void deleteTask(long taskId, final VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("delCloudTask");
        req.put("taskId", taskId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {}
        sendReq(req, callback);
    }

    @Override
    public void listTasks(final PayloadCallback<List<ACDeviceTask>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listCloudTasksByOwner");
        // The owner is named by type 1 together with this manager's deviceId; listTaskGroups sends
        // the same pair.
        req.put("ownerType", 1);
        req.put("ownerId", deviceId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {}
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                try {
                    ACObjectMarshaller.unmarshal(resp, resp.getPayload());
                    // If the reply has no "tasks" entry, getTasksFromObjs turns the null into an
                    // empty list, so the caller gets success with no tasks.
                    List<ACObject> objs = (List<ACObject>) resp.get("tasks");
                    List<ACDeviceTask> tasks = getTasksFromObjs(objs);
                    callback.success(tasks);
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                }
            }
        });
    }

    @Override
    public void addTaskGroup(final ACDeviceGroup group, final PayloadCallback<ACDeviceGroup> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else if (group.getTasks() == null || group.getTasks().size() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else {
            ACMsg req = ACMsg.getACMsg("");
            req.setName("addTaskGroup");
            req.put("tasks", getObjsFromTasks(group.getTasks()));
            req.put("groupName", group.getGroupName());
            try {
                req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
            } catch (IOException e) {}
            sendReq(req, callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg resp) {
                    try {
                        ACObjectMarshaller.unmarshal(resp, resp.getPayload());
                    } catch (IOException e) {
                        callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                        return;
                    }
                    // Group ids are read as String, unlike task ids which are read as Long; the
                    // same parsing is repeated in listTaskGroups and getTaskGroupInfoById.
                    ACObject obj = (ACObject) resp.get("group");
                    String groupId = (String) obj.get("id");
                    String groupName = (String) obj.get("name");
                    List<ACObject> tasks = (List<ACObject>) obj.get("tasks");
                    ACDeviceGroup taskGroup = new ACDeviceGroup(groupId, groupName, getTasksFromObjs(tasks));
                    callback.success(taskGroup);
                }
            });
        }
    }

    @Override
    public void modifyTaskGroup(final ACDeviceGroup group, final VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else if (group == null || group.getGroupId() == null || group.getTasks() == null || group.getTasks().size() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else {
            ACMsg req = ACMsg.getACMsg("");
            req.setName("updateTaskGroup");
            req.put("groupId", group.getGroupId());
            req.put("tasks", getObjsFromTasks(group.getTasks()));
            req.put("groupName", group.getGroupName());
            try {
                req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
            } catch (IOException e) {}
            sendReq(req, callback);
        }
    }

    @Override
    public void listTaskGroups(final PayloadCallback<List<ACDeviceGroup>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else {
            ACMsg req = ACMsg.getACMsg("");
            req.setName("listTaskGroups");
            req.put("ownerId", deviceId);
            req.put("ownerType", 1);
            try {
                req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
            } catch (IOException e) {}
            sendReq(req, callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg resp) {
                    try {
                        ACObjectMarshaller.unmarshal(resp, resp.getPayload());
                    } catch (IOException e) {
                        callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                        return;
                    }
                    List<ACObject> groups = (List<ACObject>) resp.get("groups");
                    List<ACDeviceGroup> taskGroups = new ArrayList<ACDeviceGroup>();
                    // A reply without a "groups" entry yields success with an empty list rather
                    // than an error.
                    if (groups != null) {
                        for (ACObject group : groups) {
                            String groupId = (String) group.get("id");
                            String groupName = (String) group.get("name");
                            List<ACObject> tasks = (List<ACObject>) group.get("tasks");
                            taskGroups.add(new ACDeviceGroup(groupId, groupName, getTasksFromObjs(tasks)));
                        }
                    }
                    callback.success(taskGroups);
                }
            });
        }
    }

    @Override
    public void getTaskGroupInfoById(String groupId, final PayloadCallback<ACDeviceGroup> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg req = ACMsg.getACMsg("");
            req.setName("getTaskGroup");
            // The group id is sent without any local check; the same holds for deleteTaskGroup,
            // openTaskGroup and closeTaskGroup.
            req.put("groupId", groupId);
            try {
                req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
            } catch (IOException e) {}
            sendReq(req, callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg resp) {
                    try {
                        ACObjectMarshaller.unmarshal(resp, resp.getPayload());
                    } catch (IOException e) {
                        callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                        return;
                    }
                    // The reply is expected to hold a "group" object with id, name and tasks,
                    // parsed the same way as in addTaskGroup.
                    ACObject group = (ACObject) resp.get("group");
                    String groupId = (String) group.get("id");
                    String groupName = (String) group.get("name");
                    List<ACObject> tasks = (List<ACObject>) group.get("tasks");
                    ACDeviceGroup taskGroup = new ACDeviceGroup(groupId, groupName, getTasksFromObjs(tasks));
                    callback.success(taskGroup);
                }
            });
        }
    }

    @Override
    public void deleteTaskGroup(String groupId, final VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg req = ACMsg.getACMsg("");
            req.setName("delTaskGroup");
            req.put("groupId", groupId);
            try {
                req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
            } catch (IOException e) {}
            sendReq(req, callback);
        }
    }

    @Override
    public void openTaskGroup(String groupId, final VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg req = ACMsg.getACMsg("");
            req.setName("enableTaskGroup");
            req.put("groupId", groupId);
            try {
                req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
            } catch (IOException e) {}
            sendReq(req, callback);
        }
    }

    @Override
    public void closeTaskGroup(String groupId, final VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg req = ACMsg.getACMsg("");
            req.setName("disableTaskGroup");
            req.put("groupId", groupId);
            try {
                req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
            } catch (IOException e) {}
            sendReq(req, callback);
        }
    }

    /**
     * Builds the wire form of one task: name, desc, a timeRule object with timeZone, timeCycle and
     * timePoint, and a command object naming "device-command" with a deviceCmd holding deviceId,
     * code and binary. No task id is included. The task must carry a device message, since its
     * code and content are read without a check.
     */
    private ACObject getObjFromTask(ACDeviceTask task) {
        ACObject obj = new ACObject();
        obj.put("name", task.getName());
        obj.put("desc", task.getDescription());
        ACObject timeRule = new ACObject();
        // The task's own zone string wins; otherwise the manager's zone is used, so a manager
        // built with TimeZone.getTimeZone("UTC") sends "UTC" for such tasks.
        if (task.getTimeZone() != null) {
            timeRule.put("timeZone", task.getTimeZone());
        } else {
            timeRule.put("timeZone", timeZone.getID());
        }
        timeRule.put("timeCycle", task.getTimeCycle());
        timeRule.put("timePoint", task.getTimePoint());
        obj.put("timeRule", timeRule);

        ACObject command = new ACObject();
        command.put("name", "device-command");
        ACObject deviceCmd = new ACObject();
        deviceCmd.put("deviceId", deviceId);
        // The code is sent as a decimal string, so code 68 becomes "68"; the reading side turns it
        // back into an int with Integer.valueOf.
        deviceCmd.put("code", String.valueOf(task.getDeviceMsg().getCode()));
        // The raw content bytes are put as they are; on the reading side "binary" is fetched as a
        // string and Base64-decoded.
        deviceCmd.put("binary", task.getDeviceMsg().getContent());
        command.put("deviceCmd", deviceCmd);
        obj.put("command", command);
        return obj;
    }

    /**
     * Reverses getObjFromTask for a single reply object. The id is unboxed from a Long, so a reply
     * without "id" throws here; status is read through getLong and narrowed to int.
     */
    private ACDeviceTask getTaskFromObj(ACObject obj) {
        ACDeviceTask task = new ACDeviceTask();
        long id = (Long) obj.get("id");
        String name = (String) obj.get("name");
        String desc = (String) obj.get("desc");
        long status = obj.getLong("status");
        task.setTaskId(id);
        task.setName(name);
        task.setDescription(desc);
        task.setStatus((int) status);
        ACObject timeRule = (ACObject) obj.get("timeRule");
        String tz = (String) timeRule.get("timeZone");
        String tc = (String) timeRule.get("timeCycle");
        String tp = (String) timeRule.get("timePoint");
        task.setTimeZone(tz);
        task.setTimeCycle(tc);
        task.setTimePoint(tp);

        ACObject command = (ACObject) obj.get("command");
        String actionName = (String) command.get("name");
        // Only a "device-command" action produces a device message; any other action name leaves
        // the task's device message unset.
        if (actionName.equals("device-command")) {
            ACObject deviceCmd = (ACObject) command.get("deviceCmd");
            String code = (String) deviceCmd.get("code");
            // Base64.DEFAULT decoding accepts the standard alphabet with padding and line breaks.
            byte[] buf = Base64.decode(deviceCmd.getString("binary"), Base64.DEFAULT);
            task.setDeviceMsg(new ACDeviceMsg(Integer.valueOf(code), buf));
        }
        return task;
    }

    /**
     * Same wire shape as getObjFromTask, applied to each task in order, except that a null
     * description is left out instead of put.
     */
    private List<ACObject> getObjsFromTasks(List<ACDeviceTask> tasks) {
        List<ACObject> taskObjs = new ArrayList<ACObject>();
        for (ACDeviceTask task : tasks) {
            ACObject obj = new ACObject();
            obj.put("name", task.getName());
            if (task.getDescription() != null) {
                obj.put("desc", task.getDescription());
            }
            ACObject timeRule = new ACObject();
            // Same fallback as getObjFromTask: a task without its own zone gets this manager's
            // zone ID.
            if (task.getTimeZone() == null) {
                timeRule.put("timeZone", timeZone.getID());
            } else {
                timeRule.put("timeZone", task.getTimeZone());
            }
            timeRule.put("timeCycle", task.getTimeCycle());
            timeRule.put("timePoint", task.getTimePoint());
            obj.put("timeRule", timeRule);

            ACObject command = new ACObject();
            ACObject deviceCmd = new ACObject();
            deviceCmd.put("deviceId", deviceId);
            deviceCmd.put("code", String.valueOf(task.getDeviceMsg().getCode()));
            deviceCmd.put("binary", task.getDeviceMsg().getContent());
            command.put("name", "device-command");
            command.put("deviceCmd", deviceCmd);
            obj.put("command", command);
            taskObjs.add(obj);
        }
        return taskObjs;
    }

    /**
     * List form of getTaskFromObj: a null input gives an empty list, and the output keeps the
     * order of the input objects.
     */
    private List<ACDeviceTask> getTasksFromObjs(List<ACObject> objs) {
        List<ACDeviceTask> tasks = new ArrayList<ACDeviceTask>();
        if (objs != null) {
            for (ACObject obj : objs) {
                ACDeviceTask task = new ACDeviceTask();
                long id = (Long) obj.get("id");
                String name = (String) obj.get("name");
                String desc = (String) obj.get("desc");
                // Here status is unboxed from a Long by cast, whereas getTaskFromObj uses getLong,
                // so a reply must carry status as a Long for group and list parsing.
                long status = (Long) obj.get("status");
                ACObject timeRule = (ACObject) obj.get("timeRule");
                String tz = (String) timeRule.get("timeZone");
                String tc = (String) timeRule.get("timeCycle");
                String tp = (String) timeRule.get("timePoint");
                task.setTaskId(id);
                task.setName(name);
                task.setDescription(desc);
                task.setTimeZone(tz);
                task.setTimeCycle(tc);
                task.setTimePoint(tp);
                task.setStatus((int) status);
                ACObject command = (ACObject) obj.get("command");
                String actionName = (String) command.get("name");
                // As in getTaskFromObj, tasks with any other action name are still added, just
                // without a device message.
                if (actionName.equals("device-command")) {
                    ACObject deviceCmd = (ACObject) command.get("deviceCmd");
                    String code = (String) deviceCmd.get("code");
                    byte[] buf = Base64.decode(deviceCmd.getString("binary"), Base64.DEFAULT);
                    task.setDeviceMsg(new ACDeviceMsg(Integer.valueOf(code), buf));
                }
                tasks.add(task);
            }
        }
        return tasks;
    }
}
