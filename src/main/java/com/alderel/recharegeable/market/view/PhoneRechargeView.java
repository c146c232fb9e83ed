/*
 * Builds the phone top-up form that lives inside MainActivity. A number comes from the last saved
 * recharge, from InPutPhoneNumActivity or from the system contact picker. For that number the view
 * asks the server for its list of amounts, and the reply decides whether the user may type a free
 * amount or must pick a fixed one from a list dialog. Next goes straight to
 * SelectPayMethodActivity for a fixed amount, but a typed amount first needs a request for its
 * discounted price. The host activity receives the picker results and must pass them on through
 * phoneRechargeViewForResult. Both HTTP replies are written to cache files and read back by the
 * callbacks, and the state shared between all these steps is selectedphone, moneylistbean, isFixed
 * and the two sums.
 */
package com.alderel.recharegeable.market.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.activity.InPutPhoneNumActivity;
import com.alderel.recharegeable.market.activity.MainActivity;
import com.alderel.recharegeable.market.activity.SelectPayMethodActivity;
import com.alderel.recharegeable.market.adapter.OneTextListAdapter;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.bean.PayPhoneMoneyListParseBean;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.dialog.CustomDialogFirstStyle;
import com.alderel.recharegeable.market.dialog.ListDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.GetActualPay;
import com.alderel.recharegeable.market.json.GetPayPhoneMoneyList;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.statistic.Statistic;
import com.alderel.recharegeable.market.utils.HistroyPhoneNumDatabase;
import com.alderel.recharegeable.market.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhoneRechargeView extends RelativeLayout
{
	private static final String TAG = "PhoneRechargeView";
	/**
	 * Held weakly so the view does not keep the activity alive; every listener dereferences it
	 * with get() at click time.
	 */
	protected WeakReference<MainActivity> mainActivity; // 当前依附的Activity对象
	protected LayoutInflater mInflater;
	
	private TextView TextPhoneNum;		//手机号码
	private ImageButton BtnSumList;		//充值列表
	private EditText EditSum;			//当前输入的充值金额
	private ImageButton BtnPhoneBook;	//系统通讯录选取按钮
	private Button BtnNext;				//下一步 
	/**
	 * Filled by getPhoneContacts and cleared on each call; positions in the phone book dialog
	 * index straight into it.
	 */
	private List<String> phone_list = new ArrayList<String>();	//该手机通讯录选定后串的手机号码 
	private String selectedphone;		//选定的充值手机号
	private String selectedname;		//选择的通讯许用户名
	/**
	 * For a typed amount, Next sets both sums to the typed text, and the discount reply then
	 * overwrites actual_pay_sum; for a list entry both come from that entry.
	 */
	private String pay_sum = "";		//充值金额
	private String actual_pay_sum = "";	//折后充值金额
	/**
	 * Bounds for typed amounts, 1 to 500 until a money list with is_input == 1 replaces them with
	 * the server's min_money and max_money.
	 */
	private int maxAmount = 500;
	private int minAmount = 1;
	/**
	 * True once a list entry has been applied; it decides whether the text watcher is attached and
	 * whether Next must request the discounted price.
	 */
	private boolean isFixed = false;	//当前充值金额是否是定额
	private boolean isDefaultSum = false;	//是否为默认折后金额
	private PayPhoneMoneyListParseBean moneylistbean;	//充值列表
	/**
	 * Remembers that the user tapped for amounts before the list had loaded, so
	 * PhoneMoneyListFinishCallback opens the dialog when the list arrives.
	 */
	private boolean isShowsumDialog = false;
	
	private ListDialog phoneBookDialog;	//系统通讯录选取列表弹出框
	private ListDialog sumDialog;		//充值金额列表弹出框
	
	/**
	 * One dialog shared by both requests; each request installs its own close and cancel listeners
	 * over the previous ones.
	 */
	public CircularProgressDialog prograssDialog;
	private String MoneylistFilePath;
	private String GetActualPayFilePath;
	private HttpRequest MoneyListRequest;
	private HttpRequest GetActualPayRequest;
	/**
	 * The layout's input type, kept so the field can be made editable again after being set to
	 * TYPE_NULL.
	 */
	private int editSumInputType;

	EditAmountTextWatcher editAmountTextWatcher;
	private TextView Textsumerrorpromt;	//提示错误文本框
	private ImageView Imgfixedsumpromt; //引导图片
	private ImageView Imgarbitrarysumpromt; //引导图片
	private SumListAdapter sumlistadapter;
	
	private ScrollView rechargescroll;
	
	/**
	 * Construction alone inflates nothing; init must follow, and with getsumlist true it may start
	 * the money-list request at once.
	 */
	public static PhoneRechargeView getPhoneRechargeView(Context context, boolean getsumlist) {
		PhoneRechargeView prv = new PhoneRechargeView(context);
		prv.init(getsumlist);
		return prv;
	}

	public PhoneRechargeView(Context context) {
		super(context);
		
		// The cast means the view can only be created with a MainActivity context.
		mainActivity = new WeakReference<MainActivity>((MainActivity) context);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 初始化函数
	 */
	protected void init(boolean getsumlist) {
		// Inflated into this layout itself, so the findViewById calls that follow find the form's
		// children.
		mInflater.inflate(R.layout.phonerecharge,this);
		prograssDialog = CircularProgressDialog.getCircularProgressDialog(mainActivity.get());
		
		// File paths are set before reading the last number, because that step may send the
		// money-list request, which writes to MoneylistFilePath.
		initFlePath();
		initRllPhoneNum();
		readLastRechargePhoneNumFromFile(getsumlist);
	}
	
	/**
	 * 充值视图界面的控件挂到视图上
	 */
	public void initRllPhoneNum() {
		rechargescroll = (ScrollView) findViewById(R.id.rechargescroll);
		TextPhoneNum = (TextView) findViewById(R.id.TextPhoneNum);
		BtnSumList = (ImageButton) findViewById(R.id.BtnSumList);
		BtnPhoneBook = (ImageButton) findViewById(R.id.BtnPhoneBook);
		EditSum = (EditText) findViewById(R.id.EditSum);
		editSumInputType = EditSum.getInputType();
		editAmountTextWatcher = new EditAmountTextWatcher();
		Textsumerrorpromt=(TextView)findViewById(R.id.textsumerrorpromt);
		Imgarbitrarysumpromt =(ImageView)findViewById(R.id.Imgarbitrarysumpromt);
		// Both guide images start hidden; the money-list callback shows each one at most once, and
		// a tap on the image hides it.
		Imgarbitrarysumpromt.setVisibility(View.INVISIBLE);
		Imgarbitrarysumpromt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Imgarbitrarysumpromt.setVisibility(View.INVISIBLE);
			}
		});
		
		Imgfixedsumpromt =(ImageView)findViewById(R.id.Imgfixedsumpromt);
		Imgfixedsumpromt.setVisibility(View.INVISIBLE);
		Imgfixedsumpromt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Imgfixedsumpromt.setVisibility(View.INVISIBLE);
			}
		});
		
		//手机号码域点击事件
		TextPhoneNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 202 is matched in phoneRechargeViewForResult, which reads the
				// phoneNum and name extras.
				Intent intent = new Intent(mainActivity.get(), InPutPhoneNumActivity.class);
	        	
	        	mainActivity.get().startActivityForResult(intent, 202);
	        	mainActivity.get().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		
		//手机通讯录选取按钮点击事件
		BtnPhoneBook.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Cleared before the picker opens; getPhoneContacts fills it from the chosen
				// contact. Request code 201 is matched in phoneRechargeViewForResult.
				selectedname = "";
				Intent intent_select_contact = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
				mainActivity.get().startActivityForResult(intent_select_contact, 201);
			}
		});
		
		//充值金额域点击事件
		EditSum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases: no number gives a toast; no list yet sends the request and flags
				// the dialog to open on arrival; a loaded list is checked before use.
				if (StringUtils.isEmpty(selectedphone)) {
					Toast.makeText(mainActivity.get(), "请填写手机号码！", Toast.LENGTH_SHORT).show();
				} else if (moneylistbean == null) {
					isShowsumDialog = true;
					getPayPhoneMoneyList();
				} else {
					// An empty belong_to or operators means the server could not resolve the
					// number, so no amounts are offered.
					if (StringUtils.isEmpty(moneylistbean.belong_to) || StringUtils.isEmpty(moneylistbean.operators)) {
						Toast.makeText(mainActivity.get(), "手机号码填写错误，请重新填写！", Toast.LENGTH_SHORT).show();
						return;
					}
					if (moneylistbean.moneylists.size() <= 0) {
						Toast.makeText(mainActivity.get(), "无可用面值，请更换充值手机号。", Toast.LENGTH_SHORT).show();
						return;
					} else {
						//若用户编辑了充值金额域则弹编辑框
						if (moneylistbean.is_input == 1) {
							// With free input allowed, a tap switches the field back to typing:
							// error state and guide are cleared. If a fixed amount was showing,
							// its input type is restored and the text cleared before the watcher
							// is attached again, so the watcher does not see the clearing.
							EditSum.setHint("输入充值金额");
							Textsumerrorpromt.setVisibility(View.INVISIBLE);
							Imgarbitrarysumpromt.setVisibility(View.INVISIBLE);
							EditSum.setBackgroundResource(R.drawable.input_bg);
							EditSum.setPadding(getResources().getDimensionPixelSize(R.dimen.input_text_pad),0,0,0);
							if (isFixed) {
								EditSum.setInputType(editSumInputType);
								EditSum.setText("");
								EditSum.addTextChangedListener(editAmountTextWatcher);
							}
							isFixed = false;
							pay_sum = "";
							actual_pay_sum = "";
						} else {
							// Only fixed amounts are allowed, so the list dialog is the only way
							// to set an amount.
							Imgfixedsumpromt.setVisibility(View.INVISIBLE);
							sumDialog.show();
						}
					}
				}
			}
		});
		
		//充值金额域触摸事件 
		EditSum.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With no number, the touch is replayed while the input type is briefly TYPE_NULL,
				// so the field reacts as a non-editable one and the click listener can still show
				// its toast; returning true consumes the event.
				boolean ret = false;
				if (StringUtils.isEmpty(selectedphone)) {
					int inType = EditSum.getInputType();
					EditSum.setInputType(InputType.TYPE_NULL);
					EditSum.onTouchEvent(event);
					EditSum.setInputType(inType);
					ret = true;
				}
				return ret;
			}
		});
		
		//充值金额选择按钮事件
		BtnSumList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike a tap on the field, this button always opens the list, even when free
				// input is allowed.
				Imgfixedsumpromt.setVisibility(View.INVISIBLE);
				if (StringUtils.isEmpty(selectedphone)) {
					Toast.makeText(mainActivity.get(), "请填写手机号码！", Toast.LENGTH_SHORT).show();
				} else if (moneylistbean == null) {
					isShowsumDialog = true;
					getPayPhoneMoneyList();
				} else {
					if (StringUtils.isEmpty(moneylistbean.belong_to) || StringUtils.isEmpty(moneylistbean.operators)) {
						Toast.makeText(mainActivity.get(), "手机号码填写错误，请重新填写！", Toast.LENGTH_SHORT).show();
						return;
					}
					if (moneylistbean.moneylists.size() <= 0) {
						Toast.makeText(mainActivity.get(), "无可用面值，请更换充值手机号。", Toast.LENGTH_SHORT).show();
						return;
					} else {
						EditSum.setHint("选择充值金额");
						sumDialog.show();
					}
				}
			}
		});
		
		//下一步按钮事件
		BtnNext = (Button) findViewById(R.id.BtnNext);
		BtnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the displayed text, which may also carry a contact name, rather than
				// selectedphone.
				if (StringUtils.isEmpty(TextPhoneNum.getText().toString())) {
					Toast.makeText(mainActivity.get(), "请填写手机号码！", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(EditSum.getText().toString())) {
					Toast.makeText(mainActivity.get(), "请选择充值金额！", Toast.LENGTH_SHORT).show();
				} else {
					// A typed amount is checked against minAmount and maxAmount. If it is valid,
					// the discount request runs and its callback moves on. Example: with 1 and
					// 500, "600" shows "*充值金额必须在1-500元之间". A fixed amount already carries its
					// discounted price, so it logs event C10 and goes straight to payment.
					if (!isFixed) {
						pay_sum = EditSum.getText().toString();
						actual_pay_sum = pay_sum;
						//充值金额有效
						if (isEditSumValid(pay_sum)) {
							//获取折后金额
							getActualPay();
						} else {
							//充值金额无效
							EditSum.setBackgroundResource(R.drawable.input_error_bg);
							EditSum.setPadding(getResources().getDimensionPixelSize(R.dimen.input_text_pad),0,0,0);
							Textsumerrorpromt.setText("*充值金额必须在" + minAmount + "-" + maxAmount + "元之间");
							Textsumerrorpromt.setVisibility(View.VISIBLE);
						}
					} else {
						Statistic.getInstance().onEvent(mainActivity.get(), "C10");
						//支付方式选择界面
						goToSelectPayMethodActivity();
					}
				}				
			}
		});
	}
	
	/**
	 * Scrolls the form back to its top.
	 */
	public void setViewScrollToTop() {
		rechargescroll.scrollTo(0, 0);
	}
	
	private void initFlePath() {
		// Both paths sit in the shared temp folder, and each new request overwrites its file.
		MoneylistFilePath = FileCache.getTempFilesFolderPath() + "phonesum.json";
		GetActualPayFilePath = FileCache.getTempFilesFolderPath() + "actualpay.json";
	}
	
	/** 从配置文件获取手机号物取话费 */
	private void readLastRechargePhoneNumFromFile(boolean getsumlist) {
		// The last recharged number is shown at once; getsumlist decides whether its list is
		// requested now or on the first tap.
		selectedphone = AccountInfo.getLastRechargePhone(mainActivity.get());
		if (!StringUtils.isEmpty(selectedphone)) {
			TextPhoneNum.setText(selectedphone);
			if (getsumlist)
				getPayPhoneMoneyList();
		}
	}
	
	/**
	 * Shows "number (name)" unless the name is empty or equals the number; for example "123" and
	 * "Ann" give "123 (Ann)". Callers request the money list themselves afterwards.
	 */
	public void setTextPhoneNumAndName(String phoneNum) {
		selectedphone = phoneNum;
		if (selectedname.equals(selectedphone))
			selectedname = "";
		if (!StringUtils.isEmpty(selectedname))
			TextPhoneNum.setText(selectedphone + " ("+ selectedname +")");
		else
			TextPhoneNum.setText(selectedphone);
	}
	
	/***
	 * 跳转到选择支付方式界面
	 */
	public void goToSelectPayMethodActivity() {
		// Order details are stored before the next screen starts.
		saveOrderInfoToPrefFile();
		Intent intent = new Intent(mainActivity.get(), SelectPayMethodActivity.class);
    	mainActivity.get().startActivity(intent);
    	mainActivity.get().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	public void saveOrderInfoToPrefFile() {
		// moneylistbean is read here, so the list must have loaded. fixed is stored as 1 for a
		// list entry and 2 for a typed amount, and order_id is reset to empty.
		SharedPreferences sp = mainActivity.get().getSharedPreferences("orderinfo_prfs", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor edt = sp.edit();
			edt.putString("phone_number", selectedphone);
			edt.putString("pay_sum", pay_sum);
			edt.putString("actual_pay_sum", actual_pay_sum);
			edt.putString("belong_to", moneylistbean.belong_to);
			edt.putString("operators", moneylistbean.operators);
			edt.putString("order_id", "");
			edt.putString("paytypes", moneylistbean.paytypes);
			if (isFixed) {
				edt.putInt("fixed", 1);
			} else {
				edt.putInt("fixed", 2);
			}
			edt.commit();
		}
	}
	
	/**
	 * 请求充值列表类
	 */
	public void getPayPhoneMoneyList() {
		// Amount state is reset before the request. The watcher is removed first, so clearing the
		// text does not run it, and the field stays non-editable until the reply picks a mode.
		EditSum.removeTextChangedListener(editAmountTextWatcher);
		EditSum.setText("");
		EditSum.setInputType(InputType.TYPE_NULL);
		isFixed = false;
		pay_sum = "";
		actual_pay_sum = "";
		
		// If no submit JSON can be built, nothing is sent and no progress dialog appears, but the
		// amount fields have still been reset.
		String json = GetPayPhoneMoneyList.getSubmitJson(mainActivity.get(), selectedphone);
		if(null != json) {
			MoneyListRequest = new HttpRequest(mainActivity.get(), 
					Constant.getPayphoneMoneylistUrl(), MoneylistFilePath, HttpConst.HTTP_POST,json);
			MoneyListRequest.setCallback(new PhoneMoneyListFinishCallback());
			mainActivity.get().httputil.addHttpTask(MoneyListRequest);
	
			// Closing or cancelling stops the request and drops moneylistbean, so the next tap
			// requests again, and clears the pending wish to open the list.
			prograssDialog.setCloseButtonClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isShowsumDialog = false;
					mainActivity.get().httputil.stopOneRequest(MoneyListRequest);
					prograssDialog.close();
					MoneyListRequest = null;
					moneylistbean = null;
				}
			});
			
			prograssDialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isShowsumDialog = false;
					mainActivity.get().httputil.stopOneRequest(MoneyListRequest);
					MoneyListRequest = null;
					moneylistbean = null;
				}
			});
			
			// Shown only if not already up, because requests can follow each other while the
			// shared dialog is open.
			if (!prograssDialog.isShowing()) {
				prograssDialog.show();
			}
		}
	}
	
	/**
	 * 申请MoneyList成功时将将充值号码保存到数据库中
	 */
	private void savePhoneNumToDatabase() {
		// Stores the number under the current user id, together with the picked contact name when
		// there is one.
		HistoryNumBean bean = new HistoryNumBean();
		bean.number = selectedphone;
		bean.name = "";
		bean.userid = AccountInfo.getUserId(mainActivity.get());
		if (!StringUtils.isEmpty(selectedname)) {
			bean.name = selectedname;
		} else {
			bean.name = "";
		}
		HistroyPhoneNumDatabase.insertData(mainActivity.get(),bean);
	}
	
	/**
	 * 跳转到折后支付金额的具体函数
	 */
	public void getActualPay() {
		// A discount request still pending is stopped before the field is replaced by the new one.
		if (null != GetActualPayRequest) {
			mainActivity.get().httputil.stopOneRequest(GetActualPayRequest);
		}
		String json = GetActualPay.getSubmitJson(mainActivity.get(), selectedphone, pay_sum);
		GetActualPayRequest = new HttpRequest(mainActivity.get(), 
				Constant.getActualpayUrl(), GetActualPayFilePath, HttpConst.HTTP_POST,json);
		GetActualPayRequest.setCallback(new GetActualPayFinishCallback());
		mainActivity.get().httputil.addHttpTask(GetActualPayRequest);

		// Nulling the field makes GetActualPayFinishCallback ignore any result that still comes in
		// for the stopped request.
		prograssDialog.setCloseButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.get().httputil.stopOneRequest(GetActualPayRequest);
				GetActualPayRequest = null;
				prograssDialog.close();
			}
		});
		
		prograssDialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mainActivity.get().httputil.stopOneRequest(GetActualPayRequest);
				GetActualPayRequest = null;
			}
		});
		
		if (!prograssDialog.isShowing()) {
			prograssDialog.show();
		}
	}
	
	/**
	 * 读取通讯录的回调函数
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void phoneRechargeViewForResult(int requestCode, int resultCode, Intent data) {
		// Any exception in handling a result is swallowed, so the result counts as a user cancel.
		try {
			if (requestCode == 201) {
				if (resultCode == Activity.RESULT_OK) {
					if (data == null) {
						Toast.makeText(getContext(), "没有有效手机号码", Toast.LENGTH_SHORT).show();
					} else {
						//取出获取联系人对象的contact_id
						Uri result = data.getData();
				        // The last path segment of the picked contact URI is its contact id, which
				        // both contact queries use.
				        String contactId = result.getLastPathSegment();
				        getPhoneContacts(result,contactId);//获取联系人姓名和号码       
				        // Zero usable numbers gives a toast; one is used directly and its list
				        // requested; several open a dialog where the tapped row is used.
				        if (phone_list.size() == 0) {
				        	Toast.makeText(getContext(), "没有有效手机号码", Toast.LENGTH_SHORT).show();
				        } else if (phone_list.size() == 1) {
				        	setTextPhoneNumAndName(phone_list.get(0));
				        	getPayPhoneMoneyList();
				        } else if (phone_list.size() > 1) {
				        	phoneBookDialog = ListDialog.getListDialog(mainActivity.get());
							phoneBookDialog.setDialogTitle("选择要充值的号码");
							phoneBookDialog.initListView(new OneTextListAdapter(mainActivity.get(), phone_list),new PhoneBookListviewItemClickListener());
							phoneBookDialog.show();
				        }
					}
				}
			} else if (requestCode == 202) {
				// Only a non-empty phoneNum extra changes the number; a result without data or
				// extras raises an exception that the catch below swallows.
				Bundle inputdata = data.getExtras();
				String sPhoneNum = inputdata.getString("phoneNum");
				String name = inputdata.getString("name");
				if(!StringUtils.isEmpty(sPhoneNum)) {
					selectedname =name;
					if(selectedname==null) {
						selectedname ="";
					}
					setTextPhoneNumAndName(sPhoneNum);
					getPayPhoneMoneyList();
				}
			}
		} catch (Exception ex) {
			//遇到异常情况，按用户取消处理
		}
	}
	
	/**
	 * 根据通讯录收取的联系人对象，将其名字和手机号加入到对应类变量中
	 * @param urisrc
	 * @param contactId
	 * @return
	 */
	private boolean getPhoneContacts(Uri urisrc,String contactId) {
		// Returns false only when more than one usable number was found; the caller decides from
		// phone_list's size instead.
		boolean ret = true;
		Cursor cursor = null;
		phone_list.clear();
         ContentResolver cr = mainActivity.get().getContentResolver();		
		try {
			// The first query reads the contact's display name and HAS_PHONE_NUMBER; only when
			// that count is positive does a second query read its numbers from the Phone table.
			cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, "_id=?", new String[]{contactId}, null);        // 取得联系人名字
	        if (cursor.moveToFirst()) {
	        	int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
	        	selectedname = cursor.getString(nameFieldColumnIndex);
	        	if (selectedname == null) {
					selectedname = "";
				}
	            int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
	            if (phoneCount > 0) {
	                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	                		ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
	                while (phones.moveToNext()) {
	                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                    // Each raw number goes through StringUtils.getValidPhoneNumberValid, and
	                    // null results are left out of phone_list.
	                    phoneNumber = StringUtils.getValidPhoneNumberValid(phoneNumber);
	                    if (phoneNumber != null) {
	                        phone_list.add(phoneNumber);
	                    }
	                }
	                if (phone_list.size() != 1) {
	                	if (phone_list.size() > 1) {
	                		ret = false;
	                	}
	                }
               		if (phones!=null && !phones.isClosed()) {
               			phones.close();
               		}
                }             
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The contact cursor is closed in every case, even when a query throws.
			if (null != cursor) {
				cursor.close();
			}
		}
        return ret;
    }
	
	/**
	 *  当前充值金额的有效性判断
	 * @param sum
	 * @return
	 */
	public boolean isEditSumValid(String sum) {
		// The whole string must parse as an int within the bounds. With 1 and 500: "500" passes,
		// while "501", "0", "12.5" and "" fail.
		boolean result = true;
		try {
			int amount = Integer.parseInt(sum);
			if(amount>maxAmount || amount<minAmount) {
				result = false;
			}
		} catch (NumberFormatException nfe) {
			result = false;
		}
		return result;
	}
	
	/**
	 * “是折后定额”充值对话框的ListView中的项点击事件
	 * @param index
	 * @return
	 */
	public void setFixedSumEditTextData(int index) {
		// Takes both sums from the chosen entry and marks it as the checked row. For example,
		// pay_sum "50" and actual_pay_sum "48" give graytext "50元", length 3, and text "50元(48元)",
		// length 8, so the span colors characters 3 to 8, "(48元)".
		pay_sum = moneylistbean.moneylists.get(index).pay_sum;
		actual_pay_sum = moneylistbean.moneylists.get(index).actual_pay_sum;
		sumlistadapter.setDefaultsum(pay_sum);
		sumDialog.dismiss();
		String graytext = pay_sum + "元";
		String text = graytext + "(" + actual_pay_sum + "元)";
		ColorStateList redColors = ColorStateList.valueOf(getResources().getColor(R.color.recharge_truesum_color));
		TextAppearanceSpan span = new TextAppearanceSpan(null, 0, 0, redColors, null);
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
		// EXCLUSIVE_INCLUSIVE lets the color also cover text added right at the end of the span.
		spanBuilder.setSpan(span, graytext.length(), text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// The watcher is removed only when coming from typing mode, where it was attached, so the
		// span text is not filtered by it.
		if (!isFixed) {
			EditSum.removeTextChangedListener(editAmountTextWatcher);
		}
		EditSum.setText(spanBuilder);
		EditSum.setBackgroundResource(R.drawable.input_bg);
		EditSum.setPadding(getResources().getDimensionPixelSize(R.dimen.input_text_pad),0,0,0);
		Textsumerrorpromt.setVisibility(View.INVISIBLE);
		// Set after setText, so the field now counts as holding a list entry, which Next and the
		// field's click handler check.
		isFixed=true;
		
		try {
			CharSequence edittext = EditSum.getText();
			if (edittext instanceof Spannable) {
				Spannable spanText = (Spannable)edittext;
				// Moves the cursor to the end of the new text; any failure here is ignored.
				Selection.setSelection(spanText, edittext.length());
			}
		} catch (Exception ex) {
			//若出现异常，忽略
		}
	}

	/**
	 * 加载数据时的进度对话框
	 *
	 */
	class PrograssDialog extends CustomDialogFirstStyle {
		public PrograssDialog(Context context) {
			super(context);
		}

		@Override
		protected void prepare(ProgressBar progressBar, TextView detail, Button cbutton) {
			super.prepare(progressBar, detail, cbutton);
			detail.setText("正在加载数据...");
			cbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PrograssDialog.this.close();
				}
			});
		}
	}

	/**
	 * 系统通讯录收取手机号码时时手机号码列表弹出框的选择项的点击事件
	 *
	 */
	public class PhoneBookListviewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes phone_list, the same list the dialog's OneTextListAdapter
			// shows.
			setTextPhoneNumAndName(phone_list.get(position));
			getPayPhoneMoneyList();
			phoneBookDialog.dismiss();
		}
	}
	
	/**
	 * “是折后定额”充值对话框的ListView中的项点击事件
	 *
	 */
	public class ListviewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions match moneylistbean.moneylists, since SumListAdapter is built on that
			// list.
			setFixedSumEditTextData(position);
		}
	}
	
	/**
	 * “是折后定额”充值对话框中的ListDialog的适配器
	 *
	 */
	public class SumListAdapter extends BaseAdapter {
		/**
		 * Row views are cached in the tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
            TextView TextRechargeSum;
            CheckBox checkbox;
        }
		
		private Context context; 
		private List<PayPhoneMoneyListParseBean.MoneyBean> list;
		private String defaultsum;
		
		/**
		 * SumListAdapter构造函数
		 * @param context						上下文
		 * @param list							数据内容
		 * @param defaultsum					默认数据内容
		 */
		public SumListAdapter(Context context, List<PayPhoneMoneyListParseBean.MoneyBean> list,
				String defaultsum) {
			this.context = context;
			this.list = list;
			this.defaultsum = defaultsum;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder.TextRechargeSum = (TextView) convertView.findViewById(R.id.FixedRechargeSum);
	            holder.checkbox = (CheckBox) convertView.findViewById(R.id.defaultsum);
	            convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The checkbox only shows state; taps on the row go to the list's item listener.
			holder.checkbox.setClickable(false);
			convertView.setBackgroundResource(R.drawable.listdialog_item_bg);
			// A row is checked when its pay_sum equals defaultsum as a string, and a null
			// defaultsum checks none. Both states are set in every branch because rows are
			// recycled.
			if (defaultsum != null) {
				if (defaultsum.equals(list.get(position).pay_sum)) {
					holder.TextRechargeSum.setSelected(true);
					holder.checkbox.setChecked(true);
				} else {
					holder.TextRechargeSum.setSelected(false);
					holder.checkbox.setChecked(false);
				}
			} else {
				holder.TextRechargeSum.setSelected(false);
				holder.checkbox.setChecked(false);
			}
			// Shows face value and discounted price, for example "50元     (48元)".
			holder.TextRechargeSum.setText(list.get(position).pay_sum + "元     " + "(" + list.get(position).actual_pay_sum + "元)");
			
			return convertView;
		}

		/**
		 * 设置默认充值内容 
		 * @param sum
		 */
		public void setDefaultsum(String sum){
			// Nothing is refreshed here; rows show the new value the next time getView runs for
			// them.
			defaultsum=sum;
		}
	}
	
	/**
	 * 充值金额输入框文本改变事件处理类
	 *
	 */
	public class EditAmountTextWatcher implements TextWatcher {
		/**
		 * Filled by beforeTextChanged and read in afterTextChanged.
		 */
		private CharSequence temp;//监听前的文本
		private int editStart;//光标开始位置
		private int editEnd;//光标结束位置
		@Override
		public void afterTextChanged(Editable s) {
			// Runs only while the field has text and the cursor is not at the start. A leading
			// zero, text that is not an integer or more than six characters all make it delete
			// from one place before the cursor to the selection end.
			if (EditSum.getText().toString().length() != 0) {
				editStart = EditSum.getSelectionStart();
				editEnd = EditSum.getSelectionEnd();
				if ((temp.length() > 0) && (editStart > 0)) {
					String temps = temp.toString();
					try {
						if (temps.charAt(0) == '0') {
							s.delete(editStart - 1, editEnd);
							// setText runs this watcher again on the shortened text.
							EditSum.setText(s);
							return;
						}
						int sum = Integer.parseInt(temps);
						if ((sum > maxAmount) || (sum < minAmount)) {							
						}
					} catch (NumberFormatException nfe) {
						// Text that is not an integer has its last typed character removed, and
						// the cursor is put back only when its old position is above one.
						s.delete(editStart - 1, editEnd);
						try {
							int tempSelection = editStart;
							if (tempSelection > 1) {
								EditSum.setSelection(tempSelection);
							}
						} catch (Exception ex) {
						}						
					}

					if (temp.length() > 6) {
						//当输入的字符个数超过6个时，剔除后面的数字
						// The cursor is kept first: the delete and setText run this watcher
						// again, which overwrites editStart.
						int tempSelection = editStart - 1;
						s.delete(editStart - 1, editEnd);
						EditSum.setText(s);
						try {
							// The cursor is moved only to a position above zero; any failure is
							// ignored.
							if (tempSelection > 0) {
								EditSum.setSelection(tempSelection);
							}
						} catch (Exception ex) {
						}						
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Saves the text as it is before the change for afterTextChanged.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * 折后金额申请后的处理类
	 *
	 */
	public class GetActualPayFinishCallback implements HttpFinishCallback {
		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			// The result is used only while GetActualPayRequest is set, since close and cancel
			// null it. On success the discounted price is read from the cache file: a non-empty
			// price opens payment, while an empty one means the amount is not supported.
			if(null != GetActualPayRequest) {
				prograssDialog.close();
				switch (resultMsg) {
				case HttpConst.HTTP_REQUEST_SUCCESS:
					JSONObject json = JsonUtils.getJsonFromFile(GetActualPayFilePath);				
					actual_pay_sum = GetActualPay.getParseString(json);
					if (!StringUtils.isEmpty(actual_pay_sum)) {
						//支付方式选择界面
						goToSelectPayMethodActivity();
					} else {
						Toast.makeText(mainActivity.get(), "不支持当前充值金额，请重新输入。", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					GetActualPayRequest = null;
					Toast.makeText(mainActivity.get(), "网络错误！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}
	
	/**
	 * 充值列表申请后点处理类
	 *
	 */
	public class PhoneMoneyListFinishCallback implements HttpFinishCallback {
		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			// Closed only if still showing, because the user may have dismissed it already.
			if(prograssDialog.isShowing()) {
				prograssDialog.close();
			}
			switch (resultMsg) {
			case HttpConst.HTTP_REQUEST_SUCCESS:
				JSONObject json = JsonUtils.getJsonFromFile(MoneylistFilePath);
				// Parses the cached reply. A null bean gives a data error, and empty belong_to or
				// operators means a wrong number; in both cases the pending wish to open the list
				// is dropped.
				moneylistbean = GetPayPhoneMoneyList.getParseBean(mainActivity.get(), json);
				if (moneylistbean == null) {
					Toast.makeText(mainActivity.get(), "数据错误！", Toast.LENGTH_SHORT).show();
					isShowsumDialog = false;
					return;
				}
				if (StringUtils.isEmpty(moneylistbean.belong_to) || StringUtils.isEmpty(moneylistbean.operators)) {
					Imgfixedsumpromt.setVisibility(View.INVISIBLE);
					Imgarbitrarysumpromt.setVisibility(View.INVISIBLE);
					Toast.makeText(mainActivity.get(), "手机号码填写错误，请重新填写！", Toast.LENGTH_SHORT).show();
					isShowsumDialog = false;
					return;
				}
				// The number is added to history only once the server has resolved it.
				savePhoneNumToDatabase();//申请MoneyList成功时将将充值号码保存到数据库中
				// With is_input 1, the server's bounds apply and the field becomes editable with
				// the watcher attached, but only if some entries exist. Otherwise the field stays
				// non-editable and amounts come only from the list.
				if (moneylistbean.is_input == 1) {//手动输入
					minAmount = moneylistbean.min_money;
					maxAmount = moneylistbean.max_money;
					if (moneylistbean.moneylists.size() > 0) {
						EditSum.setInputType(editSumInputType);
						EditSum.addTextChangedListener(editAmountTextWatcher);
						
						// The AccountInfo flag is set at once, so this guide appears only once.
						if(!AccountInfo.getIsArbitrarySumPromt(mainActivity.get())){
							Imgarbitrarysumpromt.setVisibility(View.VISIBLE);
							AccountInfo.setIsArbitrarySumPromt(mainActivity.get(),true);
						}
					} else {
						Imgarbitrarysumpromt.setVisibility(View.INVISIBLE);
						EditSum.setInputType(InputType.TYPE_NULL);
					}
				} else {//手动选择
					EditSum.removeTextChangedListener(editAmountTextWatcher);
					EditSum.setInputType(InputType.TYPE_NULL);
					Imgarbitrarysumpromt.setVisibility(View.INVISIBLE);
				}
				
				// A new dialog and adapter are built for each reply, with default_money marked as
				// the checked row.
				sumDialog = ListDialog.getListDialog(mainActivity.get());
				sumDialog.setDialogTitle(R.string.selamount);
				sumlistadapter = new SumListAdapter(mainActivity.get(), moneylistbean.moneylists,moneylistbean.default_money);
				sumDialog.initListView(sumlistadapter,new ListviewItemClickListener());
				
				//重新定位sumDialog到默认充值项
				// Matched as plain strings, as SumListAdapter does, so an empty or decimal value
				// cannot throw here.
				String default_money = moneylistbean.default_money;
				// Each entry whose pay_sum matches is applied, so with repeated values the last
				// match wins. Example: default "50" and entries "30", "50", "100" apply index 1,
				// which sets isFixed and shows "50元(…元)".
				for (int i = 0; i < moneylistbean.moneylists.size(); i++) {
					if (default_money.equals(moneylistbean.moneylists.get(i).pay_sum)) {
						setFixedSumEditTextData(i);
						sumDialog.setListViewSelectedItem(i);						
					}
				}
				
				//按规则若显示 新用户引导和折扣引导图片 
				if(moneylistbean.moneylists.size()>0) {
					if(!AccountInfo.getIsFixedSumPromt(mainActivity.get())) {
						Imgfixedsumpromt.setVisibility(View.VISIBLE);
						AccountInfo.setIsFixedSumPromt(mainActivity.get(),true);					
					}
				}
				
				//若移动后台此时发过来没有折后面额列表，则不显示新用户引导图片，仍按正常手机号码输入
				if(moneylistbean.moneylists.size()<=0) {
					Imgfixedsumpromt.setVisibility(View.INVISIBLE);
				}
				
				//要求显示充值数列表？ 
				if (isShowsumDialog) {
					isShowsumDialog = false;
					
					if(moneylistbean.moneylists.size()<=0) {
						Toast.makeText(mainActivity.get(), "无可用面值，请更换充值手机号。", Toast.LENGTH_SHORT).show();
					} else {
						sumDialog.show();
					}
				}
				break;
			default:
				// On failure all list state is cleared, so the next tap on the field or the button
				// sends a new request.
				Imgfixedsumpromt.setVisibility(View.INVISIBLE);
				Imgarbitrarysumpromt.setVisibility(View.INVISIBLE);
				MoneyListRequest = null;
				moneylistbean = null;
				isShowsumDialog = false;
				Toast.makeText(mainActivity.get(), "网络错误！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
