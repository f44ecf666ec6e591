/*
 * Plain holder for a scheduled device task: an id, name, description, status, time zone, time
 * point and time cycle kept as given strings, together with an ACDeviceMsg. No field is checked or
 * parsed here.
 */
package com.bradalin.service;

import java.io.Serializable;

/**
 * 描述 : Task实体类
 *
 */
public class ACDeviceTask implements Serializable {
	private static final long serialVersionUID = 0x01000005;
	protected long taskId;
	protected String timeCycle;
	protected String timePoint;
	/**
	 * Stored as a bare int; this class defines no status values, and a new task starts at 0.
	 */
	protected int status;
	protected String name;
	protected String description;
	protected String timeZone;

	/**
	 * Held by reference and null until set; toString embeds its own toString, which includes the
	 * payload bytes.
	 */
	protected ACDeviceMsg deviceMsg;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getTimePoint() {
		return timePoint;
	}

	public void setTimePoint(String timePoint) {
		this.timePoint = timePoint;
	}

	public String getTimeCycle() {
		return timeCycle;
	}

	public void setTimeCycle(String timeCycle) {
		this.timeCycle = timeCycle;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getTaskId() {
		return taskId;
	}

	public ACDeviceMsg getDeviceMsg() {
		return deviceMsg;
	}

	public void setDeviceMsg(ACDeviceMsg deviceMsg) {
		this.deviceMsg = deviceMsg;
	}

	@Override
	public String toString() {
		return "ACDeviceTask{" +
				"taskId=" + taskId +
				", name='" + name + '\'' +
				", description='" + description + '\'' +
				", timeZone='" + timeZone + '\'' +
				", timePoint='" + timePoint + '\'' +
				", timeCycle='" + timeCycle + '\'' +
				", deviceMsg=" + deviceMsg +
				", status=" + status +
				'}';
	}
}
