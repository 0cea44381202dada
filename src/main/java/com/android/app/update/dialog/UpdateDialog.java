/*
 * Shows the update described by an UpdateBean, then downloads the APK, checks it and hands it to
 * the system installer. UpdateManager creates this dialog, sets the bean and shows it; the bean
 * must be set before the view is created, or the size, description and button state are not filled
 * in. Tapping update switches to the progress panel, reports the start through
 * UpdateManager.clickOk and starts an OkDownload task keyed by the file MD5. That task's listener
 * drives the progress bar and, on finish, checks the MD5 and package name before installing. The
 * outcomes reached go through updateFailed, which reports the result code and closes the dialog.
 */
package com.android.app.update.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.update.R;
import com.android.app.update.UpdateManager;
import com.android.app.update.bean.UpdateBean;
import com.android.app.update.utils.DeviceUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

/**
 * 版本更新窗口
 */
public class UpdateDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set by UpdateManager before show; it supplies the size, text and type for the view and the
     * URL and MD5 for the download.
     */
    private UpdateBean updateBean;
    /**
     * The content panel holds the size, text and buttons; tapping update hides it and shows the
     * progress panel below.
     */
    private LinearLayout layout_dialog_update_content;
    private TextView tv_dialog_update_fileSize;
    private TextView tv_dialog_update_message;
    private Button btn_dialog_update_cancel;
    private Button btn_dialog_update_ok;
    private LinearLayout layout_dialog_update_progress;
    private ProgressBar pb_dialog_update_progressbar;
    private TextView tv_dialog_update_progress;

    public void setUpdateBean(UpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press does not close the dialog. With outside touches also ignored and the cancel
        // button hidden for type 2, only updateFailed closes a type 2 dialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, because the dialog's window hosts the view.
        View view = inflater.inflate(R.layout.dialog_update, null);
        layout_dialog_update_content = view.findViewById(R.id.layout_dialog_update_content);
        tv_dialog_update_fileSize = view.findViewById(R.id.tv_dialog_update_fileSize);
        tv_dialog_update_message = view.findViewById(R.id.tv_dialog_update_message);
        // Lets a long description scroll inside its TextView.
        tv_dialog_update_message.setMovementMethod(ScrollingMovementMethod.getInstance());
        btn_dialog_update_cancel = view.findViewById(R.id.btn_dialog_update_cancel);
        btn_dialog_update_ok = view.findViewById(R.id.btn_dialog_update_ok);
        layout_dialog_update_progress = view.findViewById(R.id.layout_dialog_update_progress);
        pb_dialog_update_progressbar = view.findViewById(R.id.pb_dialog_update_progressbar);
        tv_dialog_update_progress = view.findViewById(R.id.tv_dialog_update_progress);
        btn_dialog_update_cancel.setOnClickListener(this);
        btn_dialog_update_ok.setOnClickListener(this);
        if (updateBean != null) {
            // fileSize is divided by 1024 twice and shown with two decimals; for example, 5242880
            // gives "5.00M".
            tv_dialog_update_fileSize.setText("文件大小：" + String.format("%.2f", updateBean.getFileSize() / 1024.0 / 1024.0) + "M");
            tv_dialog_update_message.setText(updateBean.getDescription());
            if(updateBean.getType() == 2){
                btn_dialog_update_cancel.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_dialog_update_cancel) {
            dismiss();
        } else if (view.getId() == R.id.btn_dialog_update_ok) {
            layout_dialog_update_content.setVisibility(View.GONE);
            layout_dialog_update_progress.setVisibility(View.VISIBLE);
            // The start report goes out before the download begins; the final result is sent later
            // by updateFailed with type 2.
            UpdateManager.getInstance().clickOk(getActivity());
            startUpdate(updateBean);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only unregisters this dialog's listener from the task; the task itself is left in
        // OkDownload.
        if (updateBean != null && OkDownload.getInstance().hasTask(updateBean.getFileMD5())) {
            OkDownload.getInstance().getTask(updateBean.getFileMD5()).unRegister(updateBean.getFileMD5());
        }
    }

    /**
     * 开始更新
     *
     * @param updateBean 要更新版本的bean
     */
    private void startUpdate(UpdateBean updateBean) {
        try {
            // An empty URL, or one that DeviceUtil.isUrl rejects, is reported as code 2 and no
            // download starts.
            if (updateBean == null || TextUtils.isEmpty(updateBean.getDownurl())) {
                updateFailed(2, getActivity());
                return;
            }
            if (!DeviceUtil.isUrl(updateBean.getDownurl())) {
                updateFailed(2, getActivity());
                return;
            }
            GetRequest<File> getRequest = OkGo.<File>get(updateBean.getDownurl());
            // The MD5 serves as task tag, file name, extra and listener tag, so each offered
            // version has one task and one file named after its hash. Maximum priority puts it
            // ahead of other queued OkDownload tasks, and save stores the task in OkDownload's
            // database.
            OkDownload.request(updateBean.getFileMD5(), getRequest)
                    .fileName(updateBean.getFileMD5() + ".apk")
                    .priority(Integer.MAX_VALUE)
                    .extra1(updateBean.getFileMD5())
                    .save()
                    .register(new DownloadListener(updateBean.getFileMD5()) {

                        @Override
                        public void onStart(Progress progress) {

                        }

                        @Override
                        public void onProgress(Progress progress) {
                            // Speeds under 1024 KB/s show as whole KB/s, faster ones as M/s with
                            // two decimals. For example, 2621440 bytes/s is 2560 KB/s, so it shows
                            // 2.50M/s.
                            if ((progress.speed / 1024) < 1024) {
                                tv_dialog_update_progress.setText(String.format("%.2f", (progress.fraction * 100)) + "%    " + (progress.speed / 1024) + "KB/s");
                            } else {
                                tv_dialog_update_progress.setText(String.format("%.2f", (progress.fraction * 100)) + "%    " + String.format("%.2f", progress.speed / 1024.0 / 1024.0) + "M/s");
                            }
                            // fraction runs from 0 to 1, so 0.375 sets the bar to 37.
                            pb_dialog_update_progressbar.setProgress((int) (progress.fraction * 100));
                        }

                        @Override
                        public void onError(Progress progress) {
                            Toast.makeText(getActivity(), "onError：" + progress.status, Toast.LENGTH_LONG).show();
                            updateFailed(2, getActivity());
                        }

                        @Override
                        public void onFinish(File file, Progress progress) {
                            // Only a FINISH status is checked and installed; any other status at
                            // finish reports 2.
                            if (progress.status == Progress.FINISH) {
                                // Package name read from the downloaded APK file itself, for
                                // comparison with the running app.
                                String downloadPackageName = DeviceUtil.getAppPackageName(getActivity(), progress.filePath);
                                String md5 = DeviceUtil.getFileMD5(file);
                                // A missing MD5 or one that differs, ignoring case, deletes the
                                // task and its file and reports 3. A package name different from
                                // the running app's is deleted the same way and reports 4.
                                if (md5 == null || !md5.equalsIgnoreCase(updateBean.getFileMD5())) {
                                    try {
                                        if (OkDownload.getInstance().hasTask(updateBean.getFileMD5())) {
                                            OkDownload.getInstance().getTask(updateBean.getFileMD5()).remove(true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateFailed(3, getActivity());
                                } else if (!DeviceUtil.getAppPackageName(getActivity()).equals(downloadPackageName)) {
                                    try {
                                        if (OkDownload.getInstance().hasTask(updateBean.getFileMD5())) {
                                            OkDownload.getInstance().getTask(updateBean.getFileMD5()).remove(true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateFailed(4, getActivity());
                                } else {
                                    installApp(getActivity(), progress.filePath);
                                }
                            } else {
                                updateFailed(2, getActivity());
                            }
                        }

                        @Override
                        public void onRemove(Progress progress) {

                        }
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
            updateFailed(2, getActivity());
        }
    }

    /**
     * 安装应用
     *
     * @param mActivity     Activity
     * @param downloadPath  下载包路径
     */
    private void installApp(Activity mActivity, String downloadPath) {
        try {
            boolean hasInstallPermission = true;
            // From Android O the app needs the unknown-sources permission. Without it the user is
            // sent to that settings screen, code 6 is reported and this call does not install the
            // download.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                hasInstallPermission = mActivity.getPackageManager().canRequestPackageInstalls();
            }
            if (!hasInstallPermission) {
                Toast.makeText(mActivity, "安装应用需要打开未知来源权限，请去设置中开启权限", Toast.LENGTH_SHORT).show();
                Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                mActivity.startActivity(intent);
                updateFailed(6, mActivity);
                return;
            }
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N, FileProvider supplies a content URI with a read grant for the
            // installer. The authority string must match a provider declared in the manifest, or
            // getUriForFile throws and code 5 is reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri infoContentUri = FileProvider.getUriForFile(mActivity, "com.example.bookapp.fileprovider", new File(downloadPath));
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(infoContentUri, "application/vnd.android.package-archive");
            } else {
                installIntent.setDataAndType(Uri.fromFile(new File(downloadPath)), "application/vnd.android.package-archive");
            }
            mActivity.startActivity(installIntent);
            // Code 1 is reported as soon as the installer is launched, not when installation
            // completes; an exception while launching reports 5.
            updateFailed(1, mActivity);
        } catch (Exception e) {
            updateFailed(5, mActivity);
        }
    }

    /**
     * 更新结果回调
     *
     * @param errorCode2_6 0：更新开始，1：更新成功，2：网络连接失败，3：校验码不正确，4：包名不一致，5：安装包安装失败，6：权限不足；
     * @param mActivity    宿主Activity
     */
    private void updateFailed(int errorCode2_6, Activity mActivity) {
        // For a type 2 update, a new dialog with the same bean is shown on mActivity before this
        // one is dismissed, so the prompt returns even after code 1. Other types just report,
        // toast any code except 1, and close.
        UpdateManager.getInstance().downloadResult(getActivity(), errorCode2_6);
        if (errorCode2_6 != 1) {
            Toast.makeText(getActivity(), "更新失败：" + errorCode2_6, Toast.LENGTH_LONG).show();
        }
        if(updateBean != null && updateBean.getType() == 2){
            UpdateDialog updateDialog = new UpdateDialog();
            updateDialog.setUpdateBean(updateBean);
            updateDialog.show(mActivity.getFragmentManager(), "");
        }
        dismiss();
    }
}
