/*
 * Stand-in for OkGo 3's GET request (not served by any registry here): the download task of
 * OkDownload fetches its URL.
 */
package com.lzy.okgo.request;

public class GetRequest<T> {
    public final String url;

    public GetRequest(String url) {
        this.url = url;
    }
}
