/*
 * Application subclass that keeps a static reference to itself for getInstance and sets the
 * analytics scenario type at startup; getInstance returns null until onCreate has run.
 */
package com.talmevan.zes;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;

public class ZzesApplication extends Application {
    static ZzesApplication xxGameApplication;
    @Override
    public void onCreate() {
        super.onCreate();
        xxGameApplication = this;
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public static ZzesApplication getInstance(){
        return xxGameApplication;
    }
}
