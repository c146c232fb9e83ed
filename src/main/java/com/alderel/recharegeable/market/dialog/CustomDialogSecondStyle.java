/*
 * Template for a two-button message dialog. dialogShow builds and shows a new themed Dialog from
 * the customdialog layout, centers it at 90% of the display width with half dimming, then hands
 * its title, text and two buttons to prepare for subclasses to fill in. Each call replaces the
 * dialog field, so close cancels only the latest dialog.
 */
package com.alderel.recharegeable.market.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;

public class CustomDialogSecondStyle {
    Context mContext;
    Dialog dialog;
    public CustomDialogSecondStyle(Context context) {
        this.mContext = context;
    } 
    
    public void dialogShow() {
        dialog = new Dialog(mContext,R.style.mydialog);
        dialog.setContentView(R.layout.customdialog);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams  p = dialogWindow.getAttributes();  
        dialog.getWindow().setAttributes(p);
        
        WindowManager m = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams  lp = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        dialog.getWindow().setGravity(Gravity.CENTER);
        // E.g. a 720 px wide display yields 648 px; the cast drops any fraction.
        lp.width = (int) (d.getWidth() * 0.9); //宽度设置为屏幕的0.9
        //透明度设置为0.5
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp); 
        
        
        TextView title = (TextView) dialog.findViewById(R.id.title);
        Button lbutton = (Button) dialog.findViewById(R.id.left_button);
        Button rbutton = (Button) dialog.findViewById(R.id.right_button);
        TextView detail = (TextView) dialog.findViewById(R.id.text);
        // The argument order differs from the lookup order: the text view comes second, before the
        // left and right buttons.
        prepare(title,detail,lbutton,rbutton);
    }
    
    protected void prepare(TextView title,TextView detail,Button lbutton,Button rbutton) { 
        
    }
    
    protected void close(){
        dialog.cancel();    
    }
}
