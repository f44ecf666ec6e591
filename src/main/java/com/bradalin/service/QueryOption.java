package com.bradalin.service;

/**
 * 描述 : 设备历史数据的查询选项, 随 scanDeviceData 请求以 JSON 发出; 目前没有可设的条件
 */
public class QueryOption {
}
