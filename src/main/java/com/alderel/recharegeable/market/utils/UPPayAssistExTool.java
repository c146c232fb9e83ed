/*
 * Starts a UnionPay payment for a transaction number through UPPayAssistEx and handles a missing
 * or outdated UnionPay plugin. The constructor stores the context and number and prepares a
 * PromtDialog. startUPPayPlugin shows that dialog when startPay reports the plugin is not
 * installed or needs an upgrade. Choosing install registers a package broadcast receiver and
 * launches the installer; once com.unionpay.uppay is added, the receiver unregisters itself and
 * retries the payment with the stored number. Cancel posts UNION_CANCLE to the activity's handler,
 * so the context must be a SelectPayMethodActivity.
 */
package com.alderel.recharegeable.market.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.View;

import com.alderel.recharegeable.market.activity.SelectPayMethodActivity;
import com.alderel.recharegeable.market.dialog.PromtDialog;
import com.unionpay.UPPayAssistEx;

/**
 * 银联支付插件调用类
 * 调用UPPayAssistEx开始支付，插件未安装或需要升级时，
 * 弹出promtDialog提示安装银联插件，安装完成后继续支付。
 * */
public class UPPayAssistExTool {
    private static final int PLUGIN_VALID = 0;
    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_NEED_UPGRADE = 2;
    private String tn;
    private Context context;
    private PromtDialog promtDialog;

    /**
     * Guards against registering or unregistering installReceiver twice; unregistering a receiver
     * that is not registered throws IllegalArgumentException.
     */
    private boolean bRegistered = false;
    
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
                String packageName = intent.getDataString();
                // The data string is the package URI, so the comparison includes the "package:"
                // scheme.
                if("package:com.unionpay.uppay".equals(packageName)){
                    // Unregistering before the retry keeps a later package-added broadcast from
                    // starting the payment again.
                    unregisterInstallReceiver();
                    startUPPayPlugin();
                }
            }else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
                String packageName = intent.getDataString();
                if("package:com.unionpay.uppay".equals(packageName)){
                }
            }
        }
    };

    public UPPayAssistExTool(Context context, String tn) {
        this.context = context;
        this.tn = tn;
        // Built once here so startUPPayPlugin can show the dialog without further setup.
        initUPPayDialog();
    }

    public void setTN(String tn){
        this.tn = tn ;
    }
    /**
     * 启动银联支付插件
     * */
    public void startUPPayPlugin() {
        String mode = "00";
        // The cast requires the context to be an Activity, and tn must already be set through the
        // constructor or setTN.
        int ret = UPPayAssistEx.startPay((Activity) context, null, null, tn, mode);
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            promtDialog.show() ;
        }
    }

    public static void installUPPayPlugin(Context context) {
        UPPayAssistEx.installUPPayPlugin(context);
    }

    private void initUPPayDialog() {
        if(promtDialog==null){
            promtDialog = PromtDialog.getPromtDialog(context) ;
        }
        String msg = "完成购买需要安装银联支付控件，是否安装？";
        promtDialog.setDialogContentText(msg);
        promtDialog.setDialogTitleText("银联插件");
        promtDialog.setDialogLeftButtonText("取消");
        promtDialog.setDialogRightButtonText("安装");
        promtDialog.setDialogLeftButtonOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                promtDialog.dismiss();
                Message msg = new Message();
                // The cast assumes this tool was built with a SelectPayMethodActivity; any other
                // context throws ClassCastException on cancel.
                msg.what = SelectPayMethodActivity.UNION_CANCLE;
                ((SelectPayMethodActivity) context).mHandler.sendMessage(msg);
            }
        });
        promtDialog.setDialogRightButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver is registered before the installer starts, so the package-added
                // broadcast is already being listened for.
                registerInstallReceiver();
                installUPPayPlugin(context);
            }
        });

    }

    // 注册安装广播
    public void registerInstallReceiver() {
        if(!bRegistered){
            IntentFilter inf = new IntentFilter();
            inf.addAction(Intent.ACTION_PACKAGE_ADDED);
            inf.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package added and removed broadcasts carry a package: URI, so without this data
            // scheme the filter would match neither of them.
            inf.addDataScheme("package");
            context.registerReceiver(installReceiver, inf);
            bRegistered = true;
        }
    }

    // 卸载监听器
    public void unregisterInstallReceiver() {
        if(bRegistered){
            context.unregisterReceiver(installReceiver);
            bRegistered = false;
        }
    }
}
