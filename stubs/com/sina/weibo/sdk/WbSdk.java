/*
 * Stand-in for the Sina Weibo SDK (an outside sign-in and share service, not rebuilt here): there
 * is no SDK to set up, so install does nothing.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    public static void install(Context context, AuthInfo info) {
    }
}
