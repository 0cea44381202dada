/*
 * Holds one process-wide set of app credentials and channel, set by init, and uses them to talk to
 * the update server through OkGo. checkUpdate builds a device and app report, encrypts it with
 * SecretUtil, posts it, decrypts the reply and, when an update for this package and manifest
 * channel is offered, replaces any showing UpdateDialog with a new one; it reports the outcome to
 * the listener as a code. clickOk and downloadResult post the same report with an extra type and
 * result, and UpdateDialog calls them when the user accepts and when the download or install ends.
 * init must run before any of these calls, since they all read the static fields it sets.
 */
package com.android.app.update;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.app.update.bean.UpdateBean;
import com.android.app.update.dialog.UpdateDialog;
import com.android.app.update.utils.DeviceUtil;
import com.android.app.update.utils.JsonUtils;
import com.android.app.update.utils.SecretUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okserver.OkDownload;

import org.json.JSONObject;

/**
 * 版本更新控制器
 */
public class UpdateManager {
    /**
     * 检测更新Listener
     */
    public interface OnCkeckUpdateListener {
        /**
         * 回调方法
         *
         * @param code 状态码：0：有更新并弹出更新框  1-没有更新不弹出更新框 -1-初始化异常 -2网络连接失败 -3Json数据解析异常 -4界面绘制异常 其它-服务器返回错误
         */
        void onResult(int code);
    }

    // 更新服务器地址，可用系统属性 update.host 指向别的服务器
    private static final String HOST_URL = System.getProperty("update.host", "https://update.example/upapi/");
    /**
     * Application saved by init; checkUpdate compares the server's package name with its package
     * and reads the channel meta-data from it.
     */
    private static Application context;
    /**
     * Credentials and channel from init, copied into every request. They stay null until init
     * runs, and JSONObject.put with a null value removes the key, so requests then go out without
     * these fields.
     */
    private static String appId;
    private static String appKey;
    private static String channel;
    /**
     * The dialog from the last check that offered an update; it is static so a later check can
     * dismiss it before showing a new one.
     */
    private static UpdateDialog updateDialog;

    /**
     * 使用静态内部类的方式创建单例模式
     */
    private UpdateManager() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialization
     * creates the instance lazily and only once.
     */
    private static class UpdateHolder {
        private static final UpdateManager instance = new UpdateManager();
    }

    /**
     * 获取单例
     *
     * @return UpdateManager
     */
    public static UpdateManager getInstance() {
        return UpdateHolder.instance;
    }

    /**
     * 初始化方法
     *
     * @param app     Application
     * @param appId   应用ID
     * @param appKey  应用密匙
     * @param channel 渠道ID
     * @return UpdateManager
     */
    public UpdateManager init(Application app, String appId, String appKey, String channel) {
        // Later calls overwrite these static values, so the most recent init applies to every
        // request.
        context = app;
        UpdateManager.appId = appId;
        UpdateManager.appKey = appKey;
        UpdateManager.channel = channel;
        // OkGo is initialized here only if nothing has initialized it yet, so a host app that
        // already set it up keeps its own setup.
        if (OkGo.getInstance().getContext() == null) {
            OkGo.getInstance().init(app);
        }
        return this;
    }

    /**
     * 获取更新包下载LocalPath
     *
     * @return 本地路径
     */
    public String getFolder() {
        // Folder of the shared OkDownload instance, where UpdateDialog's download task saves the
        // APK.
        return OkDownload.getInstance().getFolder();
    }

    /**
     * 设置更新包下载LocalPath
     *
     * @param folder 本地路径
     * @return UpdateManager
     */
    public UpdateManager setFolder(String folder) {
        OkDownload.getInstance().setFolder(folder);
        return this;
    }

