/*
 * Builds the repeat-mode labels for the add-timer picker from string resources.
 */
package com.solbevio.code.util;

import android.content.Context;

import com.solbevio.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量
 */
public class Constant {

    /**
     * 添加定时的重复方式, 按行序: 0 一次, 1 每天, 2 工作日, 3 周末, 4 自定义
     */
    public static List<String> getAddTimingType(Context context) {
        // Order matters: callers map the picked row index to a mode, so inserting or reordering
        // entries shifts every choice after it.
        List<String> list = new ArrayList<String>();
        list.add(context.getString(R.string.timingExecutiveOne));
        list.add(context.getString(R.string.timingEveryday));
        list.add(context.getString(R.string.timingWorkday));
        list.add(context.getString(R.string.timingWeekend));
        list.add(context.getString(R.string.timingCustom));
        return list;
    }
}
