/*
 * Shows a first-style progress dialog announcing an update check; its close button cancels it.
 */
package com.alderel.recharegeable.market.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CheckUpdateDialog extends CustomDialogFirstStyle {

    public CheckUpdateDialog(Context context) {
        super(context);
    }
    
    @Override
    protected void prepare(ProgressBar progressBar, TextView detail,Button cbutton) {
        detail.setText("正在检查更新...");
        // prepare runs after the base class has built and shown the dialog, so close() here has a
        // dialog to cancel.
        cbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });
        
    }
}
