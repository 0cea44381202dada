/*
 * Stand-in for OkGo 3's cache modes (not served by any registry here); nothing is cached.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
