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
    private static PromtDialog updateTipDialog;
    public static void quitDialogShow(final Context context){
        final PromtDialog dialog = PromtDialog.getPromtDialog(context);
        updateTipDialog = dialog;
        updateTipDialog.setDialogTitleText(R.string.quit);
        updateTipDialog.setDialogContentText(R.string.quit_tip);
        // The left button only closes the prompt. The right button closes it and then quits the
        // app.
        updateTipDialog.setDialogLeftButtonText(R.string.cancle);
        updateTipDialog.setDialogLeftButtonOnclickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updateTipDialog = null;
            }
        });
        updateTipDialog.setDialogRightButtonText(R.string.ok);
        updateTipDialog.setDialogRightButtonOnclickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Dismiss and clear before quitting, so no dialog is left attached to a closing
                // context.
                dialog.dismiss();
                updateTipDialog = null;
                RechargeApplication.getContext().quitApp(context, true);
            }
        });
        updateTipDialog.setCancelable(true);
        updateTipDialog.show();
    }

}
