/*
 * Template for a progress-style dialog. dialogShow builds and shows a new themed Dialog from the
 * middle layout, centers it at 80% of the display width with half dimming, then passes its
 * progress bar, detail text and close button to prepare, which subclasses override to fill them
 * in. Each dialogShow call replaces the dialog field, and close cancels whichever dialog was built
 * last.
 */
package com.alderel.recharegeable.market.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;

public class CustomDialogFirstStyle {
    Context mContext;
    Dialog dialog;
    public CustomDialogFirstStyle(Context context) {
        this.mContext = context;
    } 
    
    public void dialogShow() {
        dialog = new Dialog(mContext,R.style.mydialog);
        dialog.setContentView(R.layout.customdialogmiddle);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams  p = dialogWindow.getAttributes();  
        dialog.getWindow().setAttributes(p);
        
        WindowManager m = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams  lp = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        dialog.getWindow().setGravity(Gravity.CENTER);
        lp.width = (int) (d.getWidth() * 0.8); //宽度设置为屏幕的0.8
        //透明度设置为0.5
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp); 
        
        ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.progressBar);
        TextView detail = (TextView) dialog.findViewById(R.id.detail);
        Button cbutton = (Button) dialog.findViewById(R.id.close_button);
        // Runs last, so overrides see a shown, fully sized dialog with its views in place.
        prepare(pb,detail,cbutton);
    }
    
    protected void prepare(ProgressBar progressBar, TextView detail,Button cbutton) { 
        
    }
    
    /**
     * Only valid after dialogShow, which sets the dialog field.
     */
    protected void close(){
        dialog.cancel();    
    }
}
