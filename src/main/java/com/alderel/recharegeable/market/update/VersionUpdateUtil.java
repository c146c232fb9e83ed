/*
 * Drives the in-app update flow through one shared controller: it posts a version check, fills
 * VersionUpdateInfo from the JSON reply and shows an update prompt; accepting checks the SD card,
 * downloads the APK with resume enabled into a temp folder, copies it to the APK folder and starts
 * installation. A background path, autoUpdateRecharge, downloads silently at launch when the flag
 * is autoUpdate, or wifiAutoUpdate on Wi-Fi, and then offers an install prompt. setContext must
 * run before anything else, since it supplies the resources and the HttpUtil taken from an
 * HttpActivity. Dialogs are cached in fields and rebuilt only after clearUpdateProgress or
 * clearInstallTipDialog null them.
 */
package com.alderel.recharegeable.market.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.base.RechargeApplication;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.dialog.PromtDialog;
import com.alderel.recharegeable.market.dialog.StripProgressDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.http.HttpUtil;
import com.alderel.recharegeable.market.json.GetRechargeVersion;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.utils.ApkOperatorUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 自动更新提示
 */
public class VersionUpdateUtil {

    /**
     * Shared instance; its dialogs, flags and requests outlive any single activity and are reused
     * across calls.
     */
    private static VersionUpdateUtil updateUtil = null;
    private PromtDialog getVersionErrorDialog;
    private PromtDialog updateTipDialog;
    private PromtDialog setupTipDialog;
    private CircularProgressDialog PrograssDialog;
    private StripProgressDialog updateProgressDialog;
    private PromtDialog noSdcardDialog;
    private Resources resource;
    private Context context;
    private HttpUtil versionHttpUtil;
    private HttpRequest checkVersionRequest;
    private HttpRequest updateRequest;
    /**
     * Copied from isBack only when a download actually starts, and read by the download callback
     * to choose silent or dialog handling.
     */
    private boolean isBackgroundUpdate = false;// 是否为后台升级
    private boolean updateFinishCloseAppFlag = false;// 是否在更新成功后关闭应用
    /**
     * Cleared by isAutoUpdate on first use so the silent flow runs once; set back to true when a
     * background download or copy fails so a later call can try again.
     */
    private boolean startAutoUpdateFlag = true;// 在启动时是否启动自动更新流程

    /**
     * 设置是否触发自动更新
     */
    public void setStartAutoUpdateFlag(boolean startAutoUpdateFlag) {
        this.startAutoUpdateFlag = startAutoUpdateFlag;
    }

    /**
     * Run after a non-forced cancel; replaced on every createUpdateTipdialog(listener, flag) call,
     * and the version check passes null.
     */
    private View.OnClickListener cancelUpdateOnClickListener;

    /**
     * 获取对象
     */
    public static VersionUpdateUtil getInstance() {
        if (updateUtil == null) {
            updateUtil = new VersionUpdateUtil();
            // 每次口袋游戏重启,把startAutoUpdateFlag置为true
            updateUtil.startAutoUpdateFlag = true;
        }
        // Each call stops the latest APK download on the HttpUtil held from the last setContext,
        // so merely fetching the instance cancels a download in progress.
        if (updateUtil.updateRequest != null
                && updateUtil.versionHttpUtil != null) {
            updateUtil.versionHttpUtil.stopOneRequest(updateUtil.updateRequest);
        }
        return updateUtil;
    }

    /**
     * 设置上下文对象
     */
    public VersionUpdateUtil setContext(Context context) {
        // The cast requires an HttpActivity; its httputil becomes the queue for every later
        // request and stop call, so passing a new activity moves them to that activity's queue.
        this.context = context;
        resource = context.getResources();
        versionHttpUtil = ((HttpActivity) this.context).httputil;
        return this;
    }

    /**
     * 检查版本号
     */
    public void checkGameCenterVersion(boolean isShowDialog) {
        // The reply is saved to getVersion.json in the temp folder and read back from there by
        // checkVersionCallback.
        String postData = GetRechargeVersion.getVersionJson(context);
        String getVersionDataFilePath = FileCache.getTempFilesFolderPath()
                + "getVersion.json";
        checkVersionRequest = new HttpRequest(context,
                Constant.getRechargeVersionUrl(), getVersionDataFilePath,
                HttpConst.HTTP_POST, postData);
        checkVersionRequest.setCallback(new checkVersionCallback());
        versionHttpUtil.addHttpTask(checkVersionRequest);
        if (isShowDialog) {
            showCustomProgressDialog();
        }
    }

