/*
 * Receives the selected weekdays as display strings, not as bit flags.
 */
package com.solbevio.code.listener;

import java.util.List;

/**
 * 自定义重复: 选中的星期(文字)
 */
public interface WeekSelectChangeListener {

    void onChanged(List<String> week);
}
