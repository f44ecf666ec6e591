/*
 * Manages cloud timer tasks and task groups for the logged-in user. Each public method checks the
 * login state and builds a named ACMsg request. It then marshals the fields it put into a JSON
 * payload and passes the request to sendReq from the base manager. Void operations hand their
 * callback straight to sendReq. Operations that return data add an ACMsgListener, which unmarshals
 * the reply payload back into the reply message and converts the returned ACObject trees into
 * ACUserTask or ACUserGroup values. Four private helpers convert between tasks and the nested wire
 * form, and the timeZone field fills in a zone for any outgoing task that has none.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserCommand;
import com.bradalin.service.ACUserGroup;
import com.bradalin.service.ACUserTask;
import com.bradalin.service.ACUserTimerMgr;
import com.bradalin.utils.PreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Stateless apart from the zone. Every call builds its own request, so calls do not depend on one
 * another's order beyond needing a login.
 */
public class ACUserTimerManager extends ACBaseManager implements ACUserTimerMgr {
    /**
     * Its ID is written into a task's timeRule whenever the task's own zone is null. It is set
     * once at construction and only read afterwards.
     */
    private TimeZone timeZone;

    public ACUserTimerManager() {
        // Uses the default zone as it stands when the manager is built.
        this(TimeZone.getDefault());
    }

    public ACUserTimerManager(TimeZone timeZone) {
        super("zc-timer-task", 1, false);
        this.timeZone = timeZone;
    }

