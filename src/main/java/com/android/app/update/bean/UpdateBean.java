/*
 * Holds one new-version record from the update server as a mutable bean: the update type, download
 * URL, description text, file size in bytes and expected MD5 of the file. Each field has a plain
 * getter and setter with no checks, so unset ints read 0 and unset strings read null.
 */
package com.android.app.update.bean;

/**
 * 服务器返回的新版本信息
 */
public class UpdateBean {
    // 1：可选更新，2：强制更新
    private int type;
    private String downurl;
    private String description;
    // 字节
    private int fileSize;
    private String fileMD5;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }
}
