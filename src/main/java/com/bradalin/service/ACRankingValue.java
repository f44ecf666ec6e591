/*
 * Holds one user's ranking entry as public final fields; profile is an ACObject, read through its
 * getters.
 */
package com.bradalin.service;

/**
 * 描述 : 排行榜中一个用户的值与名次
 */
public class ACRankingValue {
	public final long uid;
	public final double value;
	public final long place;
	public final long timestamp;
	public final ACObject profile;

	public ACRankingValue(long uid, double value, long place, long timestamp, ACObject profile) {
		this.uid = uid;
		this.value = value;
		this.place = place;
		this.timestamp = timestamp;
		this.profile = profile;
	}
}
