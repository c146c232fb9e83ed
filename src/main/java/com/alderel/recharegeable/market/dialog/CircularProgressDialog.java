/*
 * Wraps a centered, non-cancelable Dialog built from the middle progress layout, and holds its
 * detail text and close button for later updates. getCircularProgressDialog creates the wrapper
 * and runs initDialog, which fills the view fields that every setter depends on. show and close
 * check the dialog's state first, so repeated calls do nothing. setOnCancleListener turns on
 * cancelling with the back key.
 */
package com.alderel.recharegeable.market.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;

public class CircularProgressDialog {
    Dialog dialog;
    ProgressBar pb;
    TextView detail;
    Button cbutton;
    private Context context;
    private static final String TAG = "CircularProgressDialog";
    public CircularProgressDialog(Context context){
        this.context = context;    
    }
    /**
     * Preferred entry point, because a bare constructor leaves the view fields null until
     * initDialog is called.
     */
    public static CircularProgressDialog getCircularProgressDialog(Context context){
        CircularProgressDialog c = new CircularProgressDialog(context);
        c.initDialog();
        return c;
    }
    
    public void initDialog() {
        dialog = new Dialog(context,R.style.mydialog);
        dialog.setContentView(R.layout.customdialogmiddle);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams  p = dialogWindow.getAttributes();  
        dialog.getWindow().setAttributes(p);
        WindowManager m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams  lp = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        dialog.getWindow().setGravity(Gravity.CENTER);
        // E.g. a 1080 px wide display gives an 864 px dialog; the cast truncates any fraction.
        lp.width = (int) (d.getWidth() * 0.8); //宽度设置为屏幕的0.8
        //透明度设置为0.5
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp); 
        pb = (ProgressBar) dialog.findViewById(R.id.progressBar);
        detail = (TextView) dialog.findViewById(R.id.detail);
        cbutton = (Button) dialog.findViewById(R.id.close_button);
        detail.setText("正在加载数据...");
    }
    
    public void show(){
        // Skips the call when the dialog is already showing, so calling show twice has no further
        // effect.
        if ((dialog != null) && !dialog.isShowing()) {
            dialog.show();
        }
    }
    public void setContent(String content){
        detail.setText(content);
    }
    public void setContent(int id){
        detail.setText(id);
    }
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setCloseState(int visibility){
        cbutton.setVisibility(visibility);
    }
    
    public void setCloseButtonClickListener(View.OnClickListener listener){
        cbutton.setOnClickListener(listener);
    }
    
    public void setOnCancleListener(DialogInterface.OnCancelListener listener){
        // initDialog turns cancelling off; it is enabled only once a listener is supplied.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(listener);
    }
    
    public boolean isShowing(){
        boolean result = false;
        if(dialog != null){
            result = dialog.isShowing();
        }
        return result;
    }
    
    public void close() {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
