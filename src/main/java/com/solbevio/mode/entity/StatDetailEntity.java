package com.solbevio.mode.entity;

/**
 * 统计详情实体类
 */
public class StatDetailEntity {

  //时间：年月日时分
  public String Time;
  //电流
  public float electricCurrent;
  //电压
  public float voltage;
  //功率
  public float instantaneousPower;

}
