/*
 * Stand-in for the Sina Weibo SDK's login handler (an outside sign-in service, not rebuilt here).
 * authorize asks the Weibo client for a login with an activity for result; authorizeCallBack reads
 * the answer that comes back: "uid" and "access_token" on success, "error_code" and "error_message"
 * on failure, RESULT_CANCELED for a cancel.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final String ACTION_LOGIN = "com.sina.weibo.sdk.action.LOGIN";
    public static final int REQUEST_CODE = 32973;
    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        Intent intent = new Intent(ACTION_LOGIN);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        WbAuthListener waiting = listener;
        listener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            waiting.cancel();
        } else if (data.hasExtra("error_code")) {
            waiting.onFailure(new WbConnectErrorMessage(data.getStringExtra("error_code"), data.getStringExtra("error_message")));
        } else {
            waiting.onSuccess(new Oauth2AccessToken(data.getStringExtra("uid"), data.getStringExtra("access_token")));
        }
    }
}
