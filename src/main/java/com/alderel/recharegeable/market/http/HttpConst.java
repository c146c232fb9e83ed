/*
 * Holds shared integer codes for the HTTP layer. The result states 0–13 are passed to
 * HttpFinishCallback.finishCallback, the method kinds 0–2 are stored in HttpRequest's httpMethod,
 * and there are timeout values in milliseconds. The result codes and the method codes overlap (0
 * is both HTTP_REQUEST_SUCCESS and HTTP_POST), so a value only means something together with the
 * field it came from.
 */
package com.alderel.recharegeable.market.http;

public class HttpConst {

    /** 请求成功的结果回调 */
    public static final int HTTP_REQUEST_SUCCESS = 0;
    /** 连接超时*/
    public static final int HTTP_CONNECT_TIMEOUT = 1;
    /** 数据超时*/
    public static final int HTTP_GETDATA_TIMEOUT = 2;
    /** 服务器错误*/
    public static final int HTTP_NETWORK_ERROR = 3;
    /** 文件操作失败*/
    public static final int HTTP_FILE_OPE_FAIL = 4;
    /** 没有网络*/
    public static final int HTTP_NO_NETWORK = 5;
    /** 没有数据*/
    public static final int HTTP_NO_DATA = 6;

    public static final int HTTP_CANCEL = 7;
    /** 下载中*/
    public static final int HTTP_PROCESS = 8;
    /** 没有files*/
    public static final int HTTP_NO_FILE = 9;
    /** 上传中*/
    public static final int HTTP_POST_PROGRESS = 10;

    /** sdcard空间不足*/
    public static final int HTTP_SDCARD_NOSPACE = 11;

    /** 404问题页面*/
    public static final int HTTP_NETWORK_ERROR_404 = 12;

    /**文件下载后MD5效验失败*/
    public static final int HTTP_FILE_CORRUPTE = 13;

	/** url请求类型分类：HTTP POST方法*/
	public static final int HTTP_POST = 0;
	/** url请求类型分类：HTTP GET方法*/
	public static final int HTTP_GET = 1;
	/** url请求类型分类：HTTP POST方法,send file*/
	public static final int HTTP_POST_FILE = 2;

	/** 结果字段名*/
	public static final String strResult = "result";
	
	/** handler消息的what */
	public static final int MSG_WHAT = 4113;

	/**
	 * The TIMEOUT_n values are n seconds written in milliseconds. For example, TIMEOUT_5 = 5000
	 * ms.
	 */
	public static final int TIMEOUT_5 = 5000;
	public static final int TIMEOUT_10 = 10000;
	public static final int TIMEOUT_15 = 15000;
	/** 20s*/
	public static final int TIMEOUT_20 = 20000;
	/** 25s*/
	public static final int TIMEOUT_25 = 25000;
	/** 30s*/
	public static final int TIMEOUT_30 = 30000;
	/** 45s*/
	public static final int TIMEOUT_45 = 45000;

	/** http 重连的次数*/
	public static final int RECONNECTCONUT = 2;

	/**
	 * These match TIMEOUT_25 and TIMEOUT_45 in milliseconds, for connecting and for reading data.
	 */
	public static final int CONNECT_TIMEOUT_TIME = 25000;
	public static final int GETDATA_TIMEOUT_TIME = 45000;

	public static final int processMsgTime = 1000;

	/**
	 * 60000 ms, the same value NetworkTimer uses as its default timeout.
	 */
	public static final  int TIMEOUT_60 = 60000;

}
