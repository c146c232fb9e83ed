package com.alderel.recharegeable.market.bean;

/** 广告数据 */
public class AdvsParseBean  {
    /** 广告编号  */
    public int adv_id;
    /** 广告标题  */
    public String title;
    /** 广告内容描述  */
    public String content;
    /** 广告图片链接地址  */
    public String img_url;
    /** 广告类型  */
    public int adv_type;
    /** 广告链接地址  */
    public String adv_url;
    /** 广告推广应用地址  */
    public String adv_app;
}
