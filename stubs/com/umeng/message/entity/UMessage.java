/*
 * Stand-in for Umeng's push message (an outside push service, not rebuilt here).
 */
package com.umeng.message.entity;

public class UMessage {
}
