/*
 * Stand-in for the Sina Weibo SDK's share callback (an outside share service, not rebuilt here).
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
