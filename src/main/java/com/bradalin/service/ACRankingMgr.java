package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * 描述 : 排行榜接口, key 为统计周期
 */
public interface ACRankingMgr {

	/**
	 * 描述 : 设置当前用户的值
	 */
	void set(String tableName, long secondsSince1970, double value, VoidCallback voidCallback);

	/**
	 * 描述 : 累加当前用户的值
	 */
	void inc(String tableName, long secondsSince1970, double value, VoidCallback voidCallback);

	/**
	 * 描述 : 查询当前用户的值与名次
	 */
	void get(String tableName, String key, long secondsSince1970, String order, PayloadCallback<ACRankingValue> payloadCallback);

	/**
	 * 描述 : 查询前 limit 名
	 */
	void ranks(String tableName, String key, long secondsSince1970, long limit, String order, PayloadCallback<List<ACRankingValue>> payloadCallback);

	/**
	 * 描述 : 参与排名的总数
	 */
	void totalCount(String tableName, String key, long secondsSince1970, PayloadCallback<ACRankingCount> payloadCallback);

	/**
	 * 描述 : 值在 min 与 max 之间的数目(边界由云端决定)
	 */
	void rangeCount(String tableName, String key, long secondsSince1970, double min, double max, PayloadCallback<ACRankingCount> payloadCallback);

	/**
	 * 描述 : 查询 min 到 max 区间的排名
	 */
	void scan(String tableName, String key, long secondsSince1970, long min, long max, String order, PayloadCallback<List<ACRankingValue>> payloadCallback);
}
