/*
 * Holds the constants shared by the statistic code. They cover the intent actions the service
 * switches on, the click event codes, the table names and database version, the upload-result flag
 * values, and the event type ids with their tags. A table maps activity class names to page codes.
 */
package com.alderel.recharegeable.market.statistic;

public class StatisticConstant
{
    /**
     * The five ACTION_ strings are compared with the intent action in
     * StatisticService.onStartCommand to choose start, quit, resume, pause or special-click
     * handling.
     */
    public static final String ACTION_APP_START = "action_app_start";
    public static final String ACTION_APP_QUIT = "action_app_quit";
    public static final String ACTION_PAGE_PAUSE = "action_page_pause";
    public static final String ACTION_PAGE_RESUME = "action_page_resume";
    public static final String ACTION_SPECAIL_CLICE="action_special_clice";
    /**
     * Click codes start with the same "C" as TAG_EVENT_CLICK and are numbered C01 to C13, with the
     * recharge sub-steps at C10 to C13.
     */
    public static final String Click_Recharge="C01";
    public static final String Click_Recharge_Next="C10";
    public static final String Click_Recharge_UnionPay="C11";
    public static final String Click_Recharge_ZfbPay="C12";
    public static final String Click_Recharge_CftPay="C13";
    public static final String Click_Query_Money="C02";
    public static final String Click_Soft_Set="C03";
    public static final String Click_App_Recommend="C04";
    public static final String Click_My_Order="C05";
    public static final String Click_Plane_Ticket="C06";
    public static final String Click_Order_Flowers="C07";
    public static final String Click_Tourist_Ticket="C08";
    public static final String Click_Physical_Examination="C09";
    
    /**
     * Repeats the values of Click_Recharge_Next through Click_Recharge_CftPay as literals, so
     * changing one of those constants needs the same change here.
     */
    public static final String[] SpecialClickEvent={"C10","C11","C12","C13"};

    public static final int DB_VERSION = 1;
    /**
     * These must match the table names written directly into the create statements of
     * StatisticDatabaseHelper, which do not refer to these constants.
     */
    public static final String APP_START_TABLE_NAME = "app_start";
    public static final String APP_EVENT_TABLE_NAME = "app_event";

    /**
     * StatisticService compares getUploadAppStartFlag() with DEFAULT only. While it is DEFAULT, a
     * quit, pause or special-click upload sends the start record first; any other value goes
     * straight to the event upload.
     */
    public static final int UPLOAD_APPSTART_RESULT_DEFAULT=0;
    public static final int UPLOAD_APPSTART_RESULT_SUCCESS=1;

    /**
     * Ids 1 to 10 pair by name with the TAG_EVENT_ strings below, for example ID_EVENT_APP_EXIT 8
     * with "EX0".
     */
    public static final int ID_EVENT_CLICK = 1;
    public static final int ID_EVENT_PAGE = 2;
    public static final int ID_EVENT_RECIEVE_PUSH = 3;
    public static final int ID_EVENT_CLICK_PUSH = 4;
    public static final int ID_EVENT_PUSH_BACKGROUND = 5;
    public static final int ID_EVENT_CLOSE_PUSH = 6;
    public static final int ID_EVENT_OPEN_PUSH = 7;
    public static final int ID_EVENT_APP_EXIT = 8;
    public static final int ID_EVENT_APP_PAUSE = 9;
    public static final int ID_EVENT_CLICK_ADVTISE = 10;

    public static final String TAG_EVENT_CLICK = "C";
    /**
     * "A" is the prefix of every page code in ActivityName.
     */
    public static final String TAG_EVENT_PAGE = "A";
    public static final String TAG_EVENT_RECIEVE_PUSH = "PS0";
    public static final String TAG_EVENT_CLICK_PUSH = "PS1";
    public static final String TAG_EVENT_PUSH_BACKGROUND = "PS2";
    public static final String TAG_EVENT_CLOSE_PUSH="PSA";
    public static final String TAG_EVENT_OPEN_PUSH="PSB";
    public static final String TAG_EVENT_APP_EXIT = "EX0";
    public static final String TAG_EVENT_APP_PAUSE = "EX1";
    public static final String TAG_EVENT_CLICK_ADVTISE="ADV";
    /**
     * Each row is {activity simple class name, page code}, with codes running A01 to A29 in row
     * order.
     */
    public static String[][] ActivityName = {
            {"AboutActivity", "A01"},
            {"AccountMgActivity", "A02"},
            {"AdavatisementActivity", "A03"},
            {"AdviseActivity", "A04"},
            {"AppRecommendActivity", "A05"},
            {"BalanceCardInfoActivity", "A06"},
            {"BalanceFailActivity", "A07"},
            {"BalanceShakeActivity", "A08"},
            {"BalanceSuccessActivity", "A09"},
            {"CardRechargeActivity", "A10"},
            {"CFTPayActivity", "A11"},
            {"ChangeAccountActivity", "A12"},
            {"ChangeInfoActivity", "A13"},
            {"FindPasswordActivity", "A14"},
            {"InPutPhoneNumActivity", "A15"},
            {"LifeServiceActivity", "A16"},
            {"MainActivity", "A17"},
            {"MoreActivity", "A18"},
            {"NoticeActivity", "A19"},
            {"NoticeitemActivity", "A20"},
            {"PerfectsInfoActivity", "A21"},
            {"PhoneRechargeActivity", "A22"},
            {"QRechargeActivity", "A23"},
            {"RechargeResultActivity", "A24"},
            {"SelectPayMethodActivity", "A25"},
            {"ServiceActivity", "A26"},
            {"SetUpActivity", "A27"},
            {"WelcomeActivity", "A28"},
            {"XListViewActivity", "A29"}
    };
}
