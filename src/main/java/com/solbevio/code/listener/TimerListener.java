/*
 * The remove and switch callbacks name a timer by its byte index, and the switch callback also
 * passes its View.
 */
package com.solbevio.code.listener;

import android.view.View;

/**
 * 定时列表的操作: 删除、添加、启用开关
 */
public interface TimerListener {

    void onRemove(byte indexId);

    void onAdd();

    void switchOnChanged(View switchButton, boolean checkState, byte indexId);
}
