/*
 * Finds a writable storage directory with more than 1 MiB free. Primary external storage is tried
 * first. If it fails, the mount points listed in /system/etc/vold.fstab are checked in order, and
 * each is proven writable by creating and deleting a probe directory. The result is null when
 * nothing qualifies or on an unexpected error. The private helpers supply free space, mount state,
 * the mount list and the file text.
 */
package com.calmenex.baolongreader;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.FileInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SDCardUtils {

    @SuppressLint("SimpleDateFormat")
    public static String getExternalSdCardPath() {
        String path = null;

        File sdCardFile = null;
        String sdCardPath;
        ArrayList<String> devMountList;
        try {
            // The threshold is 1024*1024 = 1,048,576 bytes and must be exceeded. An unreadable
            // directory measures 0, so it always fails.
            if (isMounted() && getStorageSize(Environment.getExternalStorageDirectory()) > 1024*1024) {
                return Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            devMountList = getDevMountList();
            // The first mount point that passes wins, and later ones are never tried.
            for (String devMount : devMountList) {
                File file = new File(devMount);

                if (!file.isDirectory()) {
                    continue;
                }
                if (file.canWrite() && getStorageSize(file) > 1024*1024) {
                    sdCardPath = file.getAbsolutePath();
                    SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy_HHmmss");
                    // A timestamped name avoids an existing directory, for which mkdirs would
                    // return false.
                    String timestamp = format.format(new Date());
                    // only accept a mount point where a test directory can really be created
                    File test = new File(sdCardPath, "test_" + timestamp);
                    if (test.mkdirs()) {
                        test.delete();
                        sdCardFile = file;
                        break;
                    }
                }
            }

            // Without a passing mount point this stays null.
            if (sdCardFile != null) {
                path = sdCardFile.getAbsolutePath();
            }

            return path;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }




    /**
     * Free space is available blocks times block size. For example, 300 blocks of 4096 bytes gives
     * 1,228,800 bytes, which is above the 1 MiB threshold. A file that is missing, unreadable or
     * unwritable, or a StatFs failure, gives 0.
     */
    private static long getStorageSize(File file) {
        long size = 0;
        try {
            if (file.exists() && file.canRead() && file.canWrite()) {
                StatFs statFs = new StatFs(file.getPath());
                long blockSize = statFs.getBlockSize();
                long blockCount = statFs.getAvailableBlocks();
                size = blockSize * blockCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    @SuppressLint("NewApi")
    private static boolean isMounted() {
        try {
            // From API 11 on, emulated storage also counts as mounted. Older versions check
            // MEDIA_MOUNTED only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (Environment.isExternalStorageEmulated()
                        || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * The file is read as one space-joined string and split on single spaces. For each token
     * containing "dev_mount", the token two places later is taken as the mount point if that path
     * exists. For example, "dev_mount sdcard /mnt/sdcard auto" yields /mnt/sdcard. If the file is
     * missing, readFile gives null, split throws, and the exception is caught, so the list comes
     * back empty.
     */
    private static ArrayList<String> getDevMountList() {
        ArrayList<String> devMounts = new ArrayList<String>();
        try {
            String[] toSearch = readFile("/system/etc/vold.fstab").split(" ");
            for (int i = 0; i < toSearch.length; i++) {
                if (toSearch[i].contains("dev_mount")) {
                    if (new File(toSearch[i + 2]).exists()) {
                        devMounts.add(toSearch[i + 2]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return devMounts;
    }

    /**
     * Returns null when the path is not a regular file. Otherwise it returns every line followed
     * by one space, so line breaks become separators for the split in getDevMountList. On a read
     * error the text read so far is returned.
     */
    private static String readFile(String filePath) {

        String res = "";
        try {
            File file = null;
            file = new File(filePath);
            if (null == file || !file.isFile()) {
                return null;
            }
            java.io.InputStreamReader isr = null;
            java.io.BufferedReader br = null;
            String text = null;
            try {
                isr = new java.io.InputStreamReader(new FileInputStream(file));
                br = new java.io.BufferedReader(isr);
                while ((text = br.readLine()) != null) {
                    res += text + " ";
                }
                br.close();
                isr.close();
                // The readers are nulled after closing so the finally block does not close them
                // again.
                br = null;
                isr = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                        br = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (isr != null) {
                    try {
                        isr.close();
                        isr = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;

    }

}
