/*
 * Turns a date-time string into whole minutes from now.
 */
package com.solbevio.code.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * 从现在到给定时间("yyyy-M-d H:m:ss")的分钟数; 已过去为负, 无法解析为 0
     */
    public static long dateDiffMinte(String date) {
        try {
            long time = new SimpleDateFormat("yyyy-M-d H:m:ss").parse(date).getTime();
            // Integer division truncates toward zero, so 90 seconds ahead gives 1 and 90 seconds
            // past gives -1.
            return (time - System.currentTimeMillis()) / (60 * 1000);
        } catch (ParseException e) {
            return 0;
        }
    }
}
