package com.bradalin.service;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 描述 : 键值对象. Values are strings, numbers, booleans, byte[], nested ACObjects and lists of
 * those. ACObjectMarshaller writes it as a JSON object; read back, whole numbers are Long, other
 * numbers Double, lists ArrayList, objects ACObject and byte[] a Base64 string (see getBytes).
 */
public class ACObject {
	/**
	 * A stored null reads the same as a missing key.
	 */
	private Map<String, Object> data = new HashMap<>();

	public void put(String key, Object value) {
		data.put(key, value);
	}

	public Object get(String key) {
		return data.get(key);
	}

	public void delete(String key) {
		data.remove(key);
	}

	public Set<String> getKeys() {
		return data.keySet();
	}

	public Map<String, Object> getObjectData() {
		return data;
	}

	public void setObjectData(Map<String, Object> data) {
		// Takes the map by reference, so later changes to it show through this object.
		this.data = data;
	}

	/**
	 * Any non-null value as text, e.g. a number read from a reply header.
	 */
	public String getString(String key) {
		Object value = data.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * A number, or a text holding one (header attributes arrive as text); 0 when missing.
	 */
	public long getLong(String key) {
		Object value = data.get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		// Non-numeric text throws NumberFormatException; a Double is truncated, e.g. 2.9 gives 2.
		return value == null ? 0 : Long.parseLong(value.toString());
	}

	public int getInt(String key) {
		// Narrowing cast: 4294967297 gives 1.
		return (int) getLong(key);
	}

	public double getDouble(String key) {
		Object value = data.get(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return value == null ? 0 : Double.parseDouble(value.toString());
	}

	/**
	 * false when missing.
	 */
	public boolean getBoolean(String key) {
		Object value = data.get(key);
		// Only text equal to true, in any case, gives true; a number such as 1 gives false.
		return value != null && Boolean.parseBoolean(value.toString());
	}

	public ACObject getACObject(String key) {
		// Throws ClassCastException when the value is not an ACObject.
		return (ACObject) data.get(key);
	}

	/**
	 * A byte[] as put, or one read back from its Base64 text.
	 */
	public byte[] getBytes(String key) {
		Object value = data.get(key);
		if (value == null || value instanceof byte[]) {
			return (byte[]) value;
		}
		// Text that is not valid Base64 throws IllegalArgumentException.
		return Base64.getDecoder().decode(value.toString());
	}

	@Override
	public String toString() {
		return data.toString();
	}
}
