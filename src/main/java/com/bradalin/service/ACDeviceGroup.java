/*
 * Holds a named group of device tasks exactly as given to the constructor; getTasks returns the
 * same list reference, so changes made through it show in the group.
 */
package com.bradalin.service;

import java.util.List;

/**
 * 描述 : 设备定时任务组; 新建时 groupId 为 null, 由云端分配
 */
public class ACDeviceGroup {
	private String groupId;
	private String groupName;
	private List<ACDeviceTask> tasks;

	public ACDeviceGroup(String groupId, String groupName, List<ACDeviceTask> tasks) {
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

	public List<ACDeviceTask> getTasks() {
		return tasks;
	}
}