    @Override
    public void addTask(ACUserTask task, final PayloadCallback<ACUserTask> callback) {
        // Login is checked before any request is built. A logged-out caller gets NO_LOGIN through
        // the callback and nothing is sent; every public method begins this way.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("addCloudTask");
        // getObjFromTask nests the task's name, description, time rule and command. A task whose
        // zone is null gets this manager's zone ID.
        req.put("task", getObjFromTask(task));
        try {
            // The payload is produced from the fields put on req above, so every put must come
            // before this call.
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
            //ignore
        }
        // finish receives the reply. Its payload must be unmarshalled into the reply's own fields
        // before resp.get can read them.
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                try {
                    ACObjectMarshaller.unmarshal(resp, resp.getPayload());
                    // The reply is read under "task", and getTaskFromObj takes the id and status
                    // from it as well as the fields that were sent.
                    ACObject taskObj = (ACObject) resp.get("task");
                    ACUserTask userTask = getTaskFromObj(taskObj);
                    callback.success(userTask);
                } catch (IOException e) {
                    // A reply payload that cannot be parsed is reported as MARSHAL_ERROR carrying
                    // the exception text, and success is not called.
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                }

            }
        });
    }

    @Override
    public void modifyTask(ACUserTask task, VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("updateCloudTask");
        // The id travels as a separate top-level field because the object built by getObjFromTask
        // carries no id.
        req.put("taskId", task.getTaskId());
        req.put("task", getObjFromTask(task));
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
            //ignore
        }
        // The two-argument sendReq is used because no reply content is read here; the VoidCallback
        // is settled from there.
        sendReq(req, callback);
    }

    @Override
    public void openTask(long taskId, VoidCallback callback) {
        // Ids of zero or below are rejected with INVALID_PARAMETERS before the login check. Such a
        // call fails the same way whether or not anyone is logged in.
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
        // Only the id is sent. The task's definition on the server is left as it was and only its
        // enabled state is targeted.
        req.put("taskId", taskId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
            //ignore
        }
        sendReq(req, callback);
    }

    @Override
    public void closeTask(long taskId, VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("disableCloudTask");
        // As with openTask, the id alone names the task to switch off.
        req.put("taskId", taskId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
            //ignore
        }
        sendReq(req, callback);
    }

    @Override
    public void deleteTask(long taskId, VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("delCloudTask");
        // Deletion is by id only and nothing comes back to the caller beyond success or error.
        req.put("taskId", taskId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
            //ignore
        }
        sendReq(req, callback);
    }

    @Override
    public void listTasks(final PayloadCallback<List<ACUserTask>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("listCloudTasksByOwner");
        // The literal 2 is sent as the ownerType. The ownerId is read from preferences under
        // ablecloud_private_userId and falls back to 0 when no value is stored.
        req.put("ownerType", 2);
        req.put("ownerId", PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0));
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
            //ignore
        }
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                try {
                    ACObjectMarshaller.unmarshal(resp, resp.getPayload());
                    // A reply without "tasks" gives null, which getTasksFromObjs turns into an
                    // empty list, so success then receives no tasks.
                    List<ACObject> objs = (List<ACObject>) resp.get("tasks");
                    callback.success(getTasksFromObjs(objs));
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                }
            }
        });
    }

    @Override
    public void addTaskGroup(ACUserGroup group, final PayloadCallback<ACUserGroup> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // After the login check, a group must be non-null and hold at least one task. For example,
        // a group whose task list is empty fails here with INVALID_PARAMETERS.
        if (group == null || group.getTasks() == null || group.getTasks().size() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("addTaskGroup");
        // getObjsFromTasks builds each entry like getObjFromTask, except that a null description
        // is left out rather than put.
        req.put("tasks", getObjsFromTasks(group.getTasks()));
        // The group name is put as given, including null.
        req.put("groupName", group.getGroupName());
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
            //ignore
        }
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                try {
                    ACObjectMarshaller.unmarshal(resp, resp.getPayload());
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }
                // The created group is read under "group", giving its id, name and stored tasks.
                // The tasks are converted with getTasksFromObjs, so a missing task list becomes
                // empty.
                ACObject data = (ACObject) resp.get("group");
                String groupId = (String) data.get("id");
                String name = (String) data.get("name");
                List<ACObject> taskDatas = (List<ACObject>) data.get("tasks");
                ACUserGroup userGroup = new ACUserGroup(groupId, name, getTasksFromObjs(taskDatas));
                callback.success(userGroup);
            }
        });
    }

    @Override
    public void modifyTaskGroup(ACUserGroup group, VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // Beyond the checks in addTaskGroup, an update also needs a non-null group id, since that
        // id names the group being replaced.
        if (group == null || group.getGroupId() == null || group.getTasks() == null || group.getTasks().size() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("updateTaskGroup");
        req.put("groupId", group.getGroupId());
        // The full task list is sent, built the same way as when the group was created.
        req.put("tasks", getObjsFromTasks(group.getTasks()));
        req.put("groupName", group.getGroupName());
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
            //ignore
        }
        sendReq(req, callback);
    }

    @Override
    public void listTaskGroups(final PayloadCallback<List<ACUserGroup>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listTaskGroups");
        // Owner selection matches listTasks: a stored user id, or 0, paired with ownerType 2.
        req.put("ownerId", PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0));
        req.put("ownerType", 2);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e1) {
            //ignore
        }
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                try {
                    // A missing "groups" list is treated as empty and reported as success with no
                    // groups; an unparsable reply is a MARSHAL_ERROR.
                    ACObjectMarshaller.unmarshal(resp, resp.getPayload());
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }
                List<ACObject> groupDatas = (List<ACObject>) resp.get("groups");
                List<ACUserGroup> groups = new ArrayList<>();
                if (groupDatas != null) {
                    for (ACObject data : groupDatas) {
                        String groupId = (String) data.get("id");
                        String name = (String) data.get("name");
                        List<ACObject> taskDatas = (List<ACObject>) data.get("tasks");
                        // Each entry is read like the single group in addTaskGroup. A group
                        // without a "tasks" entry gets an empty task list.
                        groups.add(new ACUserGroup(groupId, name, getTasksFromObjs(taskDatas)));
                    }
                }
                callback.success(groups);
            }
        });
    }

    @Override
    public void getTaskGroup(String groupId, final PayloadCallback<ACUserGroup> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("getTaskGroup");
        // The id is sent as given; no null or empty check is made here.
        req.put("groupId", groupId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e1) {
            //ignore
        }
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                try {
                    ACObjectMarshaller.unmarshal(resp, resp.getPayload());
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }
                // The group is read under "group" with the same id, name and tasks layout as the
                // other group replies.
                ACObject groupData = (ACObject) resp.get("group");
                String groupId = (String) groupData.get("id");
                String name = (String) groupData.get("name");
                List<ACObject> taskDatas = (List<ACObject>) groupData.get("tasks");

                ACUserGroup group = new ACUserGroup(groupId, name, getTasksFromObjs(taskDatas));
                callback.success(group);
            }
        });
    }

    @Override
    public void deleteTaskGroup(String groupId, VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("delTaskGroup");
        // Deletion names the group by id only, and the VoidCallback only learns success or error.
        req.put("groupId", groupId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
            //ignore
        }
        sendReq(req, callback);
    }

    @Override
    public void openTaskGroup(String groupId, VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("enableTaskGroup");
        // Enabling targets the whole group by its id.
        req.put("groupId", groupId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
            //ignore
        }
        sendReq(req, callback);
    }

    @Override
    public void closeTaskGroup(String groupId, VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("disableTaskGroup");
        // Disabling mirrors openTaskGroup with only the request name changed.
        req.put("groupId", groupId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
            //ignore
        }
        sendReq(req, callback);
    }

    /**
     * Builds the outgoing form of one task: name and desc at top level, a timeRule with zone,
     * cycle and point, and a command wrapping a uds-command. For example, a task with a null zone
     * on a manager built with the zone "Europe/Paris" is sent with timeRule.timeZone set to
     * "Europe/Paris".
     */
    private ACObject getObjFromTask(ACUserTask task) {
        ACObject taskObj = new ACObject();
        taskObj.put("name", task.getName());
        // The description is put even when null, unlike in getObjsFromTasks.
        taskObj.put("desc", task.getDescription());
        ACObject timeRule = new ACObject();
        if (task.getTimeZone() != null) {
            timeRule.put("timeZone", task.getTimeZone());
        } else {
            timeRule.put("timeZone", this.timeZone.getID());
        }
        timeRule.put("timeCycle", task.getTimeCycle());
        timeRule.put("timePoint", task.getTimePoint());
        taskObj.put("timeRule", timeRule);
        ACObject cmdObj = new ACObject();
        // The command name is always uds-command. The readers below rebuild a user command only
        // for this name.
        cmdObj.put("name", "uds-command");
        ACObject udsCmdObj = new ACObject();
        // The subDomain key is added only when present, so a reply may lack it and the readers
        // then get null for it.
        if (task.getUserCommand().getSubDomain() != null) {
            udsCmdObj.put("subDomain", task.getUserCommand().getSubDomain());
        }
        udsCmdObj.put("service", task.getUserCommand().getServiceName());
        // The method is the name of the command's request message, and the whole message is nested
        // as params. The readers reverse this by creating an ACMsg from that name and the params'
        // object data.
        udsCmdObj.put("method", task.getUserCommand().getReq().getName());
        udsCmdObj.put("params", task.getUserCommand().getReq());
        cmdObj.put("udsCmd", udsCmdObj);
        taskObj.put("command", cmdObj);

        return taskObj;
    }

    /**
     * Reverses getObjFromTask for one task from a reply and adds the server-side id and status. It
     * expects timeRule and command entries to be present.
     */
    private ACUserTask getTaskFromObj(ACObject data) {
        ACUserTask task = new ACUserTask();
        long taskId = (long) data.get("id");
        String name = (String) data.get("name");
        String desc = (String) data.get("desc");
        // Status is read through getLong and narrowed to int when it is set on the task.
        long status = data.getLong("status");
        task.setTaskId(taskId);
        task.setName(name);
        task.setDescription(desc);
        task.setStatus((int) status);
        ACObject timeRule = (ACObject) data.get("timeRule");
        String timeZone = (String) timeRule.get("timeZone");
        String timeCycle = (String) timeRule.get("timeCycle");
        String timePoint = (String) timeRule.get("timePoint");
        task.setTimeZone(timeZone);
        task.setTimeCycle(timeCycle);
        task.setTimePoint(timePoint);
        ACObject cmdObj = (ACObject) data.get("command");
        String cmdName = (String) cmdObj.get("name");
        // A command with any other name leaves the task's user command unset.
        if (cmdName.equals("uds-command")) {
            ACObject udsCmdObj = (ACObject) cmdObj.get("udsCmd");
            String subDomain = (String) udsCmdObj.get("subDomain");
            String serviceName = (String) udsCmdObj.get("service");
            String method = (String) udsCmdObj.get("method");
            ACObject params = (ACObject) udsCmdObj.get("params");
            ACMsg acMsg = new ACMsg();
            acMsg.setName(method);
            // Only the params' object data is copied into the new message; its name comes from the
            // separate method field.
            acMsg.setObjectData(params.getObjectData());
            task.setUserCommand(new ACUserCommand(subDomain, serviceName, acMsg));
        }
        return task;
    }

    /**
     * Converts a whole list in order, giving one entry per task with the same layout as
     * getObjFromTask. An empty list gives an empty result.
     */
    private List<ACObject> getObjsFromTasks(List<ACUserTask> tasks) {
        List<ACObject> objs = new ArrayList<>();
        for (ACUserTask task : tasks) {
            ACObject obj = new ACObject();
            obj.put("name", task.getName());
            // desc is left out when null, so the server receives no such key.
            if (task.getDescription() != null) {
                obj.put("desc", task.getDescription());
            }
            ACObject timeRule = new ACObject();
            if (task.getTimeZone() == null) {
                timeRule.put("timeZone", this.timeZone.getID());
            } else {
                timeRule.put("timeZone", task.getTimeZone());
            }
            timeRule.put("timeCycle", task.getTimeCycle());
            timeRule.put("timePoint", task.getTimePoint());
            obj.put("timeRule", timeRule);
            ACObject cmdObj = new ACObject();
            cmdObj.put("name", "uds-command");
            ACObject udsCmdObj = new ACObject();
            if (task.getUserCommand().getSubDomain() != null) {
                udsCmdObj.put("subDomain", task.getUserCommand().getSubDomain());
            }
            udsCmdObj.put("service", task.getUserCommand().getServiceName());
            udsCmdObj.put("method", task.getUserCommand().getReq().getName());
            udsCmdObj.put("params", task.getUserCommand().getReq());
            cmdObj.put("udsCmd", udsCmdObj);
            obj.put("command", cmdObj);
            objs.add(obj);
        }
        return objs;
    }

    /**
     * Reads a list of task objects into tasks in the same order. A null list yields an empty list
     * rather than null, which lets group readers pass a missing "tasks" entry straight in.
     */
    private List<ACUserTask> getTasksFromObjs(List<ACObject> objs) {
        List<ACUserTask> tasks = new ArrayList<>();
        if (objs != null) {
            for (ACObject obj : objs) {
                ACUserTask task = new ACUserTask();
                long taskId = (long) obj.get("id");
                String name = (String) obj.get("name");
                String desc = (String) obj.get("desc");
                // Status is narrowed to int below, as in getTaskFromObj.
                long status = (long) obj.get("status");
                ACObject timeRule = (ACObject) obj.get("timeRule");
                String timeZone = (String) timeRule.get("timeZone");
                String timeCycle = (String) timeRule.get("timeCycle");
                String timePoint = (String) timeRule.get("timePoint");
                task.setTaskId(taskId);
                task.setName(name);
                task.setDescription(desc);
                task.setTimeZone(timeZone);
                task.setTimeCycle(timeCycle);
                task.setTimePoint(timePoint);
                task.setStatus((int) status);
                ACObject cmdObj = (ACObject) obj.get("command");
                String cmdName = (String) cmdObj.get("name");
                // Only uds-command entries get a user command, matching getTaskFromObj.
                if (cmdName.equals("uds-command")) {
                    ACObject udsCmdObj = (ACObject) cmdObj.get("udsCmd");
                    String subDomain = (String) udsCmdObj.get("subDomain");
                    String serviceName = (String) udsCmdObj.get("service");
                    String method = (String) udsCmdObj.get("method");
                    ACObject params = (ACObject) udsCmdObj.get("params");
                    ACMsg acMsg = new ACMsg();
                    acMsg.setName(method);
                    acMsg.setObjectData(params.getObjectData());
                    task.setUserCommand(new ACUserCommand(subDomain, serviceName, acMsg));
                }
                tasks.add(task);
            }
        }
        // An empty list is returned whenever there is nothing to read.
        return tasks;
    }
}
