/*
 * Singleton bound to the application context that turns error codes and timer repeat bytes into
 * user-facing text from string resources.
 */
package com.solbevio.code.util;

import android.content.Context;
import android.text.TextUtils;

import com.solbevio.ui.R;

/**
 * 错误码和定时重复方式的显示文字
 */
public class StandardUtil {

    private static StandardUtil instance;
    private final Context mContext;

    private StandardUtil(Context context) {
        // Keeps the application context, so the static instance never holds on to a passed
        // Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later arguments are ignored.
     */
    public static synchronized StandardUtil getInstance(Context context) {
        if (instance == null) {
            instance = new StandardUtil(context);
        }
        return instance;
    }

    /**
     * 错误码有对应文字(err_错误码)时用它, 否则用原来的说明
     */
    public String getMessage(int code, String msg) {
        // Looks up a string resource by a name built at run time, so code 3 looks for err_3;
        // getIdentifier returns 0 when no such resource exists.
        int id = mContext.getResources().getIdentifier("err_" + code, "string", mContext.getPackageName());
        if (id != 0) {
            return mContext.getString(id);
        }
        // With no matching resource and an empty or null msg, returns the generic text with the
        // code in parentheses.
        if (TextUtils.isEmpty(msg)) {
            return mContext.getString(R.string.err_nodefine) + " (" + code + ")";
        }
        return msg;
    }

    /**
     * 重复方式: 不重复为一次; 重复字节 bit0 重复标志, bit1-7 周一至周日:
     * -1 每天, 63 工作日, -63 周末, 其它列出各天
     */
    public String getLoopDescrption(boolean isLoop, byte loopSetting) {
        if (!isLoop) {
            return mContext.getString(R.string.timingExecutiveOne);
        }
        // Bytes are signed: -1 is 0xFF with every bit set, 63 is 0x3F (flag plus bits 1-5), and
        // -63 is 0xC1 (flag plus bits 6 and 7).
        if (loopSetting == -1) {
            return mContext.getString(R.string.timingEveryday);
        } else if (loopSetting == 63) {
            return mContext.getString(R.string.timingWorkday);
        } else if (loopSetting == -63) {
            return mContext.getString(R.string.timingWeekend);
        }
        int[] days = {R.string.timingMonday, R.string.timingTuesday, R.string.timingWednesday,
                R.string.timingThursday, R.string.timingFriday, R.string.timingSaturday, R.string.timingWeekday};
        StringBuilder sb = new StringBuilder();
        // Bit i+1 maps to days[i], so bit0 is skipped. For example, 0x0B sets bits 0, 1 and 3 and
        // gives Monday and Wednesday separated by a space; with no day bits set the result is
        // empty.
        for (int i = 0; i < days.length; i++) {
            if ((loopSetting & (1 << (i + 1))) != 0) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(mContext.getString(days[i]));
            }
        }
        return sb.toString();
    }
}
