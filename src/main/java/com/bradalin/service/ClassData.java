package com.bradalin.service;

/**
 * 描述 : 长连接推来的类数据(classData 帧的 payload), 目前不读取其中字段
 */
public class ClassData {
}
