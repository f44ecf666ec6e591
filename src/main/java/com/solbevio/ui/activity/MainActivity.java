/*
 * Entry screen that sends a user who is not logged in to the login form and closes itself, or else
 * shows the device list fragment.
 */
package com.solbevio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradalin.cloudservice.AC;
import com.solbevio.ui.R;
import com.solbevio.ui.fragment.DeviceListFragment;

/**
 * 启动界面: 已登录显示设备列表, 否则去登录
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AC.accountMgr().isLogin()) {
            Intent intent = new Intent(this, LoginRegisterActivity.class);
            intent.putExtra("type", LoginRegisterActivity.TYPE_LOGIN);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.mainContent, new DeviceListFragment())
                    .commit();
        }
    }
}
