package com.bradalin.service;

/**
 * 描述 : 天气管理接口
 */
public interface ACWeatherMgr {
}
