/*
 * Stand-in for Umeng's common SDK (an outside analytics and push service, not rebuilt here): the
 * configuration is written to android.util.Log.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init " + appkey + " channel " + channel);
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
