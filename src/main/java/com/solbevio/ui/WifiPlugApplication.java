/*
 * Initializes the cloud SDK once per process, before any Activity runs, with the domain, mode and
 * region values from Config.
 */
package com.solbevio.ui;

import android.app.Application;

import com.bradalin.cloudservice.AC;
import com.solbevio.configuration.Config;

/**
 * 应用入口: 用Config的域信息初始化云端SDK(云端地址取ACConfiguration的设置)
 */
public class WifiPlugApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AC.init(this, Config.MAJORDOAMIN, Config.MAJORDOMAINID, Config.APP_MODE, Config.APP_REGIONAL);
    }
}
