/*
 * Inflates an amount-entry layout into this view and wires a clear icon, an OK button and a text
 * watcher that checks the input as the user types. The watcher undoes an edit, with a toast, when
 * the text exceeds maxAmount, has too many decimal places, cannot be parsed or is longer than six
 * characters. The clear icon shows only while the field holds text.
 */
package com.alderel.recharegeable.market.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.activity.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Input for a free amount between minAmount and maxAmount. maxAmount must be non-null, since it is
 * unboxed in a comparison.
 */
public class ArbitraryAmountView extends RelativeLayout {
	private static final String TAG = "ArbitraryAmountView";
	protected WeakReference<MainActivity> mainActivity;
	public EditText editAmount;
	private ImageView imageArbitraryClean;
	public Button btnArbitraryOk;
	private TextView textAmountPromt;
	protected LayoutInflater mInflater;
	private Double maxAmount;
	private Double minAmount;
	/**
	 * The context must be a MainActivity or the cast throws. The bounds are stored before init so
	 * the watcher can read them.
	 */
	public ArbitraryAmountView(Context context,Double maxAmount,Double minAmount) {
		super(context);
		mainActivity=new WeakReference<MainActivity>((MainActivity) context);
		mInflater=LayoutInflater.from(context);
		this.maxAmount=maxAmount;
		this.minAmount=minAmount;
		init();
	}
	public void init(){
		
		// Inflating with this view as root attaches the layout's views as children, so the
		// findViewById calls below can find them.
		mInflater.inflate(R.layout.arbitrary_amount, this);
		editAmount=(EditText) findViewById(R.id.EditAmount);
		btnArbitraryOk=(Button) findViewById(R.id.BtnArbitraryOk);
		textAmountPromt=(TextView) findViewById(R.id.TextAmountPromt);
		imageArbitraryClean=(ImageView) findViewById(R.id.ImageArbitraryClean);
		imageArbitraryClean.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				editAmount.setText("");
			}
		});
		// Hidden at start because the field begins empty; the watcher toggles it from then on.
		imageArbitraryClean.setVisibility(View.INVISIBLE);
		btnArbitraryOk.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// When the amount is reported invalid, the field turns red and the click stops
				// there.
				if(!isAmountValid()){
					editAmount.setBackgroundColor(Color.RED);
					return;
				}
				
			}});
		editAmount.addTextChangedListener(new EditAmountTextWatcher());

	}
	public class EditAmountTextWatcher implements TextWatcher {           
		/**
		 * temp is captured in beforeTextChanged, which runs before afterTextChanged, so it is set
		 * by the time it is read.
		 */
		private CharSequence temp;
        private int editStart;                
        private int editEnd;
		@Override
		public void afterTextChanged(Editable s) {
			if(editAmount.getText().toString().length()==0){
				imageArbitraryClean.setVisibility(View.INVISIBLE);
			}else{
				imageArbitraryClean.setVisibility(View.VISIBLE);
			} 
            // Cursor positions after the edit. When typing at the cursor, editStart-1 is the
            // character just typed.
            editStart = editAmount.getSelectionStart();                    
            editEnd = editAmount.getSelectionEnd(); 
            // Each check below rejects an edit by deleting the one character before the cursor
            // (editStart-1 to editEnd). So it runs only when the cursor is at position 1 or later.
            if(temp.length()>0&&editStart>0){
            	String temps = temp.toString();  
				try {        
					Double amount=Double.parseDouble(temps);					 
					// Values above the maximum are rejected. With bounds 1 to 500, typing "5000"
					// removes the digit before the cursor. The minimum is not checked here, since
					// the first digits of a valid amount can be below it.
					if(amount>maxAmount){
						Toast.makeText(mainActivity.get(), "你输入的字数已经超过了限制！",Toast.LENGTH_SHORT).show();
						s.delete(editStart-1, editEnd);                                                   //删除多余输入的字（不会显示出来）                                
						int tempSelection = editStart;                                             //设置光标                                    
						// setText moves the cursor, so it is set back to editStart.
						editAmount.setText(s);                                                      
						editAmount.setSelection(tempSelection);                                              
						return;
					}
					// Allows at most two decimals for a one- or two-digit whole part. 1.23 and
					// 12.34 pass; 1.234 (dot at 1, length 5) and 12.345 (dot at 2, length 6) are
					// cut. Whole parts of three or more digits are left to the length check.
					int i=temps.indexOf('.');
					if(i==1&&temp.length()>4||i==2&&temp.length()>5){
						Toast.makeText(mainActivity.get(), "你输入的字数已经超过了限制！",Toast.LENGTH_SHORT).show();
						s.delete(editStart-1, editEnd);                                                   //删除多余输入的字（不会显示出来）                                
						int tempSelection = editStart;                                             //设置光标                                    
						editAmount.setText(s);                                                      
						editAmount.setSelection(tempSelection);   
						return;
					}
					} catch (NumberFormatException e) {
					// Text that does not parse as a number, such as a lone dot, ends up here.
					Toast.makeText(mainActivity.get(), "你的输入无效！",Toast.LENGTH_SHORT).show();
					s.delete(editStart-1, editEnd);                                                   //删除多余输入的字（不会显示出来）                                
					int tempSelection = editStart;                                             //设置光标                                    
					editAmount.setText(s);                                                      
					editAmount.setSelection(tempSelection);  
				}
            	// A final cap of six characters, checked whatever the parse gave: 1234567 is cut.
            	if(temp.length()>6 ){  
            		Toast.makeText(mainActivity.get(), "你输入的字数已经超过了限制！",Toast.LENGTH_SHORT).show();
            		s.delete(editStart-1, editEnd);                                                   //删除多余输入的字（不会显示出来）                                
            		int tempSelection = editStart;                                             //设置光标                                    
            		editAmount.setText(s);                                                      
            		editAmount.setSelection(tempSelection); 
                  }      
            }
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
				temp = s;
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	public boolean isAmountValid() {
		return false;
	}


}
