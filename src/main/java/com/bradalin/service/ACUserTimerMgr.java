/*
 * Declares the asynchronous timer API. No method returns a value; each reports through a callback,
 * a PayloadCallback where a task, group or list comes back and a VoidCallback where only success
 * or failure matters. Single tasks are addressed by a numeric id and groups by a string id.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * 描述 : 用户定时任务(到时调用云端服务)及任务组接口
 */
public interface ACUserTimerMgr {

	void addTask(ACUserTask task, PayloadCallback<ACUserTask> payloadCallback);

	void modifyTask(ACUserTask task, VoidCallback voidCallback);

	void openTask(long taskId, VoidCallback voidCallback);

	void closeTask(long taskId, VoidCallback voidCallback);

	void deleteTask(long taskId, VoidCallback voidCallback);

	void listTasks(PayloadCallback<List<ACUserTask>> payloadCallback);

	void addTaskGroup(ACUserGroup group, PayloadCallback<ACUserGroup> payloadCallback);

	void modifyTaskGroup(ACUserGroup group, VoidCallback voidCallback);

	void listTaskGroups(PayloadCallback<List<ACUserGroup>> payloadCallback);

	void getTaskGroup(String groupId, PayloadCallback<ACUserGroup> payloadCallback);

	void deleteTaskGroup(String groupId, VoidCallback voidCallback);

	void openTaskGroup(String groupId, VoidCallback voidCallback);

	void closeTaskGroup(String groupId, VoidCallback voidCallback);
}
