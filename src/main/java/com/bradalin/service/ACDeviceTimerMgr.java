/*
 * Declares asynchronous cloud operations on one device's scheduled tasks and task groups. Every
 * method returns void and reports its outcome through a callback. Tasks are addressed by a long
 * taskId, while groups are addressed by the String groupId from ACDeviceGroup.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * 描述 : 单个设备的云端定时任务及任务组接口
 */
public interface ACDeviceTimerMgr {

	/**
	 * Creating a task returns the stored task through a PayloadCallback; modify, open, close and
	 * delete take only a VoidCallback.
	 */
	void addTask(ACDeviceTask task, PayloadCallback<ACDeviceTask> payloadCallback);

	void modifyTask(ACDeviceTask task, VoidCallback voidCallback);

	void openTask(long taskId, VoidCallback voidCallback);

	void closeTask(long taskId, VoidCallback voidCallback);

	void deleteTask(long taskId, VoidCallback voidCallback);

	void listTasks(PayloadCallback<List<ACDeviceTask>> payloadCallback);

	/**
	 * Groups follow the same pattern: add and lookup return an ACDeviceGroup, and the other calls
	 * take a VoidCallback.
	 */
	void addTaskGroup(ACDeviceGroup group, PayloadCallback<ACDeviceGroup> payloadCallback);

	void modifyTaskGroup(ACDeviceGroup group, VoidCallback voidCallback);

	void listTaskGroups(PayloadCallback<List<ACDeviceGroup>> payloadCallback);

	void getTaskGroupInfoById(String groupId, PayloadCallback<ACDeviceGroup> payloadCallback);

	void deleteTaskGroup(String groupId, VoidCallback voidCallback);

	void openTaskGroup(String groupId, VoidCallback voidCallback);

	void closeTaskGroup(String groupId, VoidCallback voidCallback);
}
