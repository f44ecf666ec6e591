/*
 * Carries one pushed data change: className and opType are public final fields, while the changed
 * data is read through getPayload.
 */
package com.bradalin.service;

/**
 * 描述 : 推送收到的一条数据变化
 */
public class ACPushReceive {
	public final String className;
	public final long opType;
	private final ACObject payload;

	public ACPushReceive(String className, long opType, ACObject payload) {
		this.className = className;
		this.opType = opType;
		this.payload = payload;
	}

	/**
	 * 变化后的数据
	 */
	public ACObject getPayload() {
		return payload;
	}
}
