/*
 * Holds one timer task from the legacy timer API as public final fields, plus the OP_TYPE choice
 * used when adding a task. Time zone, time point, cycle and the create and modify times stay as
 * the strings received, with no parsing here.
 */
package com.bradalin.service;

/**
 * 描述 : 云端返回的设备定时任务(旧版接口)
 */
public class ACTimerTask {
	/**
	 * 执行方: CLOUD 由云端到时发消息, DEVICE 由设备自己执行
	 */
	public enum OP_TYPE {
		CLOUD,
		DEVICE
	}

	public final long taskId;
	public final String taskType;
	public final long userId;
	public final String nickName;
	public final String name;
	public final String description;
	public final String timeZone;
	public final String timePoint;
	public final String timeCycle;
	public final String createTime;
	public final String modifyTime;
	/**
	 * Kept as a raw int; this class gives its values no meaning.
	 */
	public final int status;

	public ACTimerTask(long taskId, String taskType, long userId, String nickName, String name, String description,
			String timeZone, String timePoint, String timeCycle, String createTime, String modifyTime, int status) {
		this.taskId = taskId;
		this.taskType = taskType;
		this.userId = userId;
		this.nickName = nickName;
		this.name = name;
		this.description = description;
		this.timeZone = timeZone;
		this.timePoint = timePoint;
		this.timeCycle = timeCycle;
		this.createTime = createTime;
		this.modifyTime = modifyTime;
		this.status = status;
	}
}
