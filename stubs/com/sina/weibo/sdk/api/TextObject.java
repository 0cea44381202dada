/*
 * Stand-in for the Sina Weibo SDK's text object (an outside share service, not rebuilt here).
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
