package com.bradalin.service;

/**
 * 描述 : 类数据管理接口
 */
public interface ACClassDataMgr {
}
