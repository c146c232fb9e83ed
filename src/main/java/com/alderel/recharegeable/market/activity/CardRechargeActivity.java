/*
 * Runs the card recharge screen: the user picks a card type, then an amount, places an order, and
 * pays through UPPayAssistExTool. The list of types and amounts comes from cardsum.json in the
 * temp folder. If that file is missing, it is fetched first by HTTP POST, and
 * CardSumFinishCallback parses it when the request completes. The two list dialogs store the
 * chosen positions in selgamenameid and selsumid, and sumbitOrder reads cardlist through them. The
 * order response is parsed in CardOrderFinishCallback, and its serial number goes into selTn
 * before the payment plugin starts. onActivityResult turns the plugin's pay_result into a code for
 * RechargeResultActivity.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.bean.CardOrderSubmitBean;
import com.alderel.recharegeable.market.bean.CardamountParseBean;
import com.alderel.recharegeable.market.bean.QorCardOrderParseBean;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.dialog.ListDialog;
import com.alderel.recharegeable.market.dialog.PromtDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.GetQorCardData;
import com.alderel.recharegeable.market.json.QorCardOrder;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;
import com.alderel.recharegeable.market.utils.StringUtils;
import com.alderel.recharegeable.market.utils.UPPayAssistExTool;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 卡号充值
 */
public class CardRechargeActivity extends HttpActivity {
	private static final String TAG="CardRechargeActivity";
	protected TextView TextTitle;
	protected Button BtnBackSudoku;
	protected Button BtnTitleBack;
	protected Button BtnAccountMag;
	
	private Button BtnGameName;
	private Button BtnSelAmount;
	private Button BtnNext;
	
	private ListDialog  gamenameDialog;		//充值游戏名称列表窗
	private ListDialog  sumDialog;				//充值金额列表窗口
	private CircularProgressDialog progDialog;
	private int selgamenameid=0;				//当前选择的游戏的id
	private int selsumid=0;					//当前选中的金额的id
	
	private String  cardSumFilePath;			//保存金额列表的文件
	private String  cardOrderFilePath;			//生成订单之后的缓存文件

	private List<CardamountParseBean> cardlist;	//充值金额对象列表
	
	public PromtDialog promtDialog;
	
