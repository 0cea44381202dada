/*
 * Flutter host activity. It registers DeviceinfoPlugin and the generated plugins, installs the
 * Weibo SDK, starts the push agent and opens a method channel that answers with the runtime
 * permission outcome. Its static key and context are shared with EmptyActivity and PullActivity,
 * which check context to decide whether to answer DeviceinfoPlugin.result themselves. It also
 * forwards activity results to the Weibo handlers held in DeviceinfoPlugin, answers the pending
 * Weibo share result, and turns volume keys into Dart callbacks while Constants.isListen is true.
 */
package com.calmenex.baolongreader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity  implements WbShareCallback {
    /**
     * This holds the key from the launch intent until it is delivered. It is cleared on delivery,
     * by the trampoline activities, and in onDestroy.
     */
    public static String key;
    /**
     * This is the channel call waiting for the permission outcome. Each new call overwrites it.
     */
    MethodChannel.Result result;
    /**
     * This is the live instance, set in onCreate and cleared in onDestroy. Other activities treat
     * non-null as meaning the main screen is running.
     */
    public static MainActivity context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the flag that MainApp loads into Constants.isNew at process start.
        SPUtil.putBoolean(this,"isFirst",false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // DeviceinfoPlugin is registered by hand before the generated plugins.
        DeviceinfoPlugin.registerWith(this.registrarFor("com.example.reader.DeviceinfoPlugin"));
        GeneratedPluginRegistrant.registerWith(this);
        context = this;

        //注册sina分享回调
        WbSdk.install(this,new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,"
                        + "direct_messages_write,"
                        + "friendships_groups_read,"
                        + "friendships_groups_write,"
                        + "statuses_to_me_read,"
                        + "follow_app_official_microblog,invitation_write"));
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.onAppStart();

        //注册app通信通道
        MethodChannel methodChannel = new MethodChannel(getFlutterView(), "com.example.reader/device/request");
        // Every call on this channel is treated as a permission request, whatever its method name.
        // On API 23 and up the result is kept and answered after the check or the dialog. Below
        // that there are no runtime permissions, so it answers true at once.
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MainActivity.this.result = result;
                    requestAllPower();
                } else {
                    result.success(true);
                }



            }
        });

        //推送点击注册调用
        try {
            // The extra comes from EmptyActivity or PullActivity. If Dart is already waiting, the
            // key is delivered and cleared. Otherwise it stays in the static field.
            Intent intent = getIntent();
            key = intent.getStringExtra("key");
            if (key != null) {
                if (DeviceinfoPlugin.result != null) {
                    Log.i("mofayuedu","发送1");
                    Log.i("mofayuedu",key);
                    DeviceinfoPlugin.result.success(key);
                    key = null;
                    DeviceinfoPlugin.result = null;
                }
            }
            if(key != null){
                Log.i("mofayuedu",key);
            }else {
                Log.i("mofayuedu","null");
            }

        } catch (Exception e) {

        }


    }

    /**
     * Answers true at once only when all five permissions are already granted. If any one is
     * missing, for example only location is denied, all five are requested with code 1, and the
     * answer comes from onRequestPermissionsResult.
     */
    public void requestAllPower() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {


            result.success(true);

        } else {
            Log.i("mofareader","request");
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE

            }, 1);


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the one used by requestAllPower, is answered. Other codes leave the
        // pending result untouched.
        switch (requestCode) {
            case 1:

                // The first denial answers false and returns. An interrupted request returns empty
                // arrays and answers false.
                if (grantResults.length == 0) {
                    Log.i("mofareader","falied");
                    MainActivity.this.result.success(false);
                    return;
                }
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Log.i("mofareader","falied");
                        MainActivity.this.result.success(false);
                        return;
                    }
                }
                // This is reached only when every entry in grantResults was granted.
                Log.i("mofareader","successed");
                MainActivity.this.result.success(true);
                break;
            default:
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics stops the trampoline activities from delivering to a destroyed
        // instance and drops any waiting Dart call.
        context = null;
        key = null;
        DeviceinfoPlugin.result = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("mofayuedu","onResume");
        // The Umeng session is paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (DeviceinfoPlugin.mSsoHandler != null) {
            DeviceinfoPlugin.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if (DeviceinfoPlugin.shareHandler != null) {
            DeviceinfoPlugin.shareHandler.doResultIntent(data,this);
        }
    }

    @Override
    public void onWbShareSuccess() {
        Log.i("mofayuedu","wb sueccess");
        try {
            // Success answers true, while cancel and fail answer false. The result is nulled so a
            // share call is answered once, and exceptions from answering are swallowed.
            if (DeviceinfoPlugin.wbShareResult != null) {
                DeviceinfoPlugin.wbShareResult.success(true);
                DeviceinfoPlugin.wbShareResult = null;
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onWbShareCancel() {
        Log.i("mofayuedu","wb cancel");
        try {
            if (DeviceinfoPlugin.wbShareResult != null) {
                DeviceinfoPlugin.wbShareResult.success(false);
                DeviceinfoPlugin.wbShareResult = null;
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onWbShareFail() {
        Log.i("mofayuedu","wb fail");
        try {
            if (DeviceinfoPlugin.wbShareResult != null) {
                DeviceinfoPlugin.wbShareResult.success(false);
                DeviceinfoPlugin.wbShareResult = null;
            }
        }catch (Exception e){

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("mofayuedu",event.toString());
        // While Constants.isListen is set, volume up sends true and volume down sends false on
        // VolumeResult. The key is consumed so the system volume does not change, and VolumeResult
        // is kept so it can fire for repeated presses. Otherwise, and for all other keys, default
        // handling runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(Constants.isListen){
                    if(DeviceinfoPlugin.VolumeResult != null){
                        DeviceinfoPlugin.VolumeResult.success(true);
                    }
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(Constants.isListen){
                    if(DeviceinfoPlugin.VolumeResult != null){
                        DeviceinfoPlugin.VolumeResult.success(false);
                    }
                    return true;
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
