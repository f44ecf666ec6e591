package standin;

import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.sun.net.httpserver.Headers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud's timer task service "zc-timer-task", which can't be had here: keeps in
 * memory, per user, the tasks and task groups it is sent, as sent, and answers the request names
 * of ACTimerManager (tasks by device id), ACDeviceTimerManager (owner type 1, the device of a
 * "device-command") and ACUserTimerManager (owner type 2, the user). Status 1 is open, 0 closed.
 * It keeps the tasks; it does not run them.
 */
public class StandInTimerTasks implements StandInCloud.Service {
    private final StandInCloud cloud;
    private final Map<Long, ACObject> deviceTasks = new LinkedHashMap<Long, ACObject>();
    private final Map<Long, ACObject> tasks = new LinkedHashMap<Long, ACObject>();
    private final Map<String, ACObject> groups = new LinkedHashMap<String, ACObject>();
    private long nextId = 1;

    public StandInTimerTasks(StandInCloud cloud) {
        this.cloud = cloud;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(String name, ACMsg req, Headers headers, ACMsg resp) throws StandInCloud.Error {
        long user = cloud.auth(headers);
        ACObject task, group;
        switch (name) {
            // ACTimerManager: the fields, as text, in the query; the message content as the body.
            case "addTask":
                task = new ACObject();
                task.put("taskId", nextId);
                task.put("userId", user);
                task.put("taskType", req.getLong("taskFlag") == 0 ? "cloud" : "device");
                task.put("status", 1);
                task.put("createTime", now());
                deviceTasks.put(nextId++, keep(task, req));
                resp.put("task", task);
                return;
            case "modifyTask":
                keep(deviceTask(req, user), req);
                return;
            case "startTask":
            case "stopTask":
                deviceTask(req, user).put("status", name.equals("startTask") ? 1 : 0);
                return;
            case "deleteTask":
                deviceTasks.remove(deviceTask(req, user).getLong("taskId"));
                return;
            case "listTasks":
                List<ACObject> list = new ArrayList<ACObject>();
                for (ACObject t : deviceTasks.values()) {
                    if (t.getLong("userId") == user && t.getLong("deviceId") == req.getLong("deviceId")) {
                        list.add(t);
                    }
                }
                resp.put("tasks", list);
                return;
            // ACDeviceTimerManager and ACUserTimerManager: JSON bodies.
            case "addCloudTask":
                task = req.getACObject("task");
                task.put("id", nextId);
                task.put("status", 1);
                tasks.put(nextId++, own(task, task, user));
                resp.put("task", task);
                return;
            case "updateCloudTask":
                ACObject old = mine(tasks.get(req.getLong("taskId")), user);
                task = req.getACObject("task");
                task.put("id", old.get("id"));
                task.put("status", old.get("status"));
                tasks.put(old.getLong("id"), own(task, task, user));
                return;
            case "enableCloudTask":
            case "disableCloudTask":
                mine(tasks.get(req.getLong("taskId")), user).put("status", name.equals("enableCloudTask") ? 1 : 0);
                return;
            case "delCloudTask":
                tasks.remove(mine(tasks.get(req.getLong("taskId")), user).getLong("id"));
                return;
            case "listCloudTasksByOwner":
                resp.put("tasks", byOwner(tasks.values(), req, user));
                return;
            case "addTaskGroup":
                group = new ACObject();
                group.put("id", String.valueOf(nextId++));
                groups.put(group.getString("id"), keepGroup(group, req, user));
                resp.put("group", group);
                return;
            case "listTaskGroups":
                resp.put("groups", byOwner(groups.values(), req, user));
                return;
            default:
        }
        group = mine(groups.get(req.getString("groupId")), user);
        switch (name) {
            case "updateTaskGroup":
                keepGroup(group, req, user);
                return;
            case "getTaskGroup":
                resp.put("group", group);
                return;
            case "delTaskGroup":
                groups.remove(group.getString("id"));
                return;
            case "enableTaskGroup":
            case "disableTaskGroup":
                for (ACObject t : (List<ACObject>) group.get("tasks")) {
                    t.put("status", name.equals("enableTaskGroup") ? 1 : 0);
                }
                return;
            default:
                throw new StandInCloud.Error(StandInCloud.ERR_UNKNOWN_REQUEST, "unknown request " + name);
        }
    }

    private static ACObject keep(ACObject task, ACMsg req) {
        task.getObjectData().putAll(req.getObjectData());
        task.put("content", req.getPayload());
        task.put("modifyTime", now());
        return task;
    }

    private ACObject deviceTask(ACMsg req, long user) throws StandInCloud.Error {
        ACObject task = mine(deviceTasks.get(req.getLong("taskId")), user);
        if (task.getLong("deviceId") != req.getLong("deviceId")) {
            throw new StandInCloud.Error(StandInCloud.ERR_NOT_FOUND, "no such task on the device");
        }
        return task;
    }

    /** A group keeps the name and tasks sent, each task with an id and open; owned as its first task. */
    @SuppressWarnings("unchecked")
    private ACObject keepGroup(ACObject group, ACMsg req, long user) {
        List<ACObject> sent = (List<ACObject>) req.get("tasks");
        for (ACObject task : sent) {
            task.put("id", nextId++);
            task.put("status", 1);
        }
        group.put("name", req.getString("groupName"));
        group.put("tasks", sent);
        return own(group, sent.get(0), user);
    }

    /**
     * Puts into obj the user and the owner: the device of task's device command (type 1), else
     * the user (type 2).
     */
    private static ACObject own(ACObject obj, ACObject task, long user) {
        ACObject device = task.getACObject("command").getACObject("deviceCmd");
        obj.put("userId", user);
        obj.put("ownerType", device == null ? 2 : 1);
        obj.put("ownerId", device == null ? user : device.getLong("deviceId"));
        return obj;
    }

    private static ACObject mine(ACObject obj, long user) throws StandInCloud.Error {
        if (obj == null || obj.getLong("userId") != user) {
            throw new StandInCloud.Error(StandInCloud.ERR_NOT_FOUND, "no such task or group");
        }
        return obj;
    }

    private static List<ACObject> byOwner(Iterable<ACObject> all, ACMsg req, long user) {
        List<ACObject> list = new ArrayList<ACObject>();
        for (ACObject obj : all) {
            if (obj.getLong("userId") == user && obj.getLong("ownerType") == req.getLong("ownerType")
                    && obj.getLong("ownerId") == req.getLong("ownerId")) {
                list.add(obj);
            }
        }
        return list;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
