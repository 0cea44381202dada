/*
 * Null-tolerant wrappers over JSONObject's opt getters: a null object gives 0, "" or null, and a
 * missing key gets the opt default for its type.
 */
package com.android.app.update.utils;

import org.json.JSONObject;

/**
 * JSON取值：缺少的键或对象读作0、""或null，不抛异常
 */
public class JsonUtils {

    public static int getInt(JSONObject jo, String key) {
        return jo == null ? 0 : jo.optInt(key);
    }

    public static String getString(JSONObject jo, String key) {
        return jo == null ? "" : jo.optString(key);
    }

    public static JSONObject getJSONObject(JSONObject jo, String key) {
        return jo == null ? null : jo.optJSONObject(key);
    }
}
