/*
 * Stand-in for the Sina Weibo SDK's share message (an outside share service, not rebuilt here).
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
