/*
 * Builds Topic values for one device's status, property or warning channel, each keyed by the
 * device id wrapped as a JSON number.
 */
package com.bradalin.service;

import com.google.gson.JsonPrimitive;

/**
 * 描述 : 设备主题, key 为数字形式的设备ID
 */
public class DeviceTopic {

	public static Topic status(String subDomain, long deviceId) {
		return new Topic(subDomain, Topic.STATUS, new JsonPrimitive(deviceId));
	}

	public static Topic property(String subDomain, long deviceId) {
		return new Topic(subDomain, Topic.PROPERTY, new JsonPrimitive(deviceId));
	}

	public static Topic warning(String subDomain, long deviceId) {
		return new Topic(subDomain, Topic.WARNING, new JsonPrimitive(deviceId));
	}
}
