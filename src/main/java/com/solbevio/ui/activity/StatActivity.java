/*
 * Shows the socket's voltage, current and power, polled while the screen is in the foreground.
 * onResume clears the pause flag and starts queryRunningState, which queries TrendUtils and, after
 * each reply or failure, posts itself again after samplingInterval. onPause sets the flag and
 * removes the pending post. Results go to updateUI, which writes the three text views on the UI
 * thread.
 */
package com.solbevio.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import solbevio.wifiplug.lib.model.RunningStatus;

import com.solbevio.code.business.ActivityBusiness;
import com.solbevio.code.listener.WIFICallback;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.TrendUtils;
import com.solbevio.mode.entity.DeviceInfo;
import com.solbevio.mode.entity.StatDetailEntity;
import com.solbevio.ui.R;

import java.util.List;

/**
 * 统计: 插座的电压、电流和功率, 显示期间每samplingInterval刷新
 */
public class StatActivity extends CommonActivity {

    private static final String TAG = "StatActivity";
    /**
     * 运行状态采样间隔(ms), 插座控制页的功率也按此刷新
     */
    public static long samplingInterval = 5 * 1000;

    private DeviceInfo mCurDevice;
    private TextView voltageText;
    private TextView currentText;
    private TextView powerText;

    private Handler mHandler = new Handler();
    private boolean mViewIsPause = true;

    /**
     * 每次回复后再等samplingInterval查询下一次, 页面暂停后不再继续
     */
    private Runnable queryRunningState = new Runnable() {
        @Override
        public void run() {
            // removeCallbacks only drops posts still waiting; a reply that arrives after onPause
            // still posts this runnable, and this check ends the chain there.
            if (mViewIsPause) {
                return;
            }
            TrendUtils.queryRunningState(mCurDevice.physicalDeviceId, mCurDevice.subDominId, new WIFICallback<List<RunningStatus>>() {
                @Override
                public void onSuccess(List<RunningStatus> data) {
                    // Only the first status is shown; an empty or null list leaves the texts
                    // unchanged but polling continues.
                    if (data != null && data.size() > 0) {
                        updateUI(TrendUtils.convertRunningStatusToStatDetail(data.get(0)));
                    }
                    mHandler.postDelayed(queryRunningState, samplingInterval);
                }

                @Override
                public void onFailure(String msg, int code) {
                    LogUtil.e(TAG, "Err[" + code + "]:" + msg);
                    // Failures are only logged and retried on the same interval.
                    mHandler.postDelayed(queryRunningState, samplingInterval);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSub(R.layout.activity_stat, R.string.statisticsPowerDetails);
        ActivityBusiness.getInstance().addActivity(this);
        mCurDevice = (DeviceInfo) getIntent().getParcelableExtra("currDeviceInfo");

        voltageText = (TextView) findViewById(R.id.voltageText);
        currentText = (TextView) findViewById(R.id.currentText);
        powerText = (TextView) findViewById(R.id.powerText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewIsPause = false;
        mHandler.post(queryRunningState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mViewIsPause = true;
        mHandler.removeCallbacks(queryRunningState);
    }

    private void updateUI(final StatDetailEntity detail) {
        // Keeps the view updates on the main thread whichever thread the callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                voltageText.setText(getString(R.string.statVoltage) + ": " + detail.voltage + "V");
                // Current is shown without a unit, unlike voltage and power.
                currentText.setText(getString(R.string.statCurrent) + ": " + detail.electricCurrent);
                powerText.setText(getString(R.string.statisticsPower) + ": " + detail.instantaneousPower + "W");
            }
        });
    }
}
