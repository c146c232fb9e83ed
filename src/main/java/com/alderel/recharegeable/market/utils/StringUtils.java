/*
 * Static helpers used across the app: phone number cleaning and validation, email and Chinese text
 * checks, empty string tests, TextView error feedback with toasts and a shake animation,
 * encryption through DesUtils, and year-month and weekday formatting. The methods keep no state
 * and mostly stand alone. isViewTextEmpty goes through isEmpty and setError to showToast.
 * getYearMonthList relies on getStartMonth and getStartYear to split its start string. The phone
 * helpers clean input in different ways, so pick the one whose rule fits the source text.
 */
package com.alderel.recharegeable.market.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.constant.Constant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    static final int[] wi = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1};
    static final int[] vi = {1, 0, 88, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * 去掉字符串中所有的空格和"-"
     * 
     */
    public static String replaceBlank(String str) {
        // Returns "" rather than null for null input, so getMobiles can call string methods on the
        // result without checking for null.
        String dest = "";
        if (str != null) {
            dest = str.replaceAll(" ", "");
            dest = dest.replaceAll("-", "");
        }
        return dest;
    }

    /**
     * Joins every run of digits, keeps the last 11 and returns them only if they form a mobile
     * number, otherwise null; for "+86 100-0000-0000" the digits "8610000000000" shrink to
     * "10000000000", which passes.
     */
    public static String getValidPhoneNumberValid(String phonenum) {
    	String res="";
		Pattern p = Pattern.compile("(\\d+)");
		Matcher m = p.matcher(phonenum);
		while(m.find()) {
		   String num = m.group();
		   res+=num;
		}
		if (res.length() > 11) {
			// Trimming from the end drops a prefix such as 86 that sits ahead of the 11 digits.
			res = res.substring(res.length() - 11); // 只保留后11位
		}
	    // Requires one or more leading 1s followed by exactly ten digits; res holds at most 11
	    // characters here, so only an 11-digit string starting with 1 passes, and an empty result
	    // fails.
	    String expression = "^1+[0-9]{10}+$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(res);
        if (!matcher.matches()) {
            res=null;
        }
		return res;
	}
    /**
     * 获取有效的手机号码 --去掉：0/特殊字符(-)/空格
     */
    public static String getMobiles(String mobiles) {
    	// Spaces and hyphens go first so the leading-zero and length checks see only the number.
    	mobiles = replaceBlank(mobiles);
        // Only one leading 0 is removed: indexOf finds that first character, so the substring
        // starts at index 1.
        if (mobiles.startsWith("0")) {
            mobiles = mobiles.substring(mobiles.indexOf("0") + 1, mobiles.length());
        }
        // Keeps the last 11 characters; unlike getValidPhoneNumberValid, the result is not
        // validated here.
        if (mobiles.length() > 11) {
            mobiles = mobiles.substring(mobiles.length() - 11, mobiles.length());
        }
        return mobiles;
    }
    
    /**
     * 判断是不是一个合法的手机号码
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {
        // There is no length cap here, so a string with several leading 1s before ten digits, such
        // as "11" plus ten digits, also matches.
        String expression = "^1+[0-9]{10}+$";
        CharSequence inputStr = mobiles;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 移除86
     *
     * @param mobiles
     * @return
     */
    public static String replaceCountryNum(String mobiles) {
        // For "+86..." indexOf("6") is 2, so the substring starts at index 3 and drops exactly
        // "+86"; input without the plus sign is left to the length trim below.
        if (mobiles.startsWith("+86")) {
            mobiles = mobiles.substring(mobiles.indexOf("6") + 1, mobiles.length());
        }
        if (mobiles.length() > 11) {
            mobiles = mobiles.substring(mobiles.length() - 11, mobiles.length());
        }
        return mobiles;
    }

    /**
     * 邮箱格式(判断)
     */
    public static boolean emailFormat(String email) {
        boolean tag = true;
        // Whole-string match: word characters optionally joined by -, _ or ., then an @, then a
        // domain that must contain at least one dot before its last segment.
        final String pattern1 = "\\w+([-_.]\\w+)*@\\w+([-_.]\\w+)*\\.\\w+([-_.]\\w+)*";
        final Pattern pattern = Pattern.compile(pattern1);
        final Matcher mat = pattern.matcher(email);
        if (!mat.matches()) {
            tag = false;
        }
        return tag;
    }

    /**
     * 判断汉字
     */
    public static boolean isChinese(String str) {
        // The range covers the CJK Unified Ideographs and Extension A; find() makes a single such
        // character anywhere enough for true, and null yields false.
        Pattern p = Pattern.compile("[\u3400-\u9fbf]+");
        return str != null && p.matcher(str.trim()).find();
    }
    /**
     * 去掉字符串的点
     * 15.000-->15000
     * replace(CharSequence target, CharSequence replacement)
     */
    public static int replacePoint(String source) {
        // All dots are removed before parsing, so "15.000" gives 15000 and "1.5" gives 15; an
        // empty or non-numeric remainder makes Integer.parseInt throw NumberFormatException.
        String temp = source.replace(".", "");
        return Integer.parseInt(temp);
    }

    /**
     * 字符串空校验：有可能是空或者为空的字符串
     */
    public static boolean isEmpty(String str) {
        // The literal text "null" in any letter case counts as empty, just like null and
        // whitespace-only strings.
        return ((str == null) || (str.equalsIgnoreCase("null")) || (str.trim().length() == 0));
    }
    /**
     * 在升级的时候，需要取App的Name，来保存文件使用
     * @param str
     * @return
     */
    public static String getUpdataName(String str) {
        // Returns the part after the last '/', e.g. "dl/files/app.apk" gives "app.apk"; split
        // drops trailing empty strings, so a path ending in '/' yields the segment before it.
        String temp[] = str.split("/");
        return temp[temp.length-1];
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //                      有关TextView
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 检测TextView是否为空，如果是空Toast提示
     * @return 如果是空返回true,反之则false;
     */
    public static boolean isViewTextEmpty(Context context, TextView view, int warmResId, Animation shake) {
        // Because isEmpty is used, a field holding only "null" is also treated as empty and
        // triggers the error.
        if (StringUtils.isEmpty(view.getText().toString().trim())) {
            setError(context, view, warmResId, shake);
            return true;
        } else {
            // Clearing focus on valid input lets a later failing field take focus through
            // setError.
            view.clearFocus();
            return false;
        }
    }
    
    /**
     * 设置error提示
     */
    public static void setError(Context context, TextView view, int warmResId, Animation shake) {
        showToast(context, warmResId);
        // The toast is shown even for a null view; only the shake and focus request need the view.
        if (view != null) {
            view.startAnimation(shake);
            view.requestFocus();
        }
    }
    
    public static void setError1(Context context, TextView view, int warmResId, Animation shake) {
        showToast1(context, warmResId);
        if (view != null) {
            view.startAnimation(shake);
            view.requestFocus();
        }
    }
    
    public static void showToast1(Context context, int warmResId) {
        Toast.makeText(context, context.getString(warmResId), Toast.LENGTH_SHORT).show();
    }
    public static void showToast(Context context,int warmResId){
        Toast.makeText(context, context.getString(warmResId), Toast.LENGTH_SHORT).show();
    }
    public static void showToast(Context context,String warmResId){
        Toast.makeText(context, warmResId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String warmResId) {
        Toast.makeText(context, warmResId, Toast.LENGTH_LONG).show();
    }
    
    /**加密*/
    public static String encryptData(Context context,String data){
        String s = null;
        try {
            // The key is the MD5 of Constant.publicKey's bytes, derived the same way in
            // decryptData, so data encrypted here can be decrypted there.
            String key = MD5Util.getMD5(Constant.publicKey.getBytes());
            DesUtils des = new DesUtils(key);//自定义密钥
            s = des.encrypt(data);
        } catch (Exception e) {
        }
        // Any exception leaves s null, so callers get null on failure with nothing logged.
        return s;
    }
    
    /**解密*/
    public static String decryptData(String data){
        String s = null;
        try {
            String key = MD5Util.getMD5(Constant.publicKey.getBytes());
            DesUtils des = new DesUtils(key);//自定义密钥
            s = des.decrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also returns null on failure, but prints the stack trace first.
        return s;
    }
    
    /**
     * 获取12个月的数组，供上下个月选择按钮使用
     * @return
     */
    public static List<String> getYearMonthList(String startDate){
        List<String> list = new ArrayList<String>();
        int m = getStartMonth(startDate);
        int y = getStartYear(startDate);
        // Produces twelve consecutive "yyyy-MM" entries; a start of Y-11 yields Y-11, Y-12, then
        // (Y+1)-01 through (Y+1)-10.
        for(int i =0;i<12;i++){
            list.add(y+"-"+(m<10?"0"+m:m));
            // After December the year advances and the month resets to January.
            if(m==12){
                y++;
                m=1;
            }else{
                m++;
            }
        }
        return list;
    }
    /**
     * 获取开始的月份
     */
    public static int getStartMonth(String startDate){
        int i = 1;
        if(isEmpty(startDate)){
            i = 1;
        }else{
            // The month is read from the last two characters, so the start string must end in a
            // two-digit month; empty input gives 1.
            String t = startDate.substring(startDate.length()-2,startDate.length());
            i = Integer.parseInt(t);
        }
        return i;
    }
    
    /**
     * 获取开始的年
     */
    public static int getStartYear(String startDate){
        int i = 1;
        if(isEmpty(startDate)){
            i = 1;
        }else{
            // The year is the first four characters; with empty input both helpers return 1, so
            // the list starts at "1-01".
            String t = startDate.substring(0, 4);
            i = Integer.parseInt(t);
        }
        return i;
    }
    
    public static String parseData(String date){
        // Expects the year at indexes 0-3 and the month at indexes 5-6, e.g. "yyyy-05..." gives
        // the year, 年, 5 and 月.
        String year = date.substring(0,4);
        String month = date.substring(5,7);
        // replace removes every '0' but runs only when the month starts with 0, so "05" becomes
        // "5" while "10" stays "10".
        return year+"年"+(month.startsWith("0")?month.replace("0", ""):month)+"月";
    }
    
    public static SpannableString getColorText(String str,int startIndex,int endIndex,int color){
        SpannableString ss = new SpannableString(str);
        //设置高亮样式一  
        ss.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, 
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    
    public static String getCrtDate(Context context,int yearint,int monthint,int dayint){
       // The resource string is a template whose yyyy, MM and dd placeholders are replaced by
       // unpadded numbers.
       String crrentDate = context.getResources().getString(R.string.clendar_year_month);             
       crrentDate = crrentDate.replace("yyyy", yearint + "");             
       // monthint is taken as zero-based like Calendar.MONTH, so 0 is written as 1.
       crrentDate = crrentDate.replace("MM", (monthint + 1) + "");             
       crrentDate = crrentDate.replace("dd", dayint + "");  
        return crrentDate;
    }
    /**日期转换为星期*/
    
    public static String getWeek(int year,int month,int day){
        Calendar calendar = Calendar.getInstance();
        // month is zero-based as Calendar.set expects; the time-of-day fields keep the current
        // time, which does not change the weekday.
        calendar.set(year, month, day);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), and each value maps to its Chinese
        // weekday name.
        int d = calendar.get(Calendar.DAY_OF_WEEK);
        String week = ""; 
        switch (d) {
            case Calendar.SUNDAY:
                week = "星期日";
                break;
            case Calendar.MONDAY:
                week = "星期一";
                break;
            case Calendar.TUESDAY:
                week = "星期二";
                break;
            case Calendar.WEDNESDAY:
                week = "星期三";
                break;
            case Calendar.THURSDAY:
                week = "星期四";
                break;
            case Calendar.FRIDAY:
                week = "星期五";
                break;
            case Calendar.SATURDAY:
                week = "星期六";
                break;
            default:
                week = ""; 
                break;
        }
        return week;
    }

    /**获取一年中的第几周*/
    public static int getWeekOfYear(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        // Week numbering follows the default locale's first day of the week and its minimal days
        // in the first week, so the same date can give different numbers on different devices.
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }
    
    public static String getValue(int value) {
    	// Pads single digits with a leading zero, so 7 becomes "07" and 12 stays "12".
    	return (value < 10 ? "0"+value : value)+"";
    }
}
