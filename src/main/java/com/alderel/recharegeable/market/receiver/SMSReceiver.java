/*
 * Receives incoming SMS broadcasts, keeps the text of messages whose sender matches the number
 * from the activity's getSendNum(), and pulls a number out of it. The number must sit between two
 * markers stored in preferences. onReceive rebuilds the messages from the broadcast's PDUs and
 * hands them to processMsgs. processMsgs adds matching text to a buffer that lasts across
 * broadcasts and runs filterMsg over it. filterMsg uses getFare to match the number and its end
 * marker. On a hit, the ordered broadcast is aborted, the buffer is cleared and the value goes to
 * the activity's receiveMst.
 */
package com.alderel.recharegeable.market.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.alderel.recharegeable.market.activity.BalanceShakeActivity;
import com.alderel.recharegeable.market.utils.SPFSUtils;
import com.alderel.recharegeable.market.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {
	public static final String SMS_SYSTEM_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final String TAG = "SMSRecicer";

	StringBuilder mMessagePhone = new StringBuilder();
	StringBuilder mMessageContent = new StringBuilder();
	private BalanceShakeActivity activity;
	private String moperator;
	boolean isHuafei = true;

	public SMSReceiver(BalanceShakeActivity activity, String operator) {
		this.activity = activity;
		this.moperator = operator;
	}

	// ACTION_SMS_RECEIVED
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored, and a missing extras bundle or an empty PDU array ends the
		// call before anything is parsed.
		if (intent.getAction().equals(SMS_SYSTEM_ACTION)) {
			SmsMessage[] messages = null;
			Bundle bundle = intent.getExtras();
			Object[] pdus = null;
			if (bundle != null) {
				pdus = (Object[]) bundle.get("pdus");
			} else {
				return;
			}
			if (pdus == null || pdus.length < 1) {
				return;
			}
			messages = new SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {
				byte[] pdu = (byte[]) pdus[i];
				messages[i] = SmsMessage.createFromPdu(pdu);
			}
			processMsgs(messages);
		}
	}

	private void processMsgs(SmsMessage[] msgs) {
		for (SmsMessage msg : msgs) {
			String msgText = msg.getMessageBody();
			String srcAddr = msg.getOriginatingAddress();

			if (msgText == null || srcAddr == null) {
				continue;
			}

			if (activity.getSendNum().equals(srcAddr)) {
				mMessageContent.append(msgText);
			}
		}

		// The buffer is a field, so text kept from earlier broadcasts is searched again together
		// with each later message from the same sender, until a value is extracted from it.
		if (mMessageContent.length() > 0) {
			String data = filterMsg(mMessageContent.toString());
			if(data!=null){
				// Stops this ordered broadcast from going on to receivers of lower priority; the
				// buffer is cleared so the next reply starts from empty text.
				abortBroadcast();
				mMessageContent.setLength(0);
				activity.receiveMst(data);
			}
		}
	}
	
	private String filterMsg(String msg) {
		String data = null;
		int start;
		String keyStart = SPFSUtils.getValue(activity, "SIM_SAVEDATA", "SIM_KEY_START");
		String keyEnd = SPFSUtils.getValue(activity, "SIM_SAVEDATA", "SIM_KEY_END");
		Log.v(TAG, "text = " + msg);
		Log.v(TAG, "keyStart = " + keyStart);
		Log.v(TAG, "keyEnd = " + keyEnd);
		if (StringUtils.isEmpty(keyStart) || StringUtils.isEmpty(keyEnd)) {
			return null;
		}
		// Each pass cuts the text just after the next start marker and tries the match on what is
		// left. Because keyStart is not empty the text gets shorter each pass, so the loop ends.
		// Example: with keyStart "B:" and keyEnd "U", "B: x B: 12.50U" first tries " x B: 12.50U",
		// which matches "12.50U". The match keeps the end marker.
		while ((start = msg.indexOf(keyStart)) != -1) {
			msg = msg.substring(start + keyStart.length());
			data = getFare(msg, keyEnd);
			if(data != null){
				break;
			}
		}
		return data;
	}
	/**
	 * Finds the first number, with an optional sign character and optional decimal part, that is
	 * directly followed by key, and returns that whole match; it returns null when there is none.
	 */
	private String getFare(String s,String key) {
		// 正则表达示
		String regEx = "[+|-]?\\d+(\\.\\d+)?" + key;
		// 编译
		Pattern pat = Pattern.compile(regEx);
		// 匹配
		Matcher mat = pat.matcher(s);
		String data = "";
		boolean rs = mat.find();
		if (rs) {
			data = mat.group();
		}else{
			data= null;
		}
		return data;
	}
}
