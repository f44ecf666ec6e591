/*
 * Schedules a one-shot timer that switches the socket off after a chosen number of minutes, or
 * turns off the countdown already running. onCreate reads the device from the intent, and in edit
 * mode the existing timer too, then starts the picker from that timer. Saving builds a new
 * TimerSetting for the fixed countdown slot and sends it through DeviceUtils. On success each
 * request ends the screen through ActivityBusiness; on failure it shows a toast.
 */
package com.solbevio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import solbevio.wifiplug.lib.model.CmdGenerator;
import solbevio.wifiplug.lib.model.ControlCmdEnum;
import solbevio.wifiplug.lib.model.TimerSetting;

import com.solbevio.code.business.ActivityBusiness;
import com.solbevio.code.listener.WIFIVoidCallback;
import com.solbevio.code.util.DeviceUtils;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.entity.DeviceInfo;
import com.solbevio.ui.R;

import java.util.Calendar;

/**
 * 倒计时: 选定分钟数后关闭插座, 定时序号为TimingActivity.CountDownIndexId
 */
public class CountDownActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Upper bound of the picker, one day in minutes; minutesLeft clamps to it as well.
     */
    private static final int MAX_MINUTES = 24 * 60;
    private static final int DEFAULT_MINUTES = 30;

    private DeviceInfo mCurDevice;
    /**
     * 已有的倒计时, 新建时为null
     */
    private TimerSetting mCountDown;
    private NumberPicker minutePicker;
    private Button closeBto;
    private StandardUtil mStandardUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSub(R.layout.activity_count_down, R.string.timingCountDonwSetting);
        setRightText(R.string.timingSave);
        ActivityBusiness.getInstance().addActivity(this);
        mStandardUtil = StandardUtil.getInstance(this);
        Intent intent = getIntent();
        mCurDevice = intent.getParcelableExtra("currDeviceInfo");
        // A positive TIMING_MODE means an existing timer was passed in TIMING_OBJECT; otherwise
        // mCountDown stays null and the screen acts as new.
        if (intent.getIntExtra(AddTimingActivity.TIMING_MODE, 0) > 0) {
            mCountDown = (TimerSetting) intent.getSerializableExtra(AddTimingActivity.TIMING_OBJECT);
        }
        boolean isOpen = mCountDown != null && mCountDown.isOpen;

        minutePicker = (NumberPicker) findViewById(R.id.minutePicker);
        // The minimum of 1 makes every saved countdown end at least one minute after saving.
        minutePicker.setMinValue(1);
        minutePicker.setMaxValue(MAX_MINUTES);
        minutePicker.setValue(isOpen ? minutesLeft(mCountDown) : DEFAULT_MINUTES);
        closeBto = (Button) findViewById(R.id.closeBto);
        closeBto.setOnClickListener(this);
        // 只有开启中的倒计时可以关闭
        closeBto.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * 已有倒计时剩余的分钟数, 在1到MAX_MINUTES之间
     */
    private int minutesLeft(TimerSetting setting) {
        // Rebuilds the stored end time; month is stored 1-based while Calendar counts from 0,
        // hence the minus one that matches the plus one in onRightTextClick. Example: 90,001 ms
        // left gives (90001 + 59999) / 60000 = 2 minutes; an end 30 s in the past gives 29999 /
        // 60000 = 0, raised to 1 by the clamp.
        Calendar calendar = Calendar.getInstance();
        calendar.set(setting.year, setting.month - 1, setting.day, setting.hour, setting.minute, 0);
        // 不足一分钟按一分钟算
        long minutes = (calendar.getTimeInMillis() - System.currentTimeMillis() + 59999) / 60000;
        return (int) Math.max(1, Math.min(MAX_MINUTES, minutes));
    }

    /**
     * 保存: 现在加上选定的分钟数, 不重复, 第一路关
     */
    @Override
    protected void onRightTextClick(View v) {
        super.onRightTextClick(v);
        TimerSetting setting = new TimerSetting();
        setting.indexId = TimingActivity.CountDownIndexId;
        setting.isOpen = true;
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over day, month and year, so 30 minutes picked at 23:50 on a month's
        // last day yields 00:20 on the first of the next.
        calendar.add(Calendar.MINUTE, minutePicker.getValue());
        setting.year = calendar.get(Calendar.YEAR);
        setting.month = (byte) (calendar.get(Calendar.MONTH) + 1);
        setting.day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        setting.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        setting.minute = (byte) calendar.get(Calendar.MINUTE);
        setting.isLoop = false;
        CmdGenerator cmdGenerator = new CmdGenerator();
        cmdGenerator.addCmd((byte) 1, ControlCmdEnum.Close);
        setting.cmdReturn = cmdGenerator.generate();
        DeviceUtils.setTimer(mCurDevice.physicalDeviceId, mCurDevice.subDominId, setting, new WIFIVoidCallback() {
            @Override
            public void onSuccess() {
                ActivityBusiness.getInstance().finishActivity(CountDownActivity.this);
            }

            @Override
            public void onFailure(String msg, int code) {
                // The screen stays open so the user can retry; StandardUtil turns the code and
                // message into the text shown.
                showToast(mStandardUtil.getMessage(code, msg));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back and the title bar's save text are handled by the base class before the close button
        // is checked.
        super.onClick(v);
        if (v == closeBto) {
            // 关闭已有的倒计时
            DeviceUtils.openOrCloseTimer(mCurDevice.physicalDeviceId, mCurDevice.subDominId, TimingActivity.CountDownIndexId,
                    (byte) 0, new WIFIVoidCallback() {
                        @Override
                        public void onSuccess() {
                            showToast(R.string.timingAlreadClose);
                            ActivityBusiness.getInstance().finishActivity(CountDownActivity.this);
                        }

                        @Override
                        public void onFailure(String msg, int code) {
                            showToast(mStandardUtil.getMessage(code, msg));
                        }
                    });
        }
    }
}
