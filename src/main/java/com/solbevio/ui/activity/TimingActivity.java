/*
 * Lists the timers stored on one device, read from the intent's "currDeviceInfo", with a header
 * row above them for the device's countdown timer. Each resume calls refreshData, which queries
 * the device, splits the result into regular timers and the countdown, and tracks which regular
 * indexes are still free. Adding a timer, editing one, or opening the countdown each starts
 * another activity with mode 0 for a new entry, or mode 1 plus the existing setting; coming back
 * runs onResume and so a fresh query. Removing a timer and switching one on or off go straight to
 * the device through DeviceUtils callbacks.
 */
package com.solbevio.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import solbevio.wifiplug.lib.model.TimerSetting;

import com.solbevio.code.business.ActivityBusiness;
import com.solbevio.code.listener.TimerListener;
import com.solbevio.code.listener.WIFICallback;
import com.solbevio.code.listener.WIFIVoidCallback;
import com.solbevio.code.util.DeviceUtils;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.entity.DeviceInfo;
import com.solbevio.ui.R;
import com.solbevio.ui.adapter.TimingListAdapter;
import com.solbevio.view.dialog.LoadDialog;
import com.solbevio.view.text.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class TimingActivity extends CommonActivity implements
        AdapterView.OnItemClickListener, TimerListener,
        View.OnClickListener {

    private final static String TAG = "TimingActivity";

    private TimingListAdapter adapter;
    private LoadDialog mLoadDialog;

    private List<TimerSetting> mSettings;
    /**
     * Free regular indexes in ascending order, rebuilt by refreshData and shrunk by
     * removeTimerIndex; its first element is the index handed to a new timer.
     */
    private ArrayList<Byte> unUsedTimerIndex;
    private TimerSetting mCountDown;
    /**
     * Exclusive upper bound for regular timer indexes, so the loop in refreshData fills 1 through
     * 20.
     */
    private int timerIndexEnd = 20 + 1;
    public static byte CountDownIndexId = 21 + 4;

    private DeviceInfo mCurDevice;

    private ListView listView;
    private View headView;
    LinearLayout countDownLayout;
    private CustomTextView countDownTitle;

    private StandardUtil mStandardUtil;
    /** Set while a failed switch is turned back, so turning it back sends nothing. */
    private boolean reverting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSub(R.layout.activity_timing, R.string.timingSetting);
        setRightText(R.string.timingAdd);
        ActivityBusiness.getInstance().addActivity(this);
        mStandardUtil = StandardUtil.getInstance(this);
        mCurDevice = getIntent().getParcelableExtra("currDeviceInfo");

        headView = LayoutInflater.from(this).inflate(
                R.layout.timing_list_countdown_layout, null, false);
        countDownTitle = (CustomTextView) headView.findViewById(R.id.countDownTitle);
        countDownLayout = (LinearLayout) headView.findViewById(R.id.countDownLayout);
        countDownLayout.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listview);
        adapter = new TimingListAdapter(this);
        adapter.setTimerRemoveListener(this);
        // The header makes the countdown row position 0 of the list, which is why onItemClick
        // offsets every row by one.
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void refreshCountDown() {
        // Both "no countdown" and "countdown switched off" show the add prompt with no icon; only
        // an open countdown shows a remaining time.
        if (mCountDown == null) {
            countDownTitle.setText(getString(R.string.timingAdd));
            countDownTitle.setCompoundDrawables(null, null, null, null);
        } else {
            if (mCountDown.isOpen) {
                Drawable leftIcon = getResources().getDrawable(R.mipmap.count_donw_icon);
                // 这一步必须要做,否则不会显示.
                leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());
                // Builds the countdown's end as "year-month-day hour:minute:00" with one minute
                // added, e.g. hour 9 and minute 29 give "9:30:00"; no field is zero-padded.
                String sDate = (mCountDown.year + "-" + (int) mCountDown.month + "-" + (int) mCountDown.day
                        + " " + (int) mCountDown.hour + ":" + (mCountDown.minute + 1) + ":00");
                // The label is whatever TimeUtil.dateDiffMinte returns for that end time, followed
                // by the after-close suffix string.
                countDownTitle.setText(TimeUtil.dateDiffMinte(sDate)
                        + getString(R.string.timingAfterClose));
                // 设置到左边
                countDownTitle.setCompoundDrawables(leftIcon, null, null, null);
            } else {
                countDownTitle.setText(getString(R.string.timingAdd));
                countDownTitle.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    private void refreshData() {
        // The free list is refilled with 1..20 before the query, so indexes freed since the last
        // load become available again; the query's success then strikes out each index in use.
        unUsedTimerIndex = new ArrayList<Byte>();
        for (byte i = 1; i < timerIndexEnd; i++) {
            unUsedTimerIndex.add(i);
        }
        // One dialog is created lazily and reused on every refresh; both callbacks dismiss it.
        if (mLoadDialog == null) {
            mLoadDialog = LoadDialog.getShowDialog(this);
        }
        mLoadDialog.show();
        DeviceUtils.queryTimer(mCurDevice.physicalDeviceId, mCurDevice.subDominId, (byte) 0,
                new WIFICallback<List<TimerSetting>>() {
                    @Override
                    public void onSuccess(List<TimerSetting> data) {
                        // A fresh list and a cleared countdown, so timers or a countdown deleted
                        // on the device vanish from the screen instead of lingering from the last
                        // load.
                        mSettings = new ArrayList<TimerSetting>();
                        mCountDown = null;
                        for (TimerSetting set : data) {
                            // Timers with indexId below timerIndexEnd (1..20) are regular timers; the
                            // one whose indexId equals CountDownIndexId (25) is held apart as the
                            // countdown, and any other index is dropped.
                            if (set.indexId < timerIndexEnd) {
                                removeTimerIndex(set.indexId);
                                mSettings.add(set);
                            } else if (set.indexId == CountDownIndexId) {
                                mCountDown = set;
                            }
                        }
                        adapter.setData(mSettings);
                        refreshCountDown();
                        mLoadDialog.dismiss();
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        mLoadDialog.dismiss();
                        // The error text comes from StandardUtil mapping the code and message; the
                        // list keeps its previous contents.
                        showToast(mStandardUtil.getMessage(code, msg));
                    }
                });
    }

    /**
     * 移除已使用的定时器序号
     *
     * @param indexId
     */
    private void removeTimerIndex(byte indexId) {
        // i is an int, so remove(i) drops by position rather than by value; only the first match
        // is removed, and an index not in the list is ignored.
        for (int i = 0; i < unUsedTimerIndex.size(); i++) {
            if (unUsedTimerIndex.get(i) == indexId) {
                unUsedTimerIndex.remove(i);
                break;
            }
        }
    }

    @Override
    protected void onRightTextClick(View v) {
        super.onRightTextClick(v);
        callAddTimerActivity();
    }

    private void callAddTimerActivity() {
        // Mode 0 with an index marks a new timer; onItemClick uses mode 1 with the existing
        // setting instead.
        Intent intent = new Intent(this, AddTimingActivity.class);
        intent.putExtra("currDeviceInfo", mCurDevice);
        intent.putExtra(AddTimingActivity.TIMING_MODE, 0);
        // The new timer takes the lowest free index; with all 20 indexes in use none is added.
        if (unUsedTimerIndex.isEmpty()) {
            showToast(R.string.timingFull);
            return;
        }
        intent.putExtra(AddTimingActivity.TIMING_INDEXID, unUsedTimerIndex.get(0));
        startCommonActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the countdown header, handled by onClick through countDownLayout, so row n
        // maps to mSettings entry n-1, e.g. position 3 opens the third timer.
        if (position > 0) {
            TimerSetting set = mSettings.get(position - 1);
            Intent intent = new Intent(this, AddTimingActivity.class);
            intent.putExtra("currDeviceInfo", mCurDevice);
            intent.putExtra(AddTimingActivity.TIMING_MODE, 1);
            intent.putExtra(AddTimingActivity.TIMING_OBJECT, set);
            startCommonActivity(intent);
        }

    }

    @Override
    public void onRemove(byte indexId) {
        // On success the whole list is reloaded rather than edited locally, which also returns the
        // removed index to the free list; on failure only a toast is shown.
        DeviceUtils.removeTimer(mCurDevice.physicalDeviceId, mCurDevice.subDominId, indexId,
                new WIFIVoidCallback() {
                    @Override
                    public void onSuccess() {
                        refreshData();
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        showToast(mStandardUtil.getMessage(code, msg));
                    }
                });
    }

    @Override
    public void onAdd() {
        // Same path as the title bar's add text, including the check for a full list.
        callAddTimerActivity();
    }

    @Override
    public void switchOnChanged(View switchButton, final boolean checkState,
                                byte indexId) {// 修改定时开关
        if (reverting) {
            return;
        }
        final ToggleButton swichBto = (ToggleButton) switchButton;
        // The checked state becomes 1 or 0 and is sent to the device as a byte.
        final int open;
        if (checkState) {
            open = 1;
        } else {
            open = 0;
        }
        DeviceUtils.openOrCloseTimer(mCurDevice.physicalDeviceId, mCurDevice.subDominId, indexId,
                (byte) open, new WIFIVoidCallback() {
                    @Override
                    public void onSuccess() {
                        // On success the toggle already shows the new state, so only a toast is
                        // shown and no reload happens.
                        showToast(checkState ? getString(R.string.timingAlreadOpen)
                                : getString(R.string.timingAlreadClose));
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        // On failure the toggle goes back to its old state so the switch keeps
                        // matching the device; the change back is not sent again.
                        reverting = true;
                        swichBto.setChecked(!checkState);
                        reverting = false;
                        showToast(mStandardUtil.getMessage(code, msg));
                    }
                });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks from any other view are left to the parent's onClick handling.
        if (v == countDownLayout) {
            // With no countdown on the device, CountDownActivity opens in mode 0 to create one;
            // otherwise mode 1 carries the current countdown setting, even when it is switched
            // off.
            if (mCountDown == null) {
                Intent intent = new Intent(this, CountDownActivity.class);
                intent.putExtra("currDeviceInfo", mCurDevice);
                intent.putExtra(AddTimingActivity.TIMING_MODE, 0);
                startCommonActivity(intent);
            } else {
                Intent intent = new Intent(this, CountDownActivity.class);
                intent.putExtra("currDeviceInfo", mCurDevice);
                intent.putExtra(AddTimingActivity.TIMING_MODE, 1);
                intent.putExtra(AddTimingActivity.TIMING_OBJECT, mCountDown);
                startCommonActivity(intent);
            }
        }
    }
}
