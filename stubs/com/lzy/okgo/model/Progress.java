/*
 * Stand-in for OkGo 3's download progress (not served by any registry here).
 */
package com.lzy.okgo.model;

public class Progress {
    public static final int LOADING = 2;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public float fraction;
    // bytes a second
    public long speed;
    public int status;
    public String filePath;
}
