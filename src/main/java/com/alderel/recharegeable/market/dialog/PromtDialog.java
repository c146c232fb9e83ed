/*
 * A themed, cancelable prompt Dialog with a title, a message and two buttons, configured through
 * chainable setters that each return the dialog. getPromtDialog builds it and runs initDialog,
 * which loads the layout and fills the view fields the setters use. Setters called before
 * initDialog find those fields null. The left setters act on the ok button and the right setters
 * on the cancle button. Passing a null listener hides that button instead of wiring it.
 */
package com.alderel.recharegeable.market.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;

public class PromtDialog extends Dialog {
    private TextView title;
    private TextView content;
    private Button ok;
    private Button cancle;
    /**
     * Kept to look up the window service for sizing, since initDialog reads the display width
     * through it.
     */
    private Context context;
    private static final String TAG = "PromtDialog";
    public PromtDialog(Context context,int theme){
        super(context,theme);
        this.context = context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    public void initDialog() {
        setContentView(R.layout.promt_dialog);
        title = (TextView)findViewById(R.id.dialog_title);
        content = (TextView)findViewById(R.id.dialog_content);
        ok = (Button) findViewById(R.id.dialog_button_ok);
        cancle = (Button) findViewById(R.id.dialog_button_cancel);
        this.setCancelable(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams  p = dialogWindow.getAttributes();  
        getWindow().setAttributes(p);
        
        WindowManager m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams  lp = getWindow().getAttributes(); //获取对话框当前的参数值
        getWindow().setGravity(Gravity.CENTER);
        // E.g. a 1080 px display gives a 972 px wide prompt; the cast truncates.
        lp.width = (int) (d.getWidth() * 0.9); //宽度设置为屏幕的0.9
        //透明度设置为0.5
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp); 
    }
    public static PromtDialog getPromtDialog(Context context){
        PromtDialog pd = new PromtDialog(context,R.style.mydialog);
        pd.initDialog();
        return pd;
    }
    public PromtDialog setDialogTitleText(String content){
        title.setText(content);
        return this;
    }
    public PromtDialog setDialogTitleText(int id){
        // Unlike the other setters, this one skips the call when the title view has not been
        // looked up yet.
        if(title != null){
            title.setText(id);
        }
        return this;
    }
    public PromtDialog setDialogContentText(String content){
        this.content.setText(content);
        return this;
    }
    public PromtDialog setDialogContentText(int id){
        this.content.setText(id);
        return this;
    }
    public PromtDialog setDialogLeftButtonText(String content){
        ok.setText(content);
        return this;
    }
    public PromtDialog setDialogLeftButtonText(int id){
        ok.setText(id);
        return this;
    }
    public PromtDialog setDialogRightButtonText(String content){
        cancle.setText(content);
        return this;
    }
    public PromtDialog setDialogRightButtonText(int id){
        cancle.setText(id);
        return this;
    }
    public PromtDialog setDialogLeftButtonOnclickListener(View.OnClickListener oklistener){
        // A null listener hides the button with GONE instead of clearing its click handler. A
        // later non-null call wires the listener but does not make the button visible again.
        if(oklistener == null){
            ok.setVisibility(View.GONE);
        }else{
            ok.setOnClickListener(oklistener);
        }
        return this;
    }
    public PromtDialog setDialogRightButtonOnclickListener(View.OnClickListener canclelistener){
        // Follows the same rule as the left button: null hides the cancle button, and later calls
        // do not unhide it.
        if(canclelistener == null){
            cancle.setVisibility(View.GONE);
        }else{
            cancle.setOnClickListener(canclelistener);
        }
        return this;
    }
}
