/*
 * Stand-in for OkServer 2's download task (not served by any registry here): a real HTTP GET with
 * java.net on a worker thread into the download folder, reported to the listeners on the main
 * thread.
 */
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask {
    private final String tag;
    private final String url;
    private final String folder;
    private final List<DownloadListener> listeners = new ArrayList<>();
    private final Progress progress = new Progress();
    private String fileName;

    public DownloadTask(String tag, String url, String folder) {
        this.tag = tag;
        this.url = url;
        this.folder = folder;
    }

    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * Priority, and extra1 below, are ignored here, though OkServer stores them with the task's
     * progress.
     */
    public DownloadTask priority(int priority) {
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        return this;
    }

    /**
     * Nothing is saved here: the call only returns the task, whereas OkServer writes the task to
     * its database.
     */
    public DownloadTask save() {
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    public void unRegister(String tag) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (tag.equals(listeners.get(i).tag)) {
                listeners.remove(i);
            }
        }
    }

    public void start() {
        final File file = new File(folder, fileName);
        progress.filePath = file.getAbsolutePath();
        progress.status = Progress.LOADING;
        for (DownloadListener listener : listeners) {
            listener.onStart(progress);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(file);
                    progress.status = Progress.FINISH;
                } catch (Exception e) {
                    progress.status = Progress.ERROR;
                }
                deliver(file);
            }
        }).start();
    }

    private void download(File file) throws Exception {
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() / 100 != 2) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        long total = connection.getContentLengthLong();
        long done = 0;
        long start = System.nanoTime();
        // FileOutputStream truncates the file, so a restarted download begins again from zero,
        // whereas OkServer resumes a partial file.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                progress.fraction = total > 0 ? (float) done / total : 0;
                progress.speed = done * 1000000000L / Math.max(1, System.nanoTime() - start);
                deliver(null);
            }
        }
    }

    // file null: a progress report
    private void deliver(final File file) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    if (file == null) {
                        listener.onProgress(progress);
                    } else if (progress.status == Progress.FINISH) {
                        listener.onFinish(file, progress);
                    } else {
                        listener.onError(progress);
                    }
                }
            }
        });
    }

    public void remove(boolean isDeleteFile) {
        OkDownload.getInstance().removeTask(tag);
        if (isDeleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        for (DownloadListener listener : listeners) {
            listener.onRemove(progress);
        }
    }
}
