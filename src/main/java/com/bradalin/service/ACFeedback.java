/*
 * Gathers feedback content in an ACObject plus pictures waiting to be uploaded. The two
 * addFeedbackPicture overloads share a create-on-first-use pattern: one fills byte lists in
 * pictureMap, the other fills URL lists inside extend.
 */
package com.bradalin.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 : 用户反馈; 内容放在 extend 中, 图片按 key 分组, 上传后其下载地址以列表记入 extend 的同名 key
 */
public class ACFeedback {
	private String subDomain;
	private String type; //可为 null
	private ACObject extend = new ACObject();
	private Map<String, List<byte[]>> pictureMap = new HashMap<>();

	public ACFeedback(String subDomain, String type) {
		this.subDomain = subDomain;
		this.type = type;
	}

	public String getSubDomain() {
		return subDomain;
	}

	public String getType() {
		return type;
	}

	public ACObject getExtend() {
		return extend;
	}

	/**
	 * 添加一张待上传的图片
	 */
	public void addFeedbackPicture(String key, byte[] picture) {
		if (!pictureMap.containsKey(key)) {
			pictureMap.put(key, new ArrayList<byte[]>());
		}
		pictureMap.get(key).add(picture);
	}

	/**
	 * 记录一张已上传图片的下载地址
	 */
	public void addFeedbackPicture(String key, String url) {
		// Any value already under this key must be a List, or this cast throws ClassCastException,
		// so picture keys should stay apart from other extend content.
		List<String> urls = (List<String>) extend.get(key);
		if (urls == null) {
			urls = new ArrayList<>();
			extend.put(key, urls);
		}
		urls.add(url);
	}

	public Map<String, List<byte[]>> getPictureMap() {
		return pictureMap;
	}

	/**
	 * Counts pictures, not keys: two pictures under "a" and one under "b" give 3.
	 */
	public int getPictureNum() {
		int num = 0;
		for (List<byte[]> pictures : pictureMap.values()) {
			num += pictures.size();
		}
		return num;
	}
}
