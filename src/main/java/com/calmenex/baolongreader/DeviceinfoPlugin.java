/*
 * Answers the Flutter channel "com.example.reader/device" for the launch key, volume-key
 * listening, Weibo login and share, and update checks. Calls that cannot be answered at once park
 * their Result in a public static field (result, VolumeResult, wbShareResult) for other classes to
 * complete later. The Weibo handlers are kept in statics too, so they outlive the call that made
 * them. Each registration creates one plugin bound to the registrar's Activity.
 */
package com.calmenex.baolongreader;

import android.app.Activity;
import android.content.Context;

import com.android.app.update.UpdateManager;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * The app's Flutter plugin on "com.example.reader/device". The results it keeps in the statics are
 * answered later by MainActivity, EmptyActivity and PullActivity.
 */
public class DeviceinfoPlugin implements MethodChannel.MethodCallHandler {
    // getKey waiting for a launch key
    public static MethodChannel.Result result;
    // listenVolume waiting for volume keys
    public static MethodChannel.Result VolumeResult;
    // weiboShare waiting for the share callback
    public static MethodChannel.Result wbShareResult;
    public static SsoHandler mSsoHandler;
    public static WbShareHandler shareHandler;

    private final Activity activity;

    private DeviceinfoPlugin(Activity activity) {
        this.activity = activity;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), "com.example.reader/device");
        // The plugin keeps registrar.activity(); Weibo and update calls later run against that
        // activity.
        channel.setMethodCallHandler(new DeviceinfoPlugin(registrar.activity()));
    }

    /**
     * 渠道标识，与版本更新使用同一个值
     */
    public static String getMeta(Context context) {
        return UpdateManager.getMeta(context);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        switch (call.method) {
            case "getKey":
                // A key that arrived before Dart asked is answered now and cleared, so it is
                // handed out once; otherwise this Result waits in the static field, replacing any
                // earlier waiting one.
                if (MainActivity.key != null) {
                    result.success(MainActivity.key);
                    MainActivity.key = null;
                } else {
                    DeviceinfoPlugin.result = result;
                }
                break;
            case "listenVolume":
                // Only a Boolean true argument turns listening on; null, false or any other value
                // turns it off.
                Constants.isListen = Boolean.TRUE.equals(call.arguments);
                if (Constants.isListen) {
                    // The call stays unanswered here; volume presses are answered through
                    // VolumeResult elsewhere.
                    VolumeResult = result;
                } else {
                    VolumeResult = null;
                    // Stopping drops the stored listener and answers this call at once with null.
                    result.success(null);
                }
                break;
            case "weiboLogin":
                // Each login creates a new SsoHandler that replaces the previous one in the static
                // field.
                mSsoHandler = new SsoHandler(activity);
                mSsoHandler.authorize(new WbAuthListener() {
                    @Override
                    public void onSuccess(Oauth2AccessToken token) {
                        Map<String, String> user = new HashMap<>();
                        user.put("uid", token.getUid());
                        user.put("token", token.getToken());
                        // Success answers a map of uid and token; cancel answers null; failure
                        // answers a channel error with the SDK's code and message.
                        result.success(user);
                    }

                    @Override
                    public void cancel() {
                        result.success(null);
                    }

                    @Override
                    public void onFailure(WbConnectErrorMessage error) {
                        result.error(error.getErrorCode(), error.getErrorMessage(), null);
                    }
                });
                break;
            case "weiboShare":
                TextObject textObject = new TextObject();
                // The argument must be a String or null; any other type throws ClassCastException
                // here.
                textObject.text = (String) call.arguments;
                WeiboMultiMessage message = new WeiboMultiMessage();
                message.textObject = textObject;
                // The Result is stored before sharing starts so the share callback can answer it;
                // a second share overwrites one still waiting.
                wbShareResult = result;
                shareHandler = new WbShareHandler(activity);
                shareHandler.registerApp();
                shareHandler.shareMessage(message, false);
                break;
            case "checkUpdate":
                UpdateManager.getInstance().checkUpdate(activity, new UpdateManager.OnCkeckUpdateListener() {
                    @Override
                    public void onResult(int code) {
                        // The update listener's code is passed to Dart unchanged as an int.
                        result.success(code);
                    }
                });
                break;
            default:
                // Any other method name answers notImplemented.
                result.notImplemented();
        }
    }
}
