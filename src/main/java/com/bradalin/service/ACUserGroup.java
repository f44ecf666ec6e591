/*
 * Holds a timer task group's id, name and task list; the constructor sets all three and the class
 * only reads them back afterwards.
 */
package com.bradalin.service;

import java.util.List;

/**
 * 描述 : 用户定时任务组; 新建时 groupId 为 null, 由云端分配
 */
public class ACUserGroup {
	private String groupId;
	private String groupName;
	private List<ACUserTask> tasks;

	public ACUserGroup(String groupId, String groupName, List<ACUserTask> tasks) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.tasks = tasks;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<ACUserTask> getTasks() {
		return tasks;
	}
}
