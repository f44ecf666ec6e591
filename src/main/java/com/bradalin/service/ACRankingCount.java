/*
 * Holds one ranking count and its timestamp as public final fields.
 */
package com.bradalin.service;

/**
 * 描述 : 排行榜计数结果
 */
public class ACRankingCount {
	public final long timestamp;
	public final int count;

	public ACRankingCount(long timestamp, int count) {
		this.timestamp = timestamp;
		this.count = count;
	}
}
