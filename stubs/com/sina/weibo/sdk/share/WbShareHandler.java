/*
 * Stand-in for the Sina Weibo SDK's share handler (an outside share service, not rebuilt here).
 * shareMessage asks the Weibo client to share the text with an activity for result;
 * doResultIntent reads the "share_result" that comes back: 0 success, 1 cancel, any other fail.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
    public static final int REQUEST_CODE = 765;
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent(ACTION_SHARE).putExtra("text", message.textObject.text);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || !data.hasExtra("share_result")) {
            return;
        }
        int shareResult = data.getIntExtra("share_result", -1);
        if (shareResult == 0) {
            callback.onWbShareSuccess();
        } else if (shareResult == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
