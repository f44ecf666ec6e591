/*
 * Runs device provisioning. Tapping connect calls startLink, which checks the SSID, disables the
 * button and starts an ACDeviceActivator link with the entered Wi-Fi credentials. The first
 * success callback stops the link and binds the last reported device under a fixed string-resource
 * name, and a successful bind closes the screen. Any failure re-enables the button and shows the
 * StandardUtil text for the error code. The activator is created once, reused on later taps, and
 * stopped in onDestroy.
 */
package com.solbevio.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.solbevio.code.business.ActivityBusiness;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.configuration.Config;
import com.solbevio.ui.R;

import java.util.List;

/**
 * 添加设备: 输入Wi-Fi名称和密码, 配网后绑定上报的设备
 */
public class AddDeviceActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = "AddDeviceActivity";
    private EditText ssidEdit;
    private EditText passwordEdit;
    private Button connectBto;

    /**
     * Created on the first tap and reused after that; it stays null until then, which onDestroy
     * checks.
     */
    private ACDeviceActivator mActivator;
    private StandardUtil mStandardUtil;
    /**
     * 一次配网只绑定第一台上报的设备
     */
    private boolean isBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSub(R.layout.activity_add_device, R.string.settingAddDevice);
        // Registers in the activity stack, which also drops entries that have already finished.
        ActivityBusiness.getInstance().addActivity(this);
        mStandardUtil = StandardUtil.getInstance(this);

        ssidEdit = (EditText) findViewById(R.id.ssidEdit);
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);
        connectBto = (Button) findViewById(R.id.connectBto);
        connectBto.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放配网占用的端口
        if (mActivator != null) {
            // Stops a link that is still running when the screen is left.
            mActivator.stopAbleLink();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the connect button starts a link.
        super.onClick(v);
        if (v == connectBto) {
            startLink();
        }
    }

    private void startLink() {
        // The SSID is trimmed, but the password is sent exactly as typed, spaces included.
        String ssid = ssidEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // An empty SSID stops here with a toast and leaves the button enabled; an empty password
        // is allowed.
        if (TextUtils.isEmpty(ssid)) {
            showToast(R.string.settingWifiNameEmptyTip);
            return;
        }
        setConnecting(true);
        // Reset on every attempt, so a new link can bind even after an earlier attempt set the
        // flag.
        isBinding = false;
        // HiFlying SmartLink: 配网库只做发送, 设备上报由端口8689接收
        if (mActivator == null) {
            mActivator = new ACDeviceActivator(AC.DEVICE_HF);
        }
        // Uses the SDK's default timeout; any error the activator reports restores the button.
        mActivator.startAbleLink(ssid, password, AC.DEVICE_ACTIVATOR_DEFAULT_TIMEOUT, new PayloadCallback<List<ACDeviceBind>>() {
            @Override
            public void success(List<ACDeviceBind> devices) {
                // Later success calls in the same attempt are ignored. The flag is set before
                // stopping, so nothing after this point can start a second bind.
                if (isBinding) {
                    return;
                }
                isBinding = true;
                // The link is stopped before the bind request goes out.
                mActivator.stopAbleLink();
                // 新上报的设备在列表最后
                bindDevice(devices.get(devices.size() - 1));
            }

            @Override
            public void error(ACException e) {
                LogUtil.e(TAG, "startAbleLink err:" + e.getErrorCode() + " msg:" + e.getMessage());
                setConnecting(false);
                // Shows the resource text for the code when one exists, otherwise the exception
                // message.
                showToast(mStandardUtil.getMessage(e.getErrorCode(), e.getMessage()));
            }
        });
    }

    private void bindDevice(ACDeviceBind deviceFind) {
        // Config.getSubDomainById converts the reported subdomain id for the bind call, and every
        // device is bound under the same name from myDeviceSockerMetering.
        AC.bindMgr().bindDevice(Config.getSubDomainById(deviceFind.getSubDomainId()), deviceFind.getPhysicalDeviceId(),
                getString(R.string.myDeviceSockerMetering), new PayloadCallback<ACUserDevice>() {
                    @Override
                    public void success(ACUserDevice device) {
                        showToast(R.string.settingConnectSucceed);
                        // 回到设备列表
                        finishSelf();
                    }

                    @Override
                    public void error(ACException e) {
                        LogUtil.e(TAG, "bindDevice err:" + e.getErrorCode() + " msg:" + e.getMessage());
                        // The button is re-enabled, but isBinding stays true until the next tap
                        // resets it.
                        setConnecting(false);
                        showToast(mStandardUtil.getMessage(e.getErrorCode(), e.getMessage()));
                    }
                });
    }

    /**
     * Disabled with the connecting label while an attempt runs, enabled with the connect label
     * otherwise.
     */
    private void setConnecting(boolean connecting) {
        connectBto.setEnabled(!connecting);
        connectBto.setText(connecting ? R.string.settingConnecting : R.string.settingDeviceConnect);
    }
}
