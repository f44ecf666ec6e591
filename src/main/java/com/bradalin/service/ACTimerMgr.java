/*
 * Declares the deprecated per-device timer task API. Every call names the device id explicitly,
 * and results come back through callbacks. Only addTask chooses cloud or device execution;
 * modifyTask takes the same schedule fields but no OP_TYPE.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * 描述 : 设备定时任务接口(旧版)
 */
@Deprecated
public interface ACTimerMgr {

	/**
	 * 描述 : 添加定时任务
	 *
	 * @param opType 云端或设备执行
	 * @param timePoint 时间点
	 * @param timeCycle once/hour/day/month/year/week[0,1,...6]
	 * @param msg 到时发给设备的消息
	 */
	void addTask(ACTimerTask.OP_TYPE opType, long deviceId, String name, String timePoint, String timeCycle, ACDeviceMsg msg, PayloadCallback<ACTimerTask> payloadCallback);

	void modifyTask(long deviceId, long taskId, String name, String timePoint, String timeCycle, ACDeviceMsg msg, VoidCallback voidCallback);

	void openTask(long deviceId, long taskId, VoidCallback voidCallback);

	void closeTask(long deviceId, long taskId, VoidCallback voidCallback);

	void deleteTask(long deviceId, long taskId, VoidCallback voidCallback);

	void listTasks(long deviceId, PayloadCallback<List<ACTimerTask>> payloadCallback);
}