    /**
     * 检测版本更新
     *
     * @param activity              Activity
     * @param onCkeckUpdateListener 回调Listener
     */
    public void checkUpdate(final Activity activity, final OnCkeckUpdateListener onCkeckUpdateListener) {
        // The try covers only building and sending the request; a failure here reports -1, while
        // problems with the reply are reported from the callbacks.
        try {
            JSONObject jo = new JSONObject();
            // action selects the server operation. clickOk and downloadResult share a different
            // action and tell their reports apart by type.
            jo.put("action", "getupdata");
            jo.put("appId", appId);
            jo.put("appKey", appKey);
            jo.put("package", DeviceUtil.getAppPackageName(activity));
            jo.put("versionName", DeviceUtil.getAppVersionName(activity));
            jo.put("appversioncode", DeviceUtil.getAppVersionCore(activity));
            jo.put("channelId", channel);
            jo.put("imei", DeviceUtil.getImei(activity));
            jo.put("imsi", DeviceUtil.getImsi(activity));
            jo.put("mac", DeviceUtil.getMac(activity));
            jo.put("net", DeviceUtil.getNetType(activity));
            jo.put("brand", DeviceUtil.getBrand());
            jo.put("model", DeviceUtil.getModel());
            jo.put("osVersion", DeviceUtil.getOsVersion());
            jo.put("osLevel", DeviceUtil.getOsAPILevel());
            // The whole JSON is encrypted and sent as the body, tagged with the URL, never cached
            // and retried up to three times; the reply body is decrypted the same way in
            // onSuccess.
            OkGo.<String>post(HOST_URL).tag(HOST_URL)
                    .cacheMode(CacheMode.NO_CACHE).retryCount(3)
                    .upJson(SecretUtil.encrypt(jo.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                // A decryption or JSON failure lands in the catch below and
                                // reports -3.
                                String responseStr = SecretUtil.decrypt(response.body());
                                JSONObject responseJO = new JSONObject(responseStr);
                                // CODE 0 means the server handled the request; any other value
                                // reports 2 to the listener.
                                if (JsonUtils.getInt(responseJO, "CODE") == 0) {
                                    JSONObject DATA = JsonUtils.getJSONObject(responseJO, "DATA");
                                    int type = JsonUtils.getInt(DATA, "type");
                                    // type above 0 means an update is offered; UpdateDialog hides
                                    // its cancel button when type is 2.
                                    if (type > 0) {
                                        String packageName = JsonUtils.getString(DATA, "package");
                                        String channelName = JsonUtils.getString(DATA, "channel");
                                        // An update meant for another package or channel counts as
                                        // no update. For example, a reply with channel "beta"
                                        // while the manifest's MF_CHANNEL_VALUE is "prod" reports
                                        // 1 and shows nothing.
                                        if (!packageName.equals(context.getPackageName()) || !channelName.equals(getMeta(context))) {
                                            if (onCkeckUpdateListener != null) {
                                                onCkeckUpdateListener.onResult(1);
                                            }
                                            return;
                                        }
                                        String downurl = JsonUtils.getString(DATA, "downurl");
                                        String description = JsonUtils.getString(DATA, "description");
                                        // UpdateDialog divides fileSize by 1024 twice and shows
                                        // the result in M.
                                        int fileSize = JsonUtils.getInt(DATA, "fileSize");
                                        // fileMD5 later names the download task and the file, and
                                        // is compared with the hash of the downloaded file.
                                        String fileMD5 = JsonUtils.getString(DATA, "fileMD5");
                                        UpdateBean updateBean = new UpdateBean();
                                        updateBean.setType(type);
                                        updateBean.setDownurl(downurl);
                                        updateBean.setDescription(description);
                                        updateBean.setFileSize(fileSize);
                                        updateBean.setFileMD5(fileMD5);
                                        try {
                                            // A dialog still showing from an earlier check is
                                            // closed first, so only one update dialog is on
                                            // screen; any failure while dismissing is ignored so
                                            // that the new dialog is still tried.
                                            if (updateDialog != null && updateDialog.getShowsDialog()) {
                                                updateDialog.dismiss();
                                                updateDialog = null;
                                            }
                                        } catch (Exception e) {
                                        } catch (Error e) {
                                        }
                                        // 0 is reported if show returns normally; an exception or
                                        // error while creating or showing the dialog reports -4
                                        // instead.
                                        int showCode = 0;
                                        try {
                                            updateDialog = new UpdateDialog();
                                            updateDialog.setUpdateBean(updateBean);
                                            // Uses the framework FragmentManager because
                                            // UpdateDialog extends android.app.DialogFragment.
                                            updateDialog.show(activity.getFragmentManager(), "");
                                        } catch (Exception e) {
                                            showCode = -4;
                                        } catch (Error e) {
                                            showCode = -4;
                                        }
                                        if (onCkeckUpdateListener != null) {
                                            onCkeckUpdateListener.onResult(showCode);
                                        }
                                    } else {
                                        if (onCkeckUpdateListener != null) {
                                            onCkeckUpdateListener.onResult(1);
                                        }
                                    }
                                } else {
                                    if (onCkeckUpdateListener != null) {
                                        onCkeckUpdateListener.onResult(2);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (onCkeckUpdateListener != null) {
                                    onCkeckUpdateListener.onResult(-3);
                                }
                            } catch (Error e) {
                                // An Error, rather than an Exception, anywhere in the reply
                                // handling reports -4.
                                if (onCkeckUpdateListener != null) {
                                    onCkeckUpdateListener.onResult(-4);
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // Failed requests end here and report -2 to the listener.
                            super.onError(response);
                            if (onCkeckUpdateListener != null) {
                                onCkeckUpdateListener.onResult(-2);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (onCkeckUpdateListener != null) {
                onCkeckUpdateListener.onResult(-1);
            }
        }
    }

    /**
     * 点击“更新”的回调方法
     *
     * @param context Context
     */
    public void clickOk(Context context) {
        // Sent when the user taps update in UpdateDialog: type 1 with result 0 marks the update as
        // started. Both callbacks ignore the reply, and a failure while building the request only
        // prints the stack trace, so nothing reaches the caller.
        try {
            JSONObject jo = new JSONObject();
            jo.put("action", "upDatalogateData");
            jo.put("type", 1);
            jo.put("appId", appId);
            jo.put("appKey", appKey);
            jo.put("package", DeviceUtil.getAppPackageName(context));
            jo.put("versionName", DeviceUtil.getAppVersionName(context));
            jo.put("appversioncode", DeviceUtil.getAppVersionCore(context));
            jo.put("channelId", channel);
            jo.put("imei", DeviceUtil.getImei(context));
            jo.put("imsi", DeviceUtil.getImsi(context));
            jo.put("mac", DeviceUtil.getMac(context));
            jo.put("net", DeviceUtil.getNetType(context));
            jo.put("brand", DeviceUtil.getBrand());
            jo.put("model", DeviceUtil.getModel());
            jo.put("osVersion", DeviceUtil.getOsVersion());
            jo.put("osLevel", DeviceUtil.getOsAPILevel());
            jo.put("result", 0);//0：更新开始，1：更新成功，2：网络连接失败，3：校验码不正确，4：包名不一致，5：安装包安装失败，6：权限不足
            OkGo.<String>post(HOST_URL).tag(HOST_URL)
                    .cacheMode(CacheMode.NO_CACHE).retryCount(3)
                    .upJson(SecretUtil.encrypt(jo.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新结果的回调方法
     *
     * @param context      Context
     * @param errorCode2_6 0：更新开始，1：更新成功，2：网络连接失败，3：校验码不正确，4：包名不一致，5：安装包安装失败，6：权限不足；
     */
    public void downloadResult(Context context, int errorCode2_6) {
        // Reports how the download or install ended, using type 2 and the given result code.
        // UpdateDialog calls it through updateFailed with 1 on success and 2 to 6 on failure. The
        // reply is ignored.
        try {
            JSONObject jo = new JSONObject();
            jo.put("action", "upDatalogateData");
            jo.put("type", 2);
            jo.put("appId", appId);
            jo.put("appKey", appKey);
            jo.put("package", DeviceUtil.getAppPackageName(context));
            jo.put("versionName", DeviceUtil.getAppVersionName(context));
            jo.put("appversioncode", DeviceUtil.getAppVersionCore(context));
            jo.put("channelId", channel);
            jo.put("imei", DeviceUtil.getImei(context));
            jo.put("imsi", DeviceUtil.getImsi(context));
            jo.put("mac", DeviceUtil.getMac(context));
            jo.put("net", DeviceUtil.getNetType(context));
            jo.put("brand", DeviceUtil.getBrand());
            jo.put("model", DeviceUtil.getModel());
            jo.put("osVersion", DeviceUtil.getOsVersion());
            jo.put("osLevel", DeviceUtil.getOsAPILevel());
            jo.put("result", errorCode2_6);
            OkGo.<String>post(HOST_URL).tag(HOST_URL)
                    .cacheMode(CacheMode.NO_CACHE).retryCount(3)
                    .upJson(SecretUtil.encrypt(jo.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取渠道标识：需在AndroidManifest.xml里配置 key：MF_CHANNEL_VALUE
     *
     * @param context Context
     * @return 渠道标识
     */
    public static String getMeta(Context context) {
        // Reads MF_CHANNEL_VALUE from the application's manifest meta-data. Any exception,
        // including the one thrown when there is no meta-data at all and metaData is null, returns
        // "test"; a missing key alone returns null, and checkUpdate then treats every offered
        // update as not matching.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString("MF_CHANNEL_VALUE");
        } catch (Exception e) {
            return "test";
        }
    }
}
