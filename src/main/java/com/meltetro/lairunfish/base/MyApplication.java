/*
 * Initialises the SMS verification SDK and the xUtils library when the application starts. If the
 * SMS setup throws, the failure is only logged, so xUtils is still initialised and the app keeps
 * starting.
 */
package com.meltetro.lairunfish.base;

import android.app.Application;

import cn.smssdk.SMSSDK;

import com.meltetro.lairunfish.utils.LogUtils;

import org.xutils.x;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        }catch (Exception e){
            LogUtils.i("短信验证功能","初始化失败");
        }
        initXutils();
    }
    private void initXutils() {
        x.Ext.init(this);
        x.Ext.setDebug(false); // 是否输出debug日志
    }
    public interface PushMsgListener {//推送消息监听
    }
}
