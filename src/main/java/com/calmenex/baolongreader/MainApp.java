/*
 * Process-wide setup that runs before any activity. It initializes OkGo, chooses a download folder
 * for UpdateManager, reads the channel through DeviceinfoPlugin.getMeta and loads the first-run
 * flag into Constants.isNew, then configures Umeng analytics and push. The channel is read before
 * UpdateManager and UMConfigure because both take it. Constants.isNew is loaded here so that
 * EmptyActivity and PullActivity can read it.
 */
package com.calmenex.baolongreader;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.app.update.UpdateManager;
import com.lzy.okgo.OkGo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import io.flutter.app.FlutterApplication;

public class MainApp extends FlutterApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        //网络请求初始化
        OkGo.getInstance().init(this);

        //版本更新初始化
        // With no storage that qualifies, primary external storage, where the FileProvider looks.
        String sdCardPath = SDCardUtils.getExternalSdCardPath();
        if (sdCardPath == null) {
            sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // For example, a path of /storage/sdcard1 gives /storage/sdcard1/mofa/download/ with a
        // trailing slash.
        String folder = sdCardPath + "/mofa/download/";

        String channel = DeviceinfoPlugin.getMeta(this);

        // The default is true, so a fresh install with no stored value counts as new. MainActivity
        // and EmptyActivity later store false.
        Constants.isNew =  SPUtil.getBoolean(this,"isFirst",true);

        UpdateManager.getInstance()
                .init(this, "YOUR_UPDATE_APP_ID", "YOUR_UPDATE_APP_KEY", channel)
                .setFolder(folder);

        //友盟初始化
        UMConfigure.init(this,"YOUR_UMENG_APP_KEY"
                ,channel, UMConfigure.DEVICE_TYPE_PHONE,"YOUR_UMENG_PUSH_SECRET");


        UMConfigure.setLogEnabled(true);

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        //友盟推送初始化
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // The device token is only logged, and a failed registration is ignored.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.i("mofayuedu",deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        // Custom-action notification clicks get an empty handler, so they trigger nothing here.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }
}
