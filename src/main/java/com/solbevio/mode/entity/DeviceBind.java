package com.solbevio.mode.entity;

/**
 * 设备绑定实体类
 */
public class DeviceBind {

  //子账号ID
  public long subDomainId;
  //设备物理ID
  public String PhysicalDeviceId;
}
