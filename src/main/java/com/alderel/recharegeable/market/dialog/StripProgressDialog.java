/*
 * A themed, non-cancelable Dialog showing a strip progress bar with a title and a cancel button;
 * the ok button is hidden. getStripProgressDialog builds it with the mydialog theme and runs
 * initStripProgressDialog, which fills the view fields that every setter and progress method
 * relies on. Setters return the dialog for chaining, and setProgress drops values outside 0 to
 * 100.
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

public class StripProgressDialog extends Dialog {
    private Context context;
    private TextView title;
    StripTextProgressBar progressBar;
    Button cancle;
    Button ok;
    private static final String TAG = "StripProgressDialog";
    /**
     * This constructor uses the default theme and does not run initStripProgressDialog, so the
     * view fields stay null until the caller invokes it.
     */
    public StripProgressDialog(Context context) {
        super(context);
        this.context = context;
    }
    public StripProgressDialog(Context context,int theme){
        super(context,theme);
        this.context = context;
    }
    public static StripProgressDialog getStripProgressDialog(Context context){
        StripProgressDialog pd = new StripProgressDialog(context,R.style.mydialog);
        pd.initStripProgressDialog();
        return pd;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Passes the value straight through with no range check, unlike setProgress.
     */
    public void setStripTextProgressBarProgress(int progress){
        progressBar.setProgress(progress);
    }
    public void initStripProgressDialog() {
        setContentView(R.layout.strip_progress_dialog);
        title = (TextView)findViewById(R.id.progress_dialog_title);
        progressBar = (StripTextProgressBar)findViewById(R.id.progbar);
        cancle = (Button) findViewById(R.id.dg_cancle);
        ok= (Button) findViewById(R.id.dg_ok);
        ok.setVisibility(View.GONE);
        // The back key cannot dismiss it, so closing is left to the cancel button's listener or to
        // code.
        this.setCancelable(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams  p = dialogWindow.getAttributes();  
        getWindow().setAttributes(p);
        
        WindowManager m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams  lp = getWindow().getAttributes(); //获取对话框当前的参数值
        getWindow().setGravity(Gravity.CENTER);
        lp.width = (int) (d.getWidth() * 0.9); //宽度设置为屏幕的0.9
        //透明度设置为0.5
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp); 
    }
    public StripProgressDialog setDialogTitleText(String content){
        title.setText(content);
        return this;
    }
    public StripProgressDialog setDialogTitleText(int id){
        title.setText(id);
        return this;
    }
    public StripProgressDialog setDialogCancelButtonText(String content){
        cancle.setText(content);
        return this;
    }
    public StripProgressDialog setDialogCancelButtonText(int id){
        cancle.setText(id);
        return this;
    }
    public StripProgressDialog setDialogCancelButtonOnclickListener(View.OnClickListener cancelListener){
        // A null listener hides the cancel button with GONE. Since ok is hidden too, neither of
        // the dialog's two buttons is then visible.
        if(cancelListener == null){
            cancle.setVisibility(View.GONE);
        }else{
            cancle.setOnClickListener(cancelListener);
        }
        return this;
    }
    public StripProgressDialog setProgress(int progress){
        // Bounds are inclusive: 0 and 100 apply, while values such as -1 or 150 leave the bar
        // unchanged without error.
        if(progress>= 0 && progress<=100){
            progressBar.setProgress(progress);
        }
        return this;
    }
}
