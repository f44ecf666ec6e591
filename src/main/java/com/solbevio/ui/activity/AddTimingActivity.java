/*
 * Lets the user build a new timer or edit an existing one for a device, then sends it when the
 * save text is tapped. onCreate reads the device and mode from the Intent and either takes the
 * passed TimerSetting or makes a default one (port 1 open, repeating every day). initData then
 * copies its time, switch state and repeat pattern into the header view and the list adapter. The
 * time dialog, the open/close buttons, the list rows and the weekday dialog each write straight
 * into the shared newTimerSetting. onRightTextClick hands that object to DeviceUtils.setTimer.
 */
package com.solbevio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import solbevio.wifiplug.lib.model.CmdGenerator;
import solbevio.wifiplug.lib.model.ControlCmdEnum;
import solbevio.wifiplug.lib.model.TimerSetting;
import solbevio.wifiplug.lib.model.TimerSettingParser;

import com.solbevio.code.business.ActivityBusiness;
import com.solbevio.code.listener.SetTimingCallback;
import com.solbevio.code.listener.WIFIVoidCallback;
import com.solbevio.code.listener.WeekSelectChangeListener;
import com.solbevio.code.util.Constant;
import com.solbevio.code.util.DeviceUtils;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.entity.DeviceInfo;
import com.solbevio.ui.R;
import com.solbevio.ui.adapter.AddTimingAdapter;
import com.solbevio.ui.dialog.SelectWeekDialog;
import com.solbevio.ui.dialog.SetTimingDialog;
import com.solbevio.view.text.CustomTextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 添加定时
 *
 */
public class AddTimingActivity extends CommonActivity implements View.OnClickListener, SetTimingCallback, AdapterView.OnItemClickListener, WeekSelectChangeListener {

    private static final String TAG = "AddTimingActivity";
    private DeviceInfo mDeviceInfo;

    private View headView;
    private ListView listView;
    private AddTimingAdapter adapter;

    private SetTimingDialog timingDialog;
    private LinearLayout timingLayout;
    private CustomTextView timeText;

    /**
     * Selected repeat row, counted without the header; the default 1 matches the every-day flags a
     * new timer gets in onCreate.
     */
    private int checkIndex = 1;
    /**
     * Intent extra keys; a TIMING_MODE above 0 means edit the TimerSetting passed under
     * TIMING_OBJECT, otherwise a new timer takes its slot from TIMING_INDEXID.
     */
    public static String TIMING_MODE = "timing_mode";
    public static String TIMING_INDEXID = "timing_newidnexid";
    public static String TIMING_OBJECT = "timing_object";
    /**
     * Above 0 means editing a passed timer; 0, the default when the extra is absent, means a new
     * timer.
     */
    private int mMode = 0;
    private TimerSetting newTimerSetting;
    /**
     * Current hour and minute; they also seed the time dialog the first time it is built.
     */
    private int newCurHour;
    private int newCurMinute;
    private CustomTextView openBto;
    private CustomTextView closeBto;

    private Context mContext;

    private SelectWeekDialog customDialog;//自定义dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightText(R.string.timingSave);
        setContentSub(R.layout.activity_timing, R.string.timingAddTiming);
        ActivityBusiness.getInstance().addActivity(this);
        mContext = this;
        mDeviceInfo = (DeviceInfo) getIntent().getParcelableExtra("currDeviceInfo");
        Intent intent = this.getIntent();
        mMode = intent.getIntExtra(TIMING_MODE, 0);
        // In edit mode newTimerSetting comes from the Intent; for a new timer it is built below
        // with port 1 set to Open.
        if (mMode > 0) {
            newTimerSetting = (TimerSetting) intent.getSerializableExtra(TIMING_OBJECT);
        } else {
            newTimerSetting = new TimerSetting();
            newTimerSetting.indexId = intent.getByteExtra(TIMING_INDEXID, (byte) 0);
            CmdGenerator cmdGenerator = new CmdGenerator();
            cmdGenerator.addCmd((byte) 1, ControlCmdEnum.Open);
            newTimerSetting.cmdReturn = cmdGenerator.generate();

            newTimerSetting.isLoop = true;
            newTimerSetting.isMon = true;
            newTimerSetting.isTue = true;
            newTimerSetting.isWed = true;
            newTimerSetting.isThurs = true;
            newTimerSetting.isFri = true;
            newTimerSetting.isSat = true;
            newTimerSetting.isSun = true;
        }
        listView = (ListView) findViewById(R.id.listview);
        headView = LayoutInflater.from(this).inflate(R.layout.add_timing_top_layout, null);
        openBto = (CustomTextView) headView.findViewById(R.id.openBto);
        closeBto = (CustomTextView) headView.findViewById(R.id.closeBto);
        timingLayout = (LinearLayout) headView.findViewById(R.id.timingLayout);
        timeText = (CustomTextView) headView.findViewById(R.id.timeText);

