package com.bradalin.service;

/**
 * 描述 : 产品管理接口
 */
public interface ACProductMgr {
}
