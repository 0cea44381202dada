/*
 * Stand-in for the Sina Weibo SDK's login listener (an outside sign-in service, not rebuilt here).
 */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage error);
}
