/*
 * Switches a form field between its error and normal looks and checks check codes and passwords
 * against fixed patterns. Each show or dismiss method swaps the field's background, restores its
 * padding and updates the message label; the validators reject null or empty input before matching
 * the whole string.
 */
package com.alderel.recharegeable.market.utils;

import android.view.View;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputErrorUtil {

    public static void showError(View vInput, int errorBgRes, TextView tvmsg, String msg) {
        // Setting a background resource can replace the view's padding with the drawable's own, so
        // the padding is saved first and reapplied after the swap.
        int paddingleft = vInput.getPaddingLeft();
        int paddingright = vInput.getPaddingRight();
        int paddingtop = vInput.getPaddingTop();
        int paddingbottom = vInput.getPaddingBottom();
        vInput.setBackgroundResource(errorBgRes);
        vInput.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
        tvmsg.setTextColor(tvmsg.getContext().getResources().getColor(R.color.error_promt_red));
        tvmsg.setText(msg);
        tvmsg.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the String overload, but the message is a string resource id.
     */
    public static void showError(View vInput, int errorBgRes, TextView tvmsg, int msg) {
        int paddingleft = vInput.getPaddingLeft();
        int paddingright = vInput.getPaddingRight();
        int paddingtop = vInput.getPaddingTop();
        int paddingbottom = vInput.getPaddingBottom();
        vInput.setBackgroundResource(errorBgRes);
        vInput.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
        tvmsg.setTextColor(tvmsg.getContext().getResources().getColor(R.color.error_promt_red));
        tvmsg.setText(msg);
        tvmsg.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the message first, then puts on the given background with the same padding handling.
     */
    public static void dismissError(View vInput, int errorBgRes, TextView tvmsg) {
        tvmsg.setVisibility(View.GONE);
        int paddingleft = vInput.getPaddingLeft();
        int paddingright = vInput.getPaddingRight();
        int paddingtop = vInput.getPaddingTop();
        int paddingbottom = vInput.getPaddingBottom();

        vInput.setBackgroundResource(errorBgRes);
        vInput.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
    }

    /**
     * Instead of hiding the label, shows the text of resource resid in the prmt_pwd colour.
     */
    public static void dismissError(View vInput, int errorBgRes, TextView tvmsg, int resid) {
        int paddingleft = vInput.getPaddingLeft();
        int paddingright = vInput.getPaddingRight();
        int paddingtop = vInput.getPaddingTop();
        int paddingbottom = vInput.getPaddingBottom();
        vInput.setBackgroundResource(errorBgRes);
        vInput.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
        tvmsg.setTextColor(tvmsg.getContext().getResources().getColor(R.color.prmt_pwd));
        tvmsg.setText(resid);
        tvmsg.setVisibility(View.VISIBLE);
    }

    public static boolean isVolidCheckCode(String str) {
        if (isEmpty(str)) return false;
        // matches() needs the whole string to fit: "1234" passes, while "123" and "12345" fail.
        String reg = "[\\d]{4}";
        Pattern pat = Pattern.compile(reg);
        Matcher mat = pat.matcher(str);
        return mat.matches();
    }

    public static boolean isVolidPassword(String str) {
        if (isEmpty(str)) return false;
        // Six to eighteen ASCII letters or digits: "abc123" passes, "abc12" (five characters) and
        // "abc 123" (a space) fail.
        String reg = "[a-zA-Z0-9]{6,18}";
        Pattern pat = Pattern.compile(reg);
        Matcher mat = pat.matcher(str);
        return mat.matches();
    }

    public static boolean isVolidMobile(String mobile) {
        // Defers entirely to StringUtils.isMobileNO.
        return StringUtils.isMobileNO(mobile);
    }

    private static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
