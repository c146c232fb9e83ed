/*
 * Shows a phone-recharge order read from the "orderinfo_prfs" preferences, lists only the payment
 * rows named in its "paytypes" entry, and on a tap posts the order to the server, either as a new
 * order or as a resubmission of a stored order id. The server reply is saved to a temp JSON file,
 * and its serial number is handed to the Alipay SDK on a worker thread, to CFTPayActivity, or to
 * the UnionPay helper. Every outcome, whether it arrives through mHandler, through
 * onActivityResult or through the progress dialog's close button, ends in
 * goToRechargeResultActivity. That method reports the result to the server, queues an order-state
 * check on success, opens RechargeResultActivity and finishes this screen. The order callback
 * fills selTn, order_id and serialno_id, and later result reporting reads them.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.http.HttpFactory;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.GetOrderState;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.push.PushData;
import com.alderel.recharegeable.market.statistic.Statistic;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;
import com.alderel.recharegeable.market.utils.StringUtils;
import com.alderel.recharegeable.market.utils.UPPayAssistExTool;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONObject;

public class SelectPayMethodActivity extends HttpActivity{
    
    private static final String TAG = "SelectPayMethodActivity";
    
    /**
     * Tags the message posted after AliPay.pay returns, and mHandler routes it to
     * getZhiFuBaoResult.
     */
    private static final int RQF_PAY = 1;///返回给ALIPAY的标示
    
    /**
     * mHandler turns this message code into a cancelled result with code 3.
     */
    public static final int UNION_CANCLE = 2;///银联，用户取消
    
    private TextView ConfiPhoneNum,ConfiAmount,ConfiRealAmount;
    protected TextView TextTitle;///标题
    protected Button BtnBackSudoku;
    protected Button BtnTitleBack;
    protected Button BtnAccountMag;
    
    private View rllunion, rllzhifubao, rllcaifutong;
    private LinearLayout ll_paymethod;
    
    /**
     * Defaults to 1 when the preference is missing, and is sent unchanged in the new-order JSON.
     */
    private int fixed;
    private String phone_number;
    private String belong_to;
    private String phone_name;
    private String operators;
    private String pay_sum;
    private String actual_pay_sum;
    
    /**
     * Stays empty until a submit reply with result "200" arrives, and then becomes the value given
     * to whichever payment plugin was chosen.
     */
    private String selTn = ""; ///提交订单后，保存返回的tn
    
    private CircularProgressDialog prograssDialog;
    private String SubmitBuyPhoneOrderFilePath;
    private HttpRequest SubmitBuyPhoneOrderRequest;
    
    public String old_order_id; ///复充的订单号
    
    /**
     * Both order_id and serialno_id come from the submit reply and are sent back in
     * thirdPartyPluginsResultSendToSever; serialno_id also keys the order-state check.
     */
    public String order_id;
    private int serialno_id;
    
    /**
     * Created during activity construction on the main thread, so messages from the Alipay worker
     * thread are handled on the main thread, where Resources, startActivity and finish can be
     * used.
     */
    final public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String)msg.obj;
            switch (msg.what) {
            case RQF_PAY:
                getZhiFuBaoResult(result);
                break;
            case UNION_CANCLE:
                String content = getResources().getString(R.string.recharge_cancle_content);
                int resultcode = 3;///设置为取消
                goToRechargeResultActivity(resultcode,content);
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.select_pay_method);
        
        /**初始化标题部分*/
        initTitle();
        
        /**话费确认部分
         * 从sharedpreferences中读取数据
         * */
        ConfiPhoneNum = (TextView) findViewById(R.id.ConfiPhoneNum);
        ConfiAmount = (TextView) findViewById(R.id.ConfiAmount);
        ConfiRealAmount = (TextView) findViewById(R.id.ConfiRealAmount);
        
        ll_paymethod = (LinearLayout) findViewById(R.id.ll_paymethod);
        
        LayoutInflater mInflater = LayoutInflater.from(this);
        // One params object is shared by all three rows, giving each the full width and the height
        // from selmethod_item_height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.selmethod_item_height));
        // The rows are inflated without a parent, so none is on screen until readOrderInfoFromFile
        // adds the ones listed in the preferences.
        rllunion = mInflater.inflate(R.layout.yinlianpaymethod, null);
        rllunion.setLayoutParams(params); 
        rllzhifubao = mInflater.inflate(R.layout.zhifubaopaymethod, null);
        rllzhifubao.setLayoutParams(params); 
        rllcaifutong = mInflater.inflate(R.layout.caifutongpaymethod, null);
        rllcaifutong.setLayoutParams(params); 
        
        // Has to run after ll_paymethod and the three rows exist, because it adds them, and before
        // the text fields are set, because it loads the values they show.
        readOrderInfoFromFile();
        // Both new and resubmitted orders write their reply to this one path, and
        // SubmitOrderFinishCallback reads it back from there.
        SubmitBuyPhoneOrderFilePath = FileCache.getTempFilesFolderPath()+"submitOrder.json";
        
        // The region and operator are added in parentheses unless both are empty, so a single
        // empty one just drops out of the bracket.
        if(StringUtils.isEmpty(belong_to) && StringUtils.isEmpty(operators)){
            ConfiPhoneNum.setText("充值号码:"+phone_number);
        }else{
            ConfiPhoneNum.setText("充值号码: "+phone_number+" ("+belong_to+operators+")");
        }
        ConfiAmount.setText("充值金额: "+pay_sum+"元");
        ConfiRealAmount.setText("实际支付: "+actual_pay_sum+"元");
       
        /**银联按钮监听，提交银联订单
         * 并请求银联充值接口,获得tn流水号
         * */
        rllunion.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The codes 1, 5 and 6 must match the paytypes values read in
                // readOrderInfoFromFile and the checks in SubmitOrderFinishCallback.
                submitOrder(1);
                Statistic.getInstance().onEvent(SelectPayMethodActivity.this, "C11");
            }
        });
        
        
        /**支付宝按钮监听，提交支付宝订单
         * 并请求支付宝充值接口,获得tn流水号
         * */
        rllzhifubao.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder(5);
                Statistic.getInstance().onEvent(SelectPayMethodActivity.this, "C12");
            }
        });
        
        
        /**财付通按钮监听，提交财付通订单
         * 并请求财付通充值接口,获得tn流水号
         * */
        rllcaifutong.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder(6);
                Statistic.getInstance().onEvent(SelectPayMethodActivity.this, "C13");
                
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // uppayTool is only created by startUppay, so it stays null when UnionPay was never
        // chosen.
        if(uppayTool != null){
            uppayTool.unregisterInstallReceiver();
        }
    }

    /**初始化标题部分*/
    protected void initTitle(){
        TextTitle = (TextView) findViewById(R.id.TextTitle);
        BtnBackSudoku = (Button) findViewById(R.id.BtnBackSudoku);
        BtnTitleBack = (Button) findViewById(R.id.BtnTitleBack);
        BtnAccountMag = (Button) findViewById(R.id.BtnAccountMag);
        BtnBackSudoku.setVisibility(View.VISIBLE);
        TextTitle.setText(R.string.phonerecharge);
        /**返回按钮*/
        BtnTitleBack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**账号管理按钮*/
        BtnAccountMag.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectPayMethodActivity.this,
                        AccountMgActivity.class);
                SelectPayMethodActivity.this.startActivity(intent);
                SelectPayMethodActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        
        if(BtnAccountMag!=null){
            // User type 1 gets the account-management icon, and any other type gets the
            // complete-info icon.
            if(AccountInfo.getUserType(this) != 1){
                BtnAccountMag.setBackgroundResource(R.drawable.title_completeinfo);
            }else{
                BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
            }
        }
        BtnBackSudoku.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**回到MainActivity的九宫格页*/
                Intent intent = new  Intent(SelectPayMethodActivity.this,MainActivity.class);
                intent.putExtra("viewid", "sudoku");
                // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity is reused and
                // everything above it, this screen included, is removed, so the "viewid" extra
                // reaches that instance instead of a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                SelectPayMethodActivity.this.startActivity(intent);
            }
        });
    }
    
    @SuppressWarnings("deprecation")
    private void readOrderInfoFromFile(){
        
        // Missing string keys read as "", so the labels and JSON fields then carry empty text
        // instead of null.
        SharedPreferences sp = SelectPayMethodActivity.this.getSharedPreferences("orderinfo_prfs", MODE_PRIVATE);
        if(sp != null){
            
            phone_number = sp.getString("phone_number", "");
            pay_sum = sp.getString("pay_sum", "");
            actual_pay_sum = sp.getString("actual_pay_sum", "");
            phone_name = sp.getString("phone_name", "");
            belong_to = sp.getString("belong_to", "");
            operators = sp.getString("operators", "");
            // A non-empty value here makes submitOrder resubmit that order instead of creating
            // a new one.
            old_order_id = sp.getString("order_id", "");
            fixed = sp.getInt("fixed", 1);
            
            // Strips the brackets and splits on commas, so "[1,5]" becomes {"1","5"}; an empty
            // preference yields one "" entry, which matches no row.
            String[] payTypes = sp.getString("paytypes", "").replace("[", "").replace("]", "").split(",");
            
            for(int i=0;i<payTypes.length;i++){
                // A 1-pixel light-grey line goes before every entry after the first, separating
                // the rows.
                if(i>0){
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    ImageView spaceline = new ImageView(this);
                    spaceline.setLayoutParams(params);
                    spaceline.setBackgroundColor(Color.LTGRAY);
                    ll_paymethod.addView(spaceline);
                }
            
                if(payTypes[i].equals("1")){///银联充值
                    ll_paymethod.addView(rllunion);
                }else if(payTypes[i].equals("5")){///阿里充值
                    ll_paymethod.addView(rllzhifubao);
                }else if(payTypes[i].equals("6")){///财付通充值
                    ll_paymethod.addView(rllcaifutong);
                }
            }
        }
    }
    
    /**
     * 快捷通道提交订单数据拼装
     */
    public String getFastSubmitOrderJson(int payType){
        JSONObject jsonData = new JSONObject();
        String s = "";
        try {
            jsonData.put("user_id", AccountInfo.getUserId(this));
            jsonData.put("channel_id", PhoneStateUtils.getChannel(this));
            jsonData.put("order_id",old_order_id);
            jsonData.put("pay_type",payType);
            
            s = jsonData.toString();
        } catch (Exception e) {
        }
        
        return s;
    }
    /**
     * 支付宝提交订单数据拼装
     */
    public String getSubmitOrderJson(int payType){
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("user_id", AccountInfo.getUserId(this));
            jsonData.put("channel_id", PhoneStateUtils.getChannel(this));
            jsonData.put("phone_number", phone_number);
            jsonData.put("pay_sum", pay_sum);
            jsonData.put("actual_pay_sum", actual_pay_sum);
            jsonData.put("fixed", fixed);
            jsonData.put("pay_type", payType);
            
            
            ///随机码：取系统时间的年月日，再拼上随机数
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR) - 2000;
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Seeded with the current time; nextInt(99999) gives 0 to 99998, so this is always a
            // six-digit value from 100000 to 199998.
            int random = 100000 + new Random(System.currentTimeMillis()).nextInt(99999);
            // Adding 10 keeps month and day at two digits, so month 3 becomes 13 and day 7 becomes
            // 17, not 03 or 07.
            if(month < 10){
                month += 10;
            }
            if(day < 10){
                day += 10;
            }
            // The leading "" makes this string concatenation rather than addition, so month 13,
            // day 17 and random 123456 join as "1317123456" after the year digits.
            jsonData.put("random", ""+year+month+day+random);
        } catch (Exception e) {
            jsonData = null;
        }
        
        return jsonData == null ? null : jsonData.toString();
    }
    /**
     * 提交订单，得到TN，
     * 根据不同的tn，提交不同的渠道银联提交tn，支付宝提交tn，etc
     * */
    public void submitOrder(final int payType){
        
        // One dialog is created on the first tap and reused by later taps.
        if(prograssDialog == null){
            prograssDialog = CircularProgressDialog.getCircularProgressDialog(this);
        }
        
        // An empty stored order id means a new order with full details; otherwise the resubmit URL
        // gets only the old id.
        if(StringUtils.isEmpty(old_order_id)){///新充
            String json = getSubmitOrderJson(payType);
            SubmitBuyPhoneOrderRequest = new HttpRequest(this, Constant.getSubmitOrderUrl(), SubmitBuyPhoneOrderFilePath, HttpConst.HTTP_POST, json);
            // The callback carries payType, so the reply knows which payment plugin to start.
            SubmitBuyPhoneOrderRequest.setCallback(new SubmitOrderFinishCallback(payType));
            httputil.addHttpTask(SubmitBuyPhoneOrderRequest);
        }else{
            String json = getFastSubmitOrderJson(payType);
            SubmitBuyPhoneOrderRequest = new HttpRequest(this, Constant.getReSubmit(), SubmitBuyPhoneOrderFilePath, HttpConst.HTTP_POST, json);
            SubmitBuyPhoneOrderRequest.setCallback(new SubmitOrderFinishCallback(payType));
            httputil.addHttpTask(SubmitBuyPhoneOrderRequest);
        }
        
        // Set again on each submit; closing stops the pending request and reports code 3, which
        // sends result 0 to the server and leaves this screen.
        prograssDialog.setCloseButtonClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httputil.stopOneRequest(SubmitBuyPhoneOrderRequest);
                prograssDialog.close();
                String content = SelectPayMethodActivity.this.getResources().getString(R.string.recharge_cancle_content);
                int resultcode = 3;///设置为取消
                goToRechargeResultActivity(resultcode,content);
            }
        });
        
        prograssDialog.show();
    }
    
    
    /**
     * Handles the submit reply: result "200" with a non-empty serial starts the plugin chosen by
     * payType, and anything else only shows a toast and leaves the screen open.
     */
    public class SubmitOrderFinishCallback implements HttpFinishCallback{
        
        int payType;
        
        public SubmitOrderFinishCallback(int payType){
            this.payType = payType;
        }
        
        public void finishCallback(HttpRequest request, int resultMsg) {
            
            // Closed before any branch, so the dialog never stays up after a failure or a network
            // error.
            prograssDialog.close();
            
            switch(resultMsg){
            case HttpConst.HTTP_REQUEST_SUCCESS:
                JSONObject json = JsonUtils.getJsonFromFile(SubmitBuyPhoneOrderFilePath);
                try {
                    // Any missing key makes getString or getInt throw, and the catch below turns
                    // that into the data-error toast.
                    String result = json.getString("result");
                    if(!StringUtils.isEmpty(result) && result.equals("200")){
                        
                        selTn = json.getString("serialno");
                        order_id = json.getString("order_id");
                        if(!StringUtils.isEmpty(selTn)){
                            serialno_id = json.getInt("serialno_id");
                            
                            if(payType == 5){
                                // AliPay.pay returns its result string synchronously, so it runs
                                // on a new thread, and the string travels back through mHandler to
                                // the main thread.
                                new Thread(){
                                    public void run() {
                                        Log.e(TAG,"启动支付宝插件");
                                        String result = new AliPay(SelectPayMethodActivity.this, mHandler).pay(selTn);
                                        Log.e(TAG, "result = " + result);
                                        Message msg = new Message();
                                        msg.what = RQF_PAY;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                }.start();
                            }else if(payType == 6){
                                CFTPayActivity.startActivity(SelectPayMethodActivity.this, selTn);
                            }else if(payType == 1){
                                startUppay();
                            }
                            
                            if(payType == 1 || payType == 5 || payType == 6){
                                // Set only after a plugin was started for one of the three known
                                // pay types.
                                PushData.payingFlag = true;///充值阶段
                            }
                        }else{
                            Toast.makeText(SelectPayMethodActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Any result other than "200" shows the server's "notice" text.
                        String notice = json.getString("notice");
                        Toast.makeText(SelectPayMethodActivity.this, notice, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SelectPayMethodActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(SelectPayMethodActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
    
    
    /**
     * 取startTag之后到第一个"}"之前的内容，出错时返回null
     */
    private static String getContent(String src,String startTag,String endTag){
        String content = null;
        try {
            int start = src.indexOf(startTag);
            start += startTag.length();
            String tempsrc = src.substring(start);
            int end = tempsrc.indexOf("}");
            content = tempsrc.substring(0, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
    
    /**
     * Pulls out the memo text with the same rule as the memo branches of getZhiFuBaoResult.
     */
    public static String getResult(String result) { //格式example：{resultStatus={4000};memo={系统繁忙，请稍候再试[daily_limit_exceed]};result={}}
        return getContent(result, "memo={", ";result");
    } 
    
    /**
     * Maps the Alipay status to result codes 1 success, 5 cancel, 4 pending or 2 failure; for
     * example, "resultStatus={6001};memo={};result={}" gives status "6001" and an empty memo, so
     * the cancel string is shown with code 5.
     */
    public void getZhiFuBaoResult(String result){
        String msg = null;
        int resultcode = 0;
        if(result == null){
            msg = getResources().getString(R.string.recharge_fail_content);
            resultcode = 2;///设置为失败
            goToRechargeResultActivity(resultcode,msg);
        }else{
            String status = getContent(result, "resultStatus={", ";memo");
            if(status.equals("9000")){
                msg = "成功";
                resultcode = 1;///设置为成功
            }else if(status.equals("6001") || status.equals("6002")){
                msg = getContent(result, "memo={", ";result");
                if(StringUtils.isEmpty(msg)){
                    msg = getResources().getString(R.string.recharge_cancle_content);
                }
                resultcode = 5;///设置为取消
            }else if(status.equals("8000")){
                msg = "订单正在处理中";
                resultcode = 4;///设置为待确定
            }else{
                msg = getContent(result, "memo={", ";result");
                if(StringUtils.isEmpty(msg)){
                    msg = getResources().getString(R.string.recharge_fail_content);
                }
                resultcode = 2;///设置为失败
            }

            goToRechargeResultActivity(resultcode,msg);
        }
    }
    
    /**
     * 第三方支付回调返回结果给服务器
     */
    public void thirdPartyPluginsResultSendToSever(int result) {
        // Reports the outcome with order_id and serialno_id from the submit reply; if any put
        // fails, nothing is sent.
        JSONObject js = new JSONObject();
        
        try {
            js.put("order_id", order_id);
            js.put("result", result);
            js.put("user_id", AccountInfo.getUserId(this));
            js.put("serialno_id", serialno_id);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        // Kept in its own file, so this reply never overwrites submitOrder.json.
        String filepath = FileCache.getTempFilesFolderPath()+"thirdpayresult.json";
        HttpRequest thirdPartyPluginsPayRequest = new HttpRequest(this, Constant.getThirdPartyPluginsPayUrl(), filepath, HttpConst.HTTP_POST, js.toString());
        thirdPartyPluginsPayRequest.setCallback(new ThirdPayResultFinishCallback());
        // Queued on HttpFactory's shared utility instead of this activity's httputil.
        HttpFactory.getHttpUtilInstance().addHttpTask(thirdPartyPluginsPayRequest);
    }
    
    /**
     * Only code 1 starts the order-state check and sends 1 to the server; every other code,
     * whether failure, cancel or pending, sends 0. The activity then finishes, so Back does not
     * return to the payment choice.
     */
    public void goToRechargeResultActivity(int result,String content){
        
        if(result == 1){ /**充值成功*/
            startCheckOrderStateThread();
            thirdPartyPluginsResultSendToSever(1);
        }else{ /**充值失败或，或取消*/
            thirdPartyPluginsResultSendToSever(0);
        }
        
        Intent intent = new Intent();
        intent.setClass(this, RechargeResultActivity.class);
        Bundle datainfo = new Bundle();
        datainfo.putString("title", getResources().getString(R.string.phonerecharge));
        datainfo.putInt("result", result);
        datainfo.putString("content", content);
        datainfo.putString("phone_number", phone_number);
        datainfo.putString("pay_sum", pay_sum);
        intent.putExtras(datainfo);
        startActivity(intent);
        finish();
    }
    
    /**
     * 第三方支付回调返回结果给服务器
     */
    public class ThirdPayResultFinishCallback implements HttpFinishCallback{

        /**
         * Acts only on HTTP_REQUEST_SUCCESS; other result codes fall through with no effect.
         */
        @Override
        public void finishCallback(HttpRequest request, int resultMsg) {
            switch(resultMsg){
            case HttpConst.HTTP_REQUEST_SUCCESS:
                
                JsonUtils.getJsonFromFile(request.getFileSavePath());
                
                break;
            }
        }
    }
    
    private void startCheckOrderStateThread(){
        // Queues a GetOrderState task keyed by the serial id and the current user id.
        GetOrderState.addRunableTask(serialno_id, AccountInfo.getUserId(this));
    }

    private UPPayAssistExTool uppayTool;
    /**银联插件2.0  Go*/
    public void startUppay(){
        if(uppayTool == null){
            uppayTool = new UPPayAssistExTool(this, selTn);
        }else{
            uppayTool.setTN(selTn);
        }
        uppayTool.startUPPayPlugin();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two return paths are accepted: request code 10 with RESULT_OK, or CFTPayActivity's own
        // request and result codes. Any other pair, or missing extras, is ignored and leaves this
        // screen open.
        if((resultCode == RESULT_OK && requestCode == 10) || (resultCode == CFTPayActivity.RLT_CODE && requestCode == CFTPayActivity.REQ_CODE)) {  
            if(data != null && data.getExtras() != null){
                String msg = "";
                int result = 0;
                String payResult = data.getExtras().getString("pay_result");
                // A "pay_result" that is none of success, fail or cancel keeps result 0 and an
                // empty message, and still goes to the result screen.
                if(payResult == null){
                    msg = getResources().getString(R.string.recharge_fail_content);
                    result = 2;///设置为失败
                } else if(payResult.equalsIgnoreCase("success")) {
                    msg = "成功";
                    result = 1;///设置为成功
                } else if (payResult.equalsIgnoreCase("fail")) {
                    msg = getResources().getString(R.string.recharge_fail_content);
                    result = 2;///设置为失败
                } else if (payResult.equalsIgnoreCase("cancel")) {
                    msg = getResources().getString(R.string.recharge_cancle_content);
                    result = 3;///设置为取消
                } 
                goToRechargeResultActivity(result,msg);
            }
        }
    }
}
