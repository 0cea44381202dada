/*
 * Stand-in for Umeng's push registration callback (an outside push service, not rebuilt here).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
