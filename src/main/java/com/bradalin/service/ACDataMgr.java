package com.bradalin.service;

/**
 * 描述 : 自定义数据管理接口
 */
public interface ACDataMgr {
}
