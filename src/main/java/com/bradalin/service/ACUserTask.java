/*
 * Mutable bean for one scheduled task, with a getter and setter per field and no check on any
 * value.
 */
package com.bradalin.service;

/**
 * 描述 : 用户定时任务, 到时执行 userCommand; 时间字段原样传给云端
 */
public class ACUserTask {
	/**
	 * Holds the Java default 0 until setTaskId is called.
	 */
	private long taskId;
	private String name;
	private String description;
	/**
	 * Plain int with no range check here; callers decide which values it takes.
	 */
	private int status;
	private String timeZone; //为 null 时使用管理器的时区
	/**
	 * The time point and cycle are free-form strings that nothing in this class parses or
	 * validates.
	 */
	private String timePoint;
	private String timeCycle;
	private ACUserCommand userCommand;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	/**
	 * 云端读回的任务若不是 uds-command 则为 null
	 */
	public ACUserCommand getUserCommand() {
		return userCommand;
	}

	/**
	 * Accepts null, and getUserCommand can return null as well.
	 */
	public void setUserCommand(ACUserCommand userCommand) {
		this.userCommand = userCommand;
	}
}