        // The header view is added before setAdapter, so list positions are shifted by one against
        // adapter rows (see onItemClick).
        adapter = new AddTimingAdapter(this, Constant.getAddTimingType(this));
        adapter.setSelectIndex(checkIndex);

        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        timingLayout.setOnClickListener(this);
        openBto.setOnClickListener(this);
        closeBto.setOnClickListener(this);
        // Runs last because timeResult writes into timeText and newTimerSetting, which must
        // already exist.
        initData();

    }

    /**
     * 填充数据
     */
    private void initData() {
        // Edit mode reloads the stored time, switch state and repeat row; a new timer only takes
        // the current clock time.
        if (mMode > 0) {
            newCurHour = newTimerSetting.hour;
            newCurMinute = newTimerSetting.minute;
            timeResult(newCurHour, newCurMinute);

            // Only port 1 is read; if the map has no key 1, both buttons keep the look the layout
            // gives them.
            HashMap<Byte, ControlCmdEnum> dicPort = TimerSettingParser.cmdReturn2Map(newTimerSetting.cmdReturn);
            if (dicPort.containsKey((byte) 1)) {
                ControlCmdEnum state = dicPort.get((byte) 1);
                // Close highlights the close button; any other state, Open included, highlights
                // the open button.
                if (state == ControlCmdEnum.Close) {
                    setOpenCloseStyle(true);
                } else {
                    setOpenCloseStyle(false);
                }
            }

            // Maps the stored loopSetting to an adapter row: -1 gives 1, -63 gives 3, 63 gives 2,
            // and any other value gives the custom row 4. A non-looping timer gets the one-time
            // row 0.
            if (newTimerSetting.isLoop) {
                if (newTimerSetting.loopSetting == -1) {
                    adapter.setSelectIndex(1);
                } else if (newTimerSetting.loopSetting == -63) {
                    adapter.setSelectIndex(3);
                } else if (newTimerSetting.loopSetting == 63) {
                    adapter.setSelectIndex(2);
                } else {
                    adapter.setSelectIndex(4);
                }
            } else {
                adapter.setSelectIndex(0);
            }
            adapter.notifyDataSetChanged();
        } else {
            Calendar calendar = Calendar.getInstance();
            newCurHour = calendar.get(Calendar.HOUR_OF_DAY);
            newCurMinute = calendar.get(Calendar.MINUTE);
            // timeResult also stamps today's date, so a new one-time timer starts dated today.
            timeResult(newCurHour, newCurMinute);
        }
    }

    @Override
    protected void onRightTextClick(View v) {
        super.onRightTextClick(v);
        // Each save sets isOpen to true before the timer is sent with the device's physical ID and
        // sub-domain ID.
        newTimerSetting.isOpen = true;
        DeviceUtils.setTimer(mDeviceInfo.physicalDeviceId,mDeviceInfo.subDominId, newTimerSetting, new WIFIVoidCallback() {
            @Override
            public void onSuccess() {
                // The screen is closed only once the device call succeeds; on failure it stays
                // open with the toast.
                ActivityBusiness.getInstance().finishActivity(AddTimingActivity.this);
            }

            @Override
            public void onFailure(String detailMessage, int code) {
                // StandardUtil turns the error code and detail text into the message shown.
                AddTimingActivity.this.showToast(StandardUtil.getInstance(AddTimingActivity.this).getMessage(code,detailMessage));
            }
        });
    }

    /**
     * 设置开关按钮状态
     */
    private void setOpenCloseStyle(boolean isClose) {
        // true gives close the filled right-rounded background and white text and clears open;
        // false is the mirror image.
        if (isClose) {
            openBto.setBackgroundResource(R.color.transparent);
            openBto.setTextColor(getResources().getColor(R.color.main_color));
            closeBto.setBackgroundResource(R.drawable.checkcolor_right_corners_50);
            closeBto.setTextColor(getResources().getColor(R.color.white));
        } else {
            openBto.setBackgroundResource(R.drawable.checkcolor_left_corners_50);
            openBto.setTextColor(getResources().getColor(R.color.white));
            closeBto.setBackgroundResource(R.color.transparent);
            closeBto.setTextColor(getResources().getColor(R.color.main_color));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == timingLayout) {
            // Built once and then reused, so it starts from the hour and minute current at its
            // first opening. Passing this makes timeResult receive the chosen time.
            if (timingDialog == null) {
                timingDialog = new SetTimingDialog(this, newCurHour, newCurMinute, getResources().getString(R.string.timingEditTime), this);
            }
            timingDialog.showAtLocation(timingLayout, Gravity.TOP, 0, 0);
        } else if (v == openBto) {
            // A new generator replaces the whole command list with one entry, so port 1 holds only
            // the latest choice.
            CmdGenerator cmdGenerator = new CmdGenerator();
            cmdGenerator.addCmd((byte) 1, ControlCmdEnum.Open);
            newTimerSetting.cmdReturn = cmdGenerator.generate();
            setOpenCloseStyle(false);
        } else if (v == closeBto) {
            CmdGenerator cmdGenerator = new CmdGenerator();
            cmdGenerator.addCmd((byte) 1, ControlCmdEnum.Close);
            newTimerSetting.cmdReturn = cmdGenerator.generate();
            // Only the close branch clears isOpen.
            newTimerSetting.isOpen = false;
            setOpenCloseStyle(true);
        }
    }

    /**
     * Also runs from initData. It stores the time, pads it to two digits and stamps today's date
     * on the timer; for example 9 and 5 show as "09:05".
     */
    @Override
    public void timeResult(int hourValue, int minValue) {
        newCurHour = hourValue;
        newCurMinute = minValue;
        Calendar calendar = Calendar.getInstance();
        String hour = "";
        if (newCurHour < 10) {
            hour = "0" + newCurHour;
        } else {
            hour += newCurHour;
        }
        String minute = "";
        if (newCurMinute < 10) {
            minute = "0" + newCurMinute;
        } else {
            minute += newCurMinute;
        }
        timeText.setText(hour + ":" + minute);

        newTimerSetting.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January becomes 1.
        newTimerSetting.month = (byte) (calendar.get(Calendar.MONTH) + 1);
        newTimerSetting.day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        // Both casts fit, since hour is 0 to 23 and minute is 0 to 59.
        newTimerSetting.hour = (byte) newCurHour;
        newTimerSetting.minute = (byte) newCurMinute;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view, so it is ignored; row index is position minus 1.
        if (position > 0) {
            checkIndex = position - 1;
            adapter.setSelectIndex(checkIndex);
            adapter.notifyDataSetChanged();
            switch (checkIndex) {
                // Row 0 is a one-time timer dated today; the weekday flags are left as they were.
                case 0:
                    Calendar calendar = Calendar.getInstance();
                    newTimerSetting.year = calendar.get(Calendar.YEAR);
                    newTimerSetting.month = (byte) (calendar.get(Calendar.MONTH) + 1);
                    newTimerSetting.day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
                    newTimerSetting.isLoop = false;
                    break;
                case 1:
                    newTimerSetting.isLoop = true;
                    newTimerSetting.isMon = true;
                    newTimerSetting.isTue = true;
                    newTimerSetting.isWed = true;
                    newTimerSetting.isThurs = true;
                    newTimerSetting.isFri = true;
                    newTimerSetting.isSat = true;
                    newTimerSetting.isSun = true;
                    break;
                case 2:
                    newTimerSetting.isLoop = true;
                    newTimerSetting.isMon = true;
                    newTimerSetting.isTue = true;
                    newTimerSetting.isWed = true;
                    newTimerSetting.isThurs = true;
                    newTimerSetting.isFri = true;
                    newTimerSetting.isSat = false;
                    newTimerSetting.isSun = false;
                    break;
                case 3:
                    newTimerSetting.isLoop = true;
                    newTimerSetting.isMon = false;
                    newTimerSetting.isTue = false;
                    newTimerSetting.isWed = false;
                    newTimerSetting.isThurs = false;
                    newTimerSetting.isFri = false;
                    newTimerSetting.isSat = true;
                    newTimerSetting.isSun = true;
                    break;
                // The custom row only opens the dialog; the weekday flags change later in
                // onChanged.
                case 4:
                    showCustomDialog();
                    break;
            }
        }
    }

    /**
     * 展示自定义
     */
    private void showCustomDialog() {
        // Created once; the listener is set again on each show, so onChanged reaches this
        // activity.
        if (customDialog == null) {
            customDialog = new SelectWeekDialog(this);
        }
        customDialog.setWeekChangeListener(this);
        customDialog.showAtLocation(timingLayout, Gravity.TOP, 0, 0);
    }

    /**
     * Clears every weekday, then sets those whose names match the localized strings, ignoring
     * case. Names that match none are skipped. An empty list leaves isLoop true with no day set.
     */
    @Override
    public void onChanged(List<String> week) {
        newTimerSetting.isLoop = true;
        newTimerSetting.isMon = false;
        newTimerSetting.isTue = false;
        newTimerSetting.isWed = false;
        newTimerSetting.isThurs = false;
        newTimerSetting.isFri = false;
        newTimerSetting.isSat = false;
        newTimerSetting.isSun = false;
        for (String sDay : week) {
            if (sDay.equalsIgnoreCase(mContext.getResources().getString(R.string.timingMonday))) {
                newTimerSetting.isMon = true;
            } else if (sDay.equalsIgnoreCase(mContext.getResources().getString(R.string.timingTuesday))) {
                newTimerSetting.isTue = true;
            } else if (sDay.equalsIgnoreCase(mContext.getResources().getString(R.string.timingWednesday))) {
                newTimerSetting.isWed = true;
            } else if (sDay.equalsIgnoreCase(mContext.getResources().getString(R.string.timingThursday))) {
                newTimerSetting.isThurs = true;
            } else if (sDay.equalsIgnoreCase(mContext.getResources().getString(R.string.timingFriday))) {
                newTimerSetting.isFri = true;
            } else if (sDay.equalsIgnoreCase(mContext.getResources().getString(R.string.timingSaturday))) {
                newTimerSetting.isSat = true;
            } else if (sDay.equalsIgnoreCase(mContext.getResources().getString(R.string.timingWeekday))) {
                newTimerSetting.isSun = true;
            }
        }
    }
}
