/*
 * Shows a quit confirmation prompt. The left button dismisses it, and the right button dismisses
 * it and then asks the application object to quit with the caller's context.
 */
package com.alderel.recharegeable.market.dialog;

import android.content.Context;
import android.view.View;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.base.RechargeApplication;

public class QuitDialog {
    /**
     * The latest prompt. Each call replaces it; each prompt's buttons dismiss that prompt and
     * reset this to null.
     */
    private static PromtDialog quitTipDialog;
    public static void quitDialogShow(final Context context){
        // The listeners capture this local rather than the static field, so each one dismisses its
        // own prompt even after a later call replaces quitTipDialog.
        final PromtDialog dialog = PromtDialog.getPromtDialog(context);
        quitTipDialog = dialog;
        quitTipDialog.setDialogTitleText(R.string.quit);
        quitTipDialog.setDialogContentText(R.string.quit_tip);
        quitTipDialog.setDialogLeftButtonText(R.string.cancle);
        quitTipDialog.setDialogLeftButtonOnclickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                quitTipDialog = null;
            }
        });
        quitTipDialog.setDialogRightButtonText(R.string.ok);
        quitTipDialog.setDialogRightButtonOnclickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                quitTipDialog = null;
                // The prompt is dismissed first, so it is gone before the quit request runs with
                // the same context.
                RechargeApplication.getContext().quitApp(context, true);
            }
        });
        quitTipDialog.setCancelable(true);
        quitTipDialog.show();
    }

}
