/*
 * Stand-in for the Sina Weibo SDK (an outside sign-in and share service, not rebuilt here). It
 * keeps the app's AuthInfo for the login and share requests.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
