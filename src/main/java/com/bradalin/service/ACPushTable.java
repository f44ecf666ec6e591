/*
 * Identifies a push subscription. equals and hashCode match tables with the same className and
 * equal primaryKey data, and ignore opType, so two tables differing only in opType count as one.
 */
package com.bradalin.service;

import java.util.Objects;

/**
 * 描述 : 推送订阅的数据表: 类名、主键与关心的操作类型; 类名与主键相同即为同一订阅
 */
public class ACPushTable {
	private String className;
	private ACObject primaryKey;
	private int opType;

	public ACPushTable(String className, ACObject primaryKey, int opType) {
		this.className = className;
		this.primaryKey = primaryKey;
		this.opType = opType;
	}

	public String getClassName() {
		return className;
	}

	public ACObject getPrimaryKey() {
		return primaryKey;
	}

	public int getOpType() {
		return opType;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ACPushTable)) return false;
		ACPushTable table = (ACPushTable) o;
		// Both primaryKeys must be non-null; their maps are equal when they hold equal key-value
		// pairs.
		return Objects.equals(className, table.className) && primaryKey.getObjectData().equals(table.primaryKey.getObjectData());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(className);
	}
}
