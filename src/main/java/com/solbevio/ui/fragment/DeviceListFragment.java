/*
 * Shows the user's devices in a list that refreshes itself while the fragment is resumed. onResume
 * posts a polling runnable that fetches devices with their status and reschedules itself after
 * each answer; onPause stops it. Each result is split into socket devices and all others, each
 * group under a header string, with an "add" entry always at the end, and the adapter is given
 * that same shared list. Taps from the adapter open the socket control screen or the add-device
 * screen. Four specific failure codes stop polling and show a token dialog whose button leads to
 * login.
 */
package com.solbevio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solbevio.code.listener.DeviceRecyclerviewCallback;
import com.solbevio.code.listener.WIFICallback;
import com.solbevio.code.util.DeviceUtils;
import com.solbevio.code.util.LogUtil;
import com.solbevio.configuration.Config;
import com.solbevio.mode.entity.DeviceInfo;
import com.solbevio.ui.R;
import com.solbevio.ui.activity.AddDeviceActivity;
import com.solbevio.ui.activity.LoginRegisterActivity;
import com.solbevio.ui.activity.SocketControlActivity;
import com.solbevio.ui.adapter.DeviceRecyclerAdapter;
import com.solbevio.ui.dialog.TokenDialog;
import com.solbevio.view.utils.RecyclerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends LazyFragment implements DeviceRecyclerviewCallback {
    private final static String TAG = "AccountActivity";
    private ViewHolder mViewHolder;
    private DeviceRecyclerAdapter adapter;
    private List<Object> items;
    /**
     * Set true only in onActivityCreated and cleared by the first poll, so the loading dialog
     * appears once per view creation, not on every 15-second refresh.
     */
    private boolean isShowLoadDiaglog;
    private TokenDialog mTokenDialog;
    private Handler mHandler = new Handler();
    /**
     * Milliseconds from a response to the next poll; used after success and after any failure
     * outside the four token codes.
     */
    private long refreshInteval = 15000;
    /**
     * A request already in flight when onPause runs can still answer and post a new run; this flag
     * makes that run do nothing, so polling resumes only when onResume posts again.
     */
    private boolean mViewIsPause = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentSub(R.layout.fragment_device_list, R.string.mainDeviceList);
        mViewHolder = new ViewHolder();
        mViewHolder.deviceRecyclerView = (RecyclerView) mParentView.findViewById(R.id.deviceRecyclerView);
        // The adapter keeps this list; initData clears and refills it in place and passes the same
        // instance back.
        items = new ArrayList<>();
        adapter = new DeviceRecyclerAdapter(getActivity(), this);
        adapter.setDatas(items);
        mViewHolder.deviceRecyclerView.setAdapter(adapter);
        mViewHolder.deviceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mViewHolder.deviceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mViewHolder.deviceRecyclerView.addItemDecoration(new RecyclerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        isShowLoadDiaglog = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mViewIsPause = false;
        mHandler.post(queryDeviceList);//开启runnable获取设备列表
    }

    @Override
    public void onPause() {
        super.onPause();
        mViewIsPause = true;
        // Only removes a pending post; a request already sent still delivers its callback.
        mHandler.removeCallbacks(queryDeviceList);
    }

    /**
     * Each run reschedules itself only after the request answers, replacing a run already
     * scheduled, so polls never overlap; the 15000 ms delay counts from the response, not from the
     * previous start.
     */
    private Runnable queryDeviceList = new Runnable() {
        @Override
        public void run() {
            if (!mViewIsPause) {
                if (isShowLoadDiaglog) {
                    showLoadDialog();
                    isShowLoadDiaglog = false;
                }
                DeviceUtils.listDevicesWithStatus(new WIFICallback<List<DeviceInfo>>() {
                    @Override
                    public void onSuccess(List<DeviceInfo> resultObj) {
                        dissmissLoadDialog();
                        initData(resultObj);
                        // Clearing first keeps at most one run queued, e.g. when onResume has
                        // posted again while this request was in flight.
                        mHandler.removeCallbacks(queryDeviceList);
                        mHandler.postDelayed(queryDeviceList, refreshInteval);
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        dissmissLoadDialog();
                        LogUtil.e(TAG, "queryDeviceStatus err:" + code + " msg:" + msg);
                        // These codes show the token dialog and skip rescheduling, so polling
                        // stops until the next onResume.
                        if (code == 3516 || code == 3014
                                || code == 3015
                                || code == 3514) {
                            showTokenDialog();
                        } else {
                            mHandler.removeCallbacks(queryDeviceList);
                            mHandler.postDelayed(queryDeviceList, refreshInteval);
                            // A null list leaves only the "add" entry, so stale devices are
                            // cleared on failure.
                            initData(null);
                            showToast(msg);
                        }
                    }
                });
            }
        }
    };

    // shows the token dialog; confirming it opens LoginRegisterActivity
    private void showTokenDialog() {
        // Created once and reused, so the click listener is attached a single time.
        if (mTokenDialog == null) {
            mTokenDialog = new TokenDialog(instance);
            mTokenDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mTokenDialog != null) {
                        Intent intent = new Intent(instance, LoginRegisterActivity.class);
                        intent.putExtra("type", LoginRegisterActivity.TYPE_LOGIN);
                        instance.startActivity(intent);
                        // Finishes the host activity so going back from login does not return to
                        // this list.
                        instance.finish();
                        instance.overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                        mTokenDialog.dismiss();
                    }
                }
            });
        }
        mTokenDialog.showDialog();
    }

    private void initData(List<DeviceInfo> deviceInfos) {
        // Callbacks can arrive after the fragment is detached, where getString would throw.
        if (!isAdded()) {
            return;
        }

        items.clear();
        if (deviceInfos != null) {
            List<DeviceInfo> sockerInfo = new ArrayList<>();
            List<DeviceInfo> airInfo = new ArrayList<>();
            for (DeviceInfo deviceInfo : deviceInfos) {
                // Only the two socket subdomain ids go to the socket group; every other id falls
                // into the second group. Example: one common socket, one metering socket and one
                // other device give six rows: header, two sockets, header, one device, "add".
                if (deviceInfo.getSubDominId() == Config.SOCKER_COMMON || deviceInfo.getSubDominId() == Config.SOCKER_METERING) {
                    sockerInfo.add(deviceInfo);
                    continue;
                }
                airInfo.add(deviceInfo);
            }
            // A header is added only when its group is non-empty.
            if (sockerInfo.size() > 0) {
                items.add(getString(R.string.mainSocker));
                items.addAll(sockerInfo);
            }
            if (airInfo.size() > 0) {
                items.add(getString(R.string.mainAirPartner));
                items.addAll(airInfo);
            }
        }
        // Always appended, so even an empty or null result shows one row.
        items.add("add");
        adapter.setDatas(items);
    }


    @Override
    public void onDeviceItem(DeviceInfo deviceInfo) {
        // Taps on devices where isAir is true do nothing.
        if (!deviceInfo.isAir()) {
            goSocketControlActivity(deviceInfo);
        }
    }

    private void goSocketControlActivity(DeviceInfo deviceInfo) {
        Intent intent = new Intent(getActivity(), SocketControlActivity.class);
        intent.putExtra("currDeviceInfo", deviceInfo);
        getActivity().startActivity(intent);
    }

    private void goAddDeviceActivity() {
        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        getActivity().startActivity(intent);
    }

    private class ViewHolder {
        RecyclerView deviceRecyclerView;
    }

    @Override
    public void addDevice() {
        goAddDeviceActivity();
    }

}
