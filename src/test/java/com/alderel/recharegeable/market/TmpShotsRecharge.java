package com.alderel.recharegeable.market;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.view.ViewGroup;

import com.alderel.recharegeable.market.activity.*;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotsRecharge extends RechargeTest {
	@Test
	public void shots() throws Exception {
		home = startHome();
		typeNumber(MOBILE);
		waitSums();
		StartApp.show("r1-home", home);
		home.findViewById(R.id.TextPhoneNum).performClick();
		InPutPhoneNumActivity input = follow(InPutPhoneNumActivity.class);
		StartApp.show("r2-input", input);
		SelectPayMethodActivity pay = payScreen();
		StartApp.show("r3-pay", pay);
		UPPayAssistEx.setPayResult("success");
		StartApp.show("r4-result", unionPay(pay));
		StartApp.show("r5-fail", unionPay(payScreen()));
	}
}
