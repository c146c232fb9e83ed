/*
 * A themed Dialog showing a titled single-choice list with a close button that dismisses it.
 * getListDialog builds it and runs initDialog, which loads the layout, fills the public title and
 * listview fields and sizes the window. The other methods use those fields, so they need
 * initDialog first. Callers then supply an adapter and a click listener through initListView and
 * may mark a row with setListViewSelectedItem.
 */
package com.alderel.recharegeable.market.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;

public class ListDialog extends Dialog {
    public TextView title;
    public ListView listview;
    private ImageButton dialog_close;
    private Context context;

    public ListDialog(Context context,int theme){
        super(context,theme);
        this.context = context;
    }
    public void initDialog() {
        setContentView(R.layout.select_list_dialog);
        title = (TextView) findViewById(R.id.dialog_title);
        listview = (ListView) findViewById(R.id.dialog_list);
        // With single choice, calling setItemChecked on one row clears the check on any other row.
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialog_close = (ImageButton) findViewById(R.id.dialog_close);
        dialog_close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
                
            }
        });
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams  p = dialogWindow.getAttributes();  
        getWindow().setAttributes(p);
        
        WindowManager m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams  lp = getWindow().getAttributes(); //获取对话框当前的参数值
        getWindow().setGravity(Gravity.CENTER);
        // Sets the width to 90% of the display width, e.g. 1080 px becomes 972 px.
        lp.width = (int) (d.getWidth() * 0.9); //宽度设置为屏幕的0.9
        //透明度设置为0.5
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp); 
    }
    
    public void setDialogTitle(int id){
        title.setText(id);
    }
    
    public void setDialogTitle(String title){
        this.title.setText(title);
    }
    
    public static ListDialog getListDialog(Context context){
        ListDialog ld = new ListDialog(context,R.style.mydialog);
        ld.initDialog();
        return ld;
    }
    
    public void initListView(ListAdapter adapter,AdapterView.OnItemClickListener listener){
        listview.setAdapter(adapter);
        // With more than five rows, the list height is capped at five item heights plus 10 px,
        // e.g. a 48 px item height gives 250 px. With five or fewer rows, the layout height stays
        // as set.
        if(adapter.getCount() > 5){
            float height = getContext().getResources().getDimension(R.dimen.dialog_sel_item_height);
            ViewGroup.LayoutParams parames = listview.getLayoutParams();
            // Edits the existing layout params object in place; the cast truncates fractional
            // pixels.
            parames.height = (int) (height * 5) + 10; 
        }
        listview.setOnItemClickListener(listener);

    }
    
    /**
     * The row at position is checked, then scrolled into view.
     */
    public void setListViewSelectedItem(int position){
        listview.setItemChecked(position, true);
        listview.setSelected(true);
        listview.setSelection(position);
    }

}