	/**
	 * Created on the first call to startUppay and reused for later orders with a new TN. onDestroy
	 * unregisters its install receiver only if it was ever created.
	 */
	private  UPPayAssistExTool uppayTool;
	/**
	 * Serial number taken from the last parsed order response. startUppay reads it, so it must be
	 * set before that call.
	 */
	private String selTn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_recharge);
		
		initTitle();
		// Both paths are the temp folder path with a fixed file name appended. The HTTP requests
		// write their responses to these files, and the callbacks read them back.
		cardSumFilePath=FileCache.getTempFilesFolderPath()+"cardsum.json";
		cardOrderFilePath=FileCache.getTempFilesFolderPath()+"cardorder.json";
		
		progDialog=CircularProgressDialog.getCircularProgressDialog(CardRechargeActivity.this);
		promtDialog=PromtDialog.getPromtDialog(CardRechargeActivity.this);
		
		gamenameDialog=ListDialog.getListDialog(CardRechargeActivity.this);
		gamenameDialog.setDialogTitle(R.string.selgamename);
		
		sumDialog=ListDialog.getListDialog(CardRechargeActivity.this);
		sumDialog.setDialogTitle(R.string.selamount);
		
		
		// Whenever cardsum.json already exists, the server is not asked again and the cached list
		// is shown. In this class, only the request below writes that file.
		File file=new File(cardSumFilePath);
		if(!file.exists()){
			//如果金额文件不存在，则要从服务器中获取数据
			String jsonstr=GetQorCardData.getQorCardData(CardRechargeActivity.this);

			// The response body is written to cardSumFilePath, which is the file initCardList
			// reads once CardSumFinishCallback reports success.
			HttpRequest cardlistRequest=new HttpRequest(CardRechargeActivity.this,Constant.getGamecarddataUrl(),cardSumFilePath,HttpConst.HTTP_POST,jsonstr);
			cardlistRequest.setCallback(new CardSumFinishCallback());
			httputil.addHttpTask(cardlistRequest);
			if(progDialog!=null){
				// CardSumFinishCallback closes this dialog on every result, success or not.
				progDialog.show();
			}
		}else{
			//如果金额文件已经存在，则不用获取数据，直接解析显示即可
			initCardList();
		}
		
		BtnGameName=(Button)this.findViewById(R.id.BtnGameName);
		BtnSelAmount=(Button)this.findViewById(R.id.BtnSelAmount);
		BtnNext=(Button)this.findViewById(R.id.BtnNext);
		
		setOnClickListener();
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(BtnAccountMag!=null){
			// User type 1 gets the account-management icon and every other type gets the
			// complete-info icon. Because this runs in onResume, the icon is refreshed when the
			// user returns to the screen.
			if(AccountInfo.getUserType(CardRechargeActivity.this)!=1){
				BtnAccountMag.setBackgroundResource(R.drawable.title_completeinfo);
			}else{
				BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
			}
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(uppayTool!=null){
			uppayTool.unregisterInstallReceiver();
		}
	}
	protected void initTitle(){
		TextTitle=(TextView)this.findViewById(R.id.TextTitle);
		BtnBackSudoku=(Button)this.findViewById(R.id.BtnBackSudoku);
		BtnTitleBack=(Button)this.findViewById(R.id.BtnTitleBack);
		BtnAccountMag=(Button)this.findViewById(R.id.BtnAccountMag);
		TextTitle.setText(R.string.cardrecharge);
		
		BtnTitleBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CardRechargeActivity.this.finish();
			}
		});
		
		BtnAccountMag.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			}
		});
	}
	private void setOnClickListener(){
		BtnGameName.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// cardlist stays null until a parse has run, for example while the first request
				// is in flight or after it failed. An empty parsed list gets the same no-stock
				// toast.
				if(cardlist!=null&&cardlist.size()>0){
					gamenameDialog.show();
				}else{
					Toast.makeText(CardRechargeActivity.this, "很抱歉，暂时没有库存", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		BtnSelAmount.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The game button's text is the only record that a game was picked. selgamenameid
				// starts at 0, so without this check the first game's amounts would open unasked.
				if(!StringUtils.isEmpty(BtnGameName.getText().toString())){
					if(cardlist.get(selgamenameid).game_moneylists.size()>0){
						// The adapter is rebuilt on each open because the selected game, and so
						// its amount list, may have changed since the last time.
						sumDialog.initListView(new SumListAdapter(CardRechargeActivity.this,cardlist.get(selgamenameid).game_moneylists),new SumListviewItemClickListener());
						sumDialog.show();
					}else{
						Toast.makeText(CardRechargeActivity.this, "很抱歉，暂时没有库存", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(CardRechargeActivity.this, "请选择充值游戏名称", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		BtnNext.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both buttons' texts serve as selection state. A game change clears the amount
				// text, so an amount from another game cannot get through to sumbitOrder.
				if(StringUtils.isEmpty(BtnGameName.getText().toString())){
					Toast.makeText(CardRechargeActivity.this, "请选择充值游戏名称", Toast.LENGTH_SHORT).show();
				}else if(StringUtils.isEmpty(BtnSelAmount.getText().toString())){
					Toast.makeText(CardRechargeActivity.this, "请选择充值金额", Toast.LENGTH_SHORT).show();
				}else{
					sumbitOrder();
				}
			}
		});
	}
	public void initCardList(){
		// The parsed list's order fixes the positions the game dialog reports, and those positions
		// are stored in selgamenameid.
		JSONObject  json=JsonUtils.getJsonFromFile(cardSumFilePath);
		cardlist=GetQorCardData.getCardPriceList(CardRechargeActivity.this, json);
		gamenameDialog.initListView(new GameNameListAdapter(CardRechargeActivity.this,cardlist), new GameNameListviewItemClickListener());
	}
	
	public void sumbitOrder(){
		CardOrderSubmitBean  bean=new CardOrderSubmitBean();
		// Phone model, type name and the selected amount entry make up the order body, which
		// QorCardOrder turns into JSON.
		bean.mobile_type=PhoneStateUtils.getPhoneModel();
		bean.type_name=cardlist.get(selgamenameid).type_name;
		// Sum, actual sum and stock_id must all come from the same entry,
		// cardlist[selgamenameid].game_moneylists[selsumid], so the order matches what the user
		// saw.
		bean.pay_sum=cardlist.get(selgamenameid).game_moneylists.get(selsumid).game_sum;
		bean.actual_pay_sum=cardlist.get(selgamenameid).game_moneylists.get(selsumid).game_actual_sum;
		bean.stock_id=cardlist.get(selgamenameid).game_moneylists.get(selsumid).stock_id;
		String jsonstr=QorCardOrder.getCardorderSubmitJson(CardRechargeActivity.this, bean);
		
		// The server's reply is written to cardOrderFilePath, which CardOrderFinishCallback parses
		// on success.
		HttpRequest cardOrderRequest=new HttpRequest(CardRechargeActivity.this,Constant.getBuyGameCardOrderUrl(),cardOrderFilePath,HttpConst.HTTP_POST,jsonstr);
		cardOrderRequest.setCallback(new CardOrderFinishCallback());
		httputil.addHttpTask(cardOrderRequest);
		if(progDialog!=null){
			progDialog.show();
		}
	}
	
	/**
	 * Depends on selTn having been set by CardOrderFinishCallback. A reused tool only gets the new
	 * TN before the plugin starts again.
	 */
	public void startUppay(){
		if(uppayTool==null){
			uppayTool=new UPPayAssistExTool(CardRechargeActivity.this,selTn);
		}else{
			uppayTool.setTN(selTn);
		}
		uppayTool.startUPPayPlugin();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		try{
			int result=0;
			// Only results with request code 10 and RESULT_OK are handled, and any other result is
			// ignored. Matching is case-insensitive, so "SUCCESS" maps to 1, "fail" to 2 and
			// "cancel" to 3.
			if( resultCode==RESULT_OK&&requestCode==10){  
					if(data!=null&&data.getExtras()!=null){
						String payResult=data.getExtras().getString("pay_result");
						// A missing pay_result is treated as "fail", so it ends up as code 2 and
						// still opens the result screen.
						if(payResult==null){
							payResult="fail";
							result=2;
						}
						if(payResult.equalsIgnoreCase("success")){
							result=1;
						}else if(payResult.equalsIgnoreCase("fail")){
							result=2;
						}else if(payResult.equalsIgnoreCase("cancel")){
							result=3;
						}
						// An unrecognised pay_result still opens the result screen, but with code
						// 0.
						if(payResult!=null){
							Intent intent=new Intent();
							intent.setClass(CardRechargeActivity.this, RechargeResultActivity.class);
							Bundle datainfo=new Bundle();
							datainfo.putString("title", this.getResources().getString(R.string.cardrecharge));
							datainfo.putInt("result", result);
							intent.putExtras(datainfo);
							startActivity(intent);
							// This screen finishes after starting the result screen, so pressing
							// back there does not return to this order.
							CardRechargeActivity.this.finish();
							// Called after finish so the slide animation applies to this
							// transition.
							overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
						}
					}
			}
		}catch(Exception e){
		}
	}
	/**
	 * Only HTTP_REQUEST_SUCCESS parses the file. On any other result the dialog closes and
	 * cardlist stays null, so the game button shows the no-stock toast.
	 */
	public class CardSumFinishCallback implements HttpFinishCallback{

		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			progDialog.close();
			switch(resultMsg){
			case HttpConst.HTTP_REQUEST_SUCCESS:
				initCardList();
				break;
			}
		}
		
	}
	
	/**
	 * On success, a null parse result does nothing beyond closing the dialog. Any other result
	 * code shows a network error toast.
	 */
	public class CardOrderFinishCallback implements HttpFinishCallback{

		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			progDialog.close();
			switch(resultMsg){
			case HttpConst.HTTP_REQUEST_SUCCESS:		
				JSONObject  json=JsonUtils.getJsonFromFile(cardOrderFilePath);
				QorCardOrderParseBean  bean=QorCardOrder.getQorCardParseData(CardRechargeActivity.this, json); //在回调函数中解析json
	
				if(bean!=null){
					// The field is assigned first because startUppay takes the TN from selTn
					// rather than as an argument.
					selTn=bean.yinlian_serialno;
					startUppay();
				}
				
				break;
			default:
				Toast.makeText(CardRechargeActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	/**
	 * Sets the game button's text and selgamenameid from the tapped position, which indexes
	 * cardlist directly.
	 */
	public class GameNameListviewItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BtnGameName.setText(cardlist.get(position).type_name);
            // The amount is cleared because selsumid indexes the previous game's amount list.
            // BtnNext refuses an empty amount, so the user has to pick again for the new game.
            BtnSelAmount.setText("");
            selgamenameid=position;
            gamenameDialog.dismiss();
		}
	}
	/**
	 * Reuses the amount row layout and hides its second text, so each row shows only a type name.
	 */
	public class GameNameListAdapter extends BaseAdapter{
		class ViewHolder{
			TextView gamename;
			TextView TextTrueSum;
		}
		private Context context;
		private List<CardamountParseBean> list;
		public GameNameListAdapter(Context context,List<CardamountParseBean> list){
			this.context = context;   
			this.list = list;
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
			ViewHolder holder=null;
			// A new row is inflated only when there is no recycled view. Otherwise the ViewHolder
			// stored in the tag gives the two TextViews without another findViewById.
			if (convertView == null){
				holder=new ViewHolder();
				convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_sum, null);
				holder.gamename=(TextView)convertView.findViewById(R.id.TextFixedRechargeSum);
				holder.TextTrueSum=(TextView)convertView.findViewById(R.id.TextFixedTrueSum);
				// Set only at inflation. Recycled views come from this adapter's own rows, so the
				// second text stays hidden.
				holder.TextTrueSum.setVisibility(View.GONE);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// The background is reset on every bind, not just at inflation.
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.gamename.setText(list.get(position).type_name);
		     return convertView;
		}
	}
	/**
	 * Shows both figures of the tapped entry. For example, game_sum 100 and game_actual_sum 98
	 * give the label "100元98元". The position is stored in selsumid for sumbitOrder.
	 */
	public class SumListviewItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			BtnSelAmount.setText(cardlist.get(selgamenameid).game_moneylists.get(position).game_sum+"元"+cardlist.get(selgamenameid).game_moneylists.get(position).game_actual_sum+"元");
		     selsumid=position;
		     sumDialog.dismiss();
		}
	}
	/**
	 * Lists the amount entries of one game, showing the recharge sum and the actual sum in the two
	 * texts of each row.
	 */
	public class SumListAdapter extends BaseAdapter{
		class ViewHolder{
			TextView TextRechargeSum;
			TextView TextTrueSum;
		}
		private Context context;
		private List<CardamountParseBean.SingleGameAmount> list;
		public SumListAdapter(Context context,List<CardamountParseBean.SingleGameAmount> list){
			this.context = context;   
			this.list = list;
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
			ViewHolder holder=null;
			if (convertView == null){
				holder=new ViewHolder();
				convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_sum, null);
				holder.TextRechargeSum=(TextView)convertView.findViewById(R.id.TextFixedRechargeSum);
				holder.TextTrueSum=(TextView)convertView.findViewById(R.id.TextFixedTrueSum);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			convertView.setBackgroundColor(Color.TRANSPARENT);
			// Both figures get the 元 suffix here, just as in the label the amount button shows
			// after a pick.
			holder.TextRechargeSum.setText(list.get(position).game_sum+"元");
			holder.TextTrueSum.setText(list.get(position).game_actual_sum+"元");
		     return convertView;
		}
	}
}
