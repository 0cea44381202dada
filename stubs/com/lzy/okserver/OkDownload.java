/*
 * Stand-in for OkServer 2's download manager (not served by any registry here): download tasks by
 * tag, saving into one folder.
 */
package com.lzy.okserver;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();
    private final Map<String, DownloadTask> tasks = new HashMap<>();
    private String folder;

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public static DownloadTask request(String tag, GetRequest<File> request) {
        // This always makes a new task and replaces any task already under the same tag, whereas
        // OkDownload returns the existing task for that tag.
        DownloadTask task = new DownloadTask(tag, request.url, INSTANCE.folder);
        INSTANCE.tasks.put(tag, task);
        return task;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public boolean hasTask(String tag) {
        return tasks.containsKey(tag);
    }

    public DownloadTask getTask(String tag) {
        return tasks.get(tag);
    }

    public void removeTask(String tag) {
        tasks.remove(tag);
    }
}