    /**
     * 检测版本进度条对话框
     */
    private void showCustomProgressDialog() {
        // Built once and reused; dismissing it by its close button or by cancel stops every
        // request on the queue, not only the version check.
        if (PrograssDialog == null) {
            PrograssDialog = CircularProgressDialog
                    .getCircularProgressDialog(context);

            PrograssDialog.setContent(R.string.checkversion);
            PrograssDialog
                    .setCloseButtonClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            closeProgressDialog();// 释放对象
                            // 终止请求
                            versionHttpUtil.stopAllRequest();
                        }
                    });
            PrograssDialog.setOnCancleListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    closeProgressDialog();// 释放对象
                    versionHttpUtil.stopAllRequest();
                }
            });
        }
        PrograssDialog.show();
    }
    
    /**
     * 关闭检测版本进度条提示
     */
    public void closeProgressDialog() {
        // Nulling the field makes the next showCustomProgressDialog build a fresh dialog.
        if (PrograssDialog != null) {
            PrograssDialog.close();
            PrograssDialog = null;
        }
    }

    /**
     * 更新出错提示框
     */
    public void createUpdateErrorDialog(String content, String tip) {
        // Title and texts are set only when the dialog is built, so a call while it is still
        // cached shows the earlier texts; the left button runs the shared cancel handling.
        if (getVersionErrorDialog == null) {
            getVersionErrorDialog = PromtDialog.getPromtDialog(context);
            getVersionErrorDialog.setDialogTitleText(content);
            getVersionErrorDialog.setDialogContentText(tip);
            getVersionErrorDialog
                    .setDialogLeftButtonText("\u53d6\u6d88");
            getVersionErrorDialog
                    .setDialogLeftButtonOnclickListener(new CancelUpdateOnclickListener());
            getVersionErrorDialog
                    .setDialogRightButtonText("\u91cd\u8bd5");
            getVersionErrorDialog.setCancelable(false);
            getVersionErrorDialog
                    .setDialogRightButtonOnclickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // All update dialogs are cleared first so the progress dialog that
                            // updateRecharge opens is the only one left; false makes the retry a
                            // visible download.
                            clearUpdateProgress();
                            updateRecharge(false);
                        }
                    });
        }
        getVersionErrorDialog.show();
    }

    /**
     * 创建版本更新对话框
     */
    public void createUpdateTipdialog(View.OnClickListener updateTipOnClickListener,
            boolean isCloseFinish) {
        // Both flags are overwritten on every call, even when the cached dialog is shown again
        // unchanged.
        this.updateFinishCloseAppFlag = isCloseFinish;
        this.cancelUpdateOnClickListener = updateTipOnClickListener;
        if (updateTipDialog == null) {
            updateTipDialog = PromtDialog.getPromtDialog(context);
            updateTipDialog.setDialogTitleText(R.string.app_name);
            // 获取数据
            VersionUpdateInfo updateInfo = VersionUpdateInfo.getInstance();
            updateTipDialog.setDialogContentText(updateInfo
                    .getLastestVersionDes());

            updateTipDialog.setCancelable(false);

            // Under forceUpdate the left button's cancel handling quits the app, so it gets a
            // different label than the plain postpone case.
            if (updateInfo.getUpdateFlag() == VersionUpdateInfo.UpdateFlag.forceUpdate) {
                updateTipDialog.setDialogLeftButtonText(R.string.strGiveUp);
            } else {
                updateTipDialog.setDialogLeftButtonText(R.string.strNextTime);
            }

            // 取消更新按钮的事件添加
            updateTipDialog
                    .setDialogLeftButtonOnclickListener(new CancelUpdateOnclickListener());

            // 添加更新按钮
            updateTipDialog.setDialogRightButtonText(R.string.strUpdateNow);
            updateTipDialog
                    .setDialogRightButtonOnclickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Clears this prompt and any other update dialog before starting a
                            // visible download.
                            clearUpdateProgress();
                            updateRecharge(false);

                        }
                    });
        }
        updateTipDialog.show();
    }

    /**
     * 新版本路径
     */
    private String getApkPath() {
        VersionUpdateInfo versionInfo = VersionUpdateInfo.getInstance();
        // File name is the app name, the latest version name, "_", the version code and ".apk";
        // with version "1.2" and code 5 the name ends in "1.2_5.apk" inside the APK folder.
        String myPath = FileCache.getApkFolderPath()
                + resource.getString(R.string.app_name)
                + versionInfo.getLastestVersionName() + "_"
                + versionInfo.getLastestVersionCode() + ".apk";
        return myPath;
    }

    /**
     * 获取临时提存放路径
     */
    private String getTmpApkPath() {
        VersionUpdateInfo versionInfo = VersionUpdateInfo.getInstance();
        // Same file name as getApkPath but in the temp folder; the download writes here so the
        // final path only ever receives a copied, complete package.
        String myPath = FileCache.getTmpApkFolderPath()
                + resource.getString(R.string.app_name)
                + versionInfo.getLastestVersionName() + "_"
                + versionInfo.getLastestVersionCode() + ".apk";
        return myPath;
    }

    /**
     * sdcard错误提示
     */
    public void createUpdateTipdialog(int strId) {
        // Message is fixed when the dialog is built, so a second call with a different strId while
        // it is cached shows the first message; its only button runs the shared cancel handling,
        // which quits under forceUpdate.
        if (noSdcardDialog == null) {
            noSdcardDialog = PromtDialog.getPromtDialog(context);
            noSdcardDialog.setDialogTitleText(R.string.app_name);
            noSdcardDialog.setDialogContentText(strId);
            noSdcardDialog.setCancelable(false);
            noSdcardDialog.setDialogLeftButtonOnclickListener(null);
            // 添加确定按钮
            noSdcardDialog.setDialogRightButtonText(R.string.ok);
            noSdcardDialog
                    .setDialogRightButtonOnclickListener(new CancelUpdateOnclickListener());
        }
        noSdcardDialog.show();
    }

    /**
     * 开始自动更新前的检测工作，主要检测sdcard是否可用
     */
    public void updateRecharge(boolean isBack) {
        // Result 1 leads to the no-space message and 2 to the no-card message; any other value
        // starts the download. Background calls show nothing on these two results and leave
        // startAutoUpdateFlag false, so the silent flow does not retry on its own.
        int resultCode = FileCache.isExistSdCard(context);
        if (resultCode == 1) {
            if (!isBack) {
                createUpdateTipdialog(R.string.str_sdcard_nospace);// 提示sdcard空间不足
            }
        } else if (resultCode == 2) {
            if (!isBack) {
                createUpdateTipdialog(R.string.str_sdcard_notexist);// 提示sdcard不存在
            }
        } else {
            // Set only on this branch, so the SD card failure paths keep whatever value an earlier
            // download left.
            isBackgroundUpdate = isBack;
            VersionUpdateInfo versionInfo = VersionUpdateInfo.getInstance();
            // Replaces updateRequest each time; cancel handling and getInstance stop only this
            // most recent request.
            updateRequest = new HttpRequest(context, versionInfo.getApkUrl(),
                    getTmpApkPath(), HttpConst.HTTP_GET);
            updateRequest.setCallback(new updateGameCenterCallback());
            updateRequest.setBreakPoint(true);// 断点续传
            versionHttpUtil.addHttpTask(updateRequest);
            // 条形进度条对话框
            if (!isBackgroundUpdate) {
                initUpdataProgressDialog();
            }
        }
    }

    /**
     * 初始化软件更新进度条对话框
     */
    public void initUpdataProgressDialog() {
        // Built once starting at 0 percent; its cancel button uses the same handling as the
        // prompt's left button.
        if (updateProgressDialog == null) {
            updateProgressDialog = StripProgressDialog
                    .getStripProgressDialog(context);
            updateProgressDialog.setTitle(R.string.soft_update);
            updateProgressDialog.setProgress(0);
            updateProgressDialog
                    .setDialogCancelButtonOnclickListener(new CancelUpdateOnclickListener());
        }
        updateProgressDialog.show();
    }

    /**
     * Dismisses and nulls the four update dialogs so the next create call rebuilds them with
     * current data; the install prompt is left to clearInstallTipDialog.
     */
    public void clearUpdateProgress() {
        if (getVersionErrorDialog != null) {
            getVersionErrorDialog.dismiss();
            getVersionErrorDialog = null;
        }

        if (updateTipDialog != null) {
            updateTipDialog.dismiss();
            updateTipDialog = null;
        }

        if (updateProgressDialog != null) {
            updateProgressDialog.dismiss();
            updateProgressDialog = null;
        }

        if (noSdcardDialog != null) {
            noSdcardDialog.dismiss();
            noSdcardDialog = null;
        }
    }

    public void clearInstallTipDialog() {
        if (setupTipDialog != null) {
            setupTipDialog.dismiss();
            setupTipDialog = null;
        }
    }

    /**
     * 新版本安装包是否已存在
     */
    public boolean isExistApk(Activity act) {
        VersionUpdateInfo versionInfo = VersionUpdateInfo.getInstance();
        // Same path as getApkPath; a file only reaches it after a full download and a successful
        // copy, and the version name and code in the name tie it to the current latest info.
        String myPath = FileCache.getApkFolderPath()
                + resource.getString(R.string.app_name)
                + versionInfo.getLastestVersionName() + "_"
                + versionInfo.getLastestVersionCode() + ".apk";
        File file = new File(myPath);
        return file.exists();
    }

    /**
     * 判断是否游戏进行静默更新
     */
    public boolean isAutoUpdate(Activity act) {
        // 只有startAutoUpdateFlag为true时才会触发自动更新流程，
        // 用startAutoUpdateFlag来过滤重复触发
        if (startAutoUpdateFlag == true) {
            // Cleared before the flag is checked, so even a noUpdate or non-Wi-Fi result uses up
            // the single attempt until something sets it back.
            startAutoUpdateFlag = false;
            if (VersionUpdateInfo.getInstance().getUpdateFlag() == VersionUpdateInfo.UpdateFlag.autoUpdate) {
                return true;
            } else if ((VersionUpdateInfo.getInstance().getUpdateFlag() == VersionUpdateInfo.UpdateFlag.wifiAutoUpdate)
                    && (SystemData.getNetType(act).equals("Wifi"))) {
                // 在wifi状态才提示更新
                return true;
            }
        }
        return false;
    }
    /**
     * 静默更新
     */
    public void autoUpdateRecharge(Activity act) {
        // A package already in the APK folder only needs the install prompt; otherwise a silent
        // download starts and its success callback shows that prompt.
        if (isAutoUpdate(act)) {
            if (isExistApk(act)) {
                showUpdateDialog();
            } else {// 没有下载到本地，重新下载apk
                updateRecharge(true);
            }
        }
    }

    /**
     * 提示用户安装新版本
     */
    public void showUpdateDialog() {
        // Built once; its text is the latest description plus an install tip line, and later
        // installs the package from the final APK path.
        if (setupTipDialog == null) {
            setupTipDialog = PromtDialog.getPromtDialog(context);
            setupTipDialog.setDialogTitleText(R.string.app_name);
            setupTipDialog.setDialogContentText(VersionUpdateInfo
                    .getInstance().getLastestVersionDes()
                    + "\n"
                    + context.getResources().getString(
                            R.string.strAutoUpdateInstallTip));
            setupTipDialog.setDialogLeftButtonText(R.string.strInstallLater);
            setupTipDialog.setCancelable(false);

            // 稍后安装按钮的事件添加
            setupTipDialog.setDialogLeftButtonOnclickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clearInstallTipDialog();
                }
            });
            // 添加安装按钮
            setupTipDialog.setDialogRightButtonText(R.string.strInstall);
            setupTipDialog.setDialogRightButtonOnclickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 安装新版
                    clearInstallTipDialog();
                    ApkOperatorUtil.installApk(context, getApkPath());
                }
            });
        }
        setupTipDialog.show();
    }

    class CancelUpdateOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both branches stop the current download and clear the update dialogs; under
            // forceUpdate the app then quits, otherwise the caller's listener runs if one was
            // given.
            if (VersionUpdateInfo.getInstance().getUpdateFlag() == VersionUpdateInfo.UpdateFlag.forceUpdate) {// 如果是强制更新的
                versionHttpUtil.stopOneRequest(updateRequest);
                clearUpdateProgress();
                RechargeApplication.getContext().quitApp(context, true);
            } else {
                versionHttpUtil.stopOneRequest(updateRequest);
                clearUpdateProgress();
                if (cancelUpdateOnClickListener != null) {
                    cancelUpdateOnClickListener.onClick(v);
                }
            }
        }
    }

    /**
     * 更新安装包回调
     */
    class updateGameCenterCallback implements HttpFinishCallback {
        @Override
        public void finishCallback(HttpRequest request, int resultMsg) {
            // HTTP_PROCESS may arrive many times with progress, success ends the download, and any
            // other code is handled as a failure.
            switch (resultMsg) {
                case HttpConst.HTTP_REQUEST_SUCCESS:
                    try {
                        // Copy first, then delete the temp file, so the final path holds only a
                        // finished package. A background download shows the install prompt; a
                        // visible one installs at once and quits afterwards when
                        // updateFinishCloseAppFlag is set.
                        FileCache.copyFileTo(request.getFileSavePath(),
                                getApkPath());
                        // 删除临时文件
                        FileCache.deleteFile(request.getFileSavePath());
                        if (isBackgroundUpdate == true) {
                            showUpdateDialog();
                        } else {
                            // 关闭更新对话框
                            clearUpdateProgress();
                            ApkOperatorUtil.installApk(context, getApkPath());
                            // Comes from the last createUpdateTipdialog call; the version check
                            // path always passes false, so the app stays open there.
                            if (updateFinishCloseAppFlag == true) {
                                // 退出口袋
                                RechargeApplication.getContext().quitApp(
                                        context, false);
                            }
                        }
                    } catch (Exception e) {
                        // 复制失败则删除不完整的安装包，并像下载失败一样收尾
                        FileCache.deleteFile(getApkPath());
                        // A background failure re-arms startAutoUpdateFlag so a later
                        // autoUpdateRecharge can download again.
                        if (isBackgroundUpdate == true) {
                            startAutoUpdateFlag = true;
                        } else {
                            clearUpdateProgress();
                        }
                        Toast.makeText(context, R.string.file_ope_error,
                                Toast.LENGTH_SHORT).show();
                    }

                    break;

                case HttpConst.HTTP_PROCESS:
                    // 只有非后台下载才更进度条
                    if (isBackgroundUpdate == false) {
                        // The dialog may already be cleared by a cancel while progress events are
                        // still arriving, hence the null check.
                        if (updateProgressDialog != null) {
                            updateProgressDialog.setProgress(request
                                    .getDownloadProgress());
                        }
                    }
                    break;

                default:
                    if (isBackgroundUpdate == true) {
                        // 下载失败则告诉自动更新流程可以进行重新下载自动更新包
                        startAutoUpdateFlag = true;
                    } else {
                        // 关闭更新对话框
                        clearUpdateProgress();
                        // The same net_error text serves as title and content; the dialog's retry
                        // button restarts the download visibly.
                        createUpdateErrorDialog(
                                resource.getString(R.string.net_error),
                                resource.getString(R.string.net_error));
                    }
                    break;
            }
        }
    }

    /**
     * 获取版本号回调
     */
    class checkVersionCallback implements HttpFinishCallback {
        @Override
        public void finishCallback(HttpRequest request, int resultMsg) {
            // Reads the outer field once into a local with the same name, used for every toast
            // below.
            Context context = VersionUpdateUtil.this.context;

            // 关闭检测对话框
            closeProgressDialog();

            // The check dialog was already closed above for every outcome, before this branching
            // on the result.
            switch (resultMsg) {
                case HttpConst.HTTP_REQUEST_SUCCESS:
                    // A missing key makes the JSON getters throw, which the catch below turns into
                    // a data_error toast without touching the dialogs.
                    JSONObject json = JsonUtils.getJsonFromFile(request
                            .getFileSavePath());
                    try {
                        // 获取本地数据
                        VersionUpdateInfo.getInstance().initNowVersionData(
                                SystemData.getVersion(context),
                                SystemData.getVersionCode(context));
                        // 获取服务器数据
                        VersionUpdateInfo.getInstance().initVersionUpdateData(
                                json.getString(VersionUpdateInfo.strVersion),
                                json.getInt(VersionUpdateInfo.strVersionCode),
                                json.getInt(VersionUpdateInfo.strUpdateFlag),
                                json.getString(VersionUpdateInfo.strUrl),
                                json.getString(VersionUpdateInfo.strDescription),
                                json.getLong(VersionUpdateInfo.strSize));

                        // noUpdate only shows a toast; the other four known flags all open the tip
                        // dialog, whose left button label depends on the flag; an unknown flag
                        // does nothing.
                        switch (VersionUpdateInfo.getInstance().getUpdateFlag()) {
                            // 不更新
                            case VersionUpdateInfo.UpdateFlag.noUpdate:
                                Toast.makeText(context, R.string.is_new_version,
                                        Toast.LENGTH_SHORT).show();
                                break;
                            // 强制更新或者选择性更新
                            case VersionUpdateInfo.UpdateFlag.forceUpdate:
                            case VersionUpdateInfo.UpdateFlag.selectUpdate:
                            case VersionUpdateInfo.UpdateFlag.wifiAutoUpdate:
                            case VersionUpdateInfo.UpdateFlag.autoUpdate:
                                // 创建提示更新
                                createUpdateTipdialog(null, false);
                                break;
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.data_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Any result other than success, including a cancelled request, ends with a
                // net_error toast.
                default:
                    Toast.makeText(context, R.string.net_error,
                            Toast.LENGTH_SHORT).show();
            }
        }
    }
}
