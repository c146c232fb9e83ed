/*
 * Holds one HTTP request's settings and progress. These are the URL, an HttpConst method code, an
 * optional POST body or multi-file upload fields, download file paths, a resume flag and a
 * reconnect counter. It also keeps byte counters from which the download and upload percentages
 * are derived. The callback given to setCallback is how the result code reaches the caller. Every
 * constructor starts the flags and counters at false and 0 and leaves the callback null.
 */
package com.alderel.recharegeable.market.http;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class HttpRequest {

	private Context context;
	/** URL请求网址*/
	private String url;
	/** POST数据*/
	private String postData;
	/** 文件保存路径*/
	private String fileSavePath;
	/** 文件配置路径*/
	private String configFilePath;
	/** 文件暂存路径*/
	private String tmpFilePath;
	/** 文件大小*/
	private long fileSize;	
	/** 已下载文件大小*/
	private long downloadSize;	
	/** URL请求类型分类*/
	private int httpMethod;
	/** 完成后的回调函数*/
	private HttpFinishCallback finishCallback;
	/** 是否断点下载*/
	private boolean isBreak;
	
	/**重连*/
	private int reConnectCount;

    /**
     * Total bytes to upload. It is the divisor in getPostProgress, and while it is 0 the progress
     * stays 0.
     */
    private long postfileSize;

    /**
     * Bytes uploaded so far, compared against postfileSize.
     */
    private long postSize;
	
	private String filePath;
	/**
	 * Form fields for the multi-file upload constructor. It is package-visible and returned as the
	 * same map, not a copy.
	 */
	Map<String, String> params;
	private String postProtocolName;
	
	/**
	 * Has no body: postData stays null.
	 */
	public HttpRequest(Context context, String url, String fileSavePath, int httpMethod){
		this.context = context;
		this.url = url;
		this.fileSavePath = fileSavePath;
		// The side paths come from fileSavePath by suffix: "/sdcard/a.apk" gives
		// "/sdcard/a.apk.dat" and "/sdcard/a.apk.tmp". A null fileSavePath gives "null.dat" and
		// "null.tmp".
		this.configFilePath = fileSavePath + ".dat";
		this.tmpFilePath = fileSavePath + ".tmp";
		this.httpMethod = httpMethod;
		this.postData = null;
		this.isBreak = false;
		this.fileSize = 0;
		this.downloadSize = 0;
		this.reConnectCount = 0;
        this.postfileSize = 0;
        this.postSize = 0;
	}
	
	/**
	 * Like the first constructor, but also stores a body in postData.
	 */
	public HttpRequest(Context context, String url, String fileSavePath, int httpMethod, String postData){
		this.context = context;
		this.url = url;
		this.fileSavePath = fileSavePath;
		this.configFilePath = fileSavePath + ".dat";
		this.tmpFilePath = fileSavePath + ".tmp";
		this.httpMethod = httpMethod;
		this.postData = postData;
		this.isBreak = false;
		this.fileSize = 0;
		this.downloadSize = 0;
		this.reConnectCount = 0;
		
        this.postfileSize = 0;
        this.postSize = 0;
	}
	
	/**
	 * 多文件上传用的构造函数
	 * @param context
	 * @param url
	 * @param filePath
	 * @param fileSavePath
	 * @param httpMethod
	 * @param postProtocolName
	 * @param params
	 */
	public HttpRequest(Context context, String url, String filePath, String fileSavePath,int httpMethod, 
										String postProtocolName, Map<String, String> params){
		// filePath (the file to send) is kept apart from fileSavePath. The .dat and .tmp paths are
		// still derived from fileSavePath.
		this.context = context;
		this.url = url;
		this.fileSavePath = fileSavePath;
		this.configFilePath = fileSavePath + ".dat";
		this.tmpFilePath = fileSavePath + ".tmp";
		this.httpMethod = httpMethod;
		this.postData = postData;
		this.isBreak = false;
		this.fileSize = 0;
		this.downloadSize = 0;
		this.reConnectCount = 0;
		this.filePath = filePath;
		this.params = params;
		this.postProtocolName = postProtocolName;
        this.postfileSize = 0;
        this.postSize = 0;
	}
	
		
	public Context getContext(){
		return this.context;
	}
	
	/**
	 * 设置URL请求网址
	 * @param url - URL请求网址
	 */
	public void setUrl(String url){
		this.url = url;
	}
	
	/**
	 * 获取URL请求网址
	 * @return URL请求网址
	 */
	public String getUrl(){
		return this.url;
	}
	
	
	public int getReConnectCount() {
		return reConnectCount;
	}

	/**
	 * Starts at 0 in every constructor and changes only through this setter.
	 */
	public void setReConnectCount(int reConnectCount) {
		this.reConnectCount = reConnectCount;
	}

	/**
	 * 设置文件保存路径
	 * @param filePath - 文件保存路径
	 */
	public void setFileSavePath(String filePath){
		// Replaces only fileSavePath. The .dat and .tmp paths set by the constructor stay the same
		// unless setconfigFilePath and setTmpFilePath are also called.
		this.fileSavePath = filePath;
	}
	
	/**
	 * 获取文件保存路径
	 * @return 文件保存路径
	 */
	public String getFileSavePath(){
		return this.fileSavePath;
	}
	
	public void setTmpFilePath(String filepath){
		this.tmpFilePath = filepath;
	}
	
	public String getTmpFilePath(){
		return this.tmpFilePath;
	}
	
	public void setconfigFilePath(String filepath){
		this.configFilePath = filepath;
	}
	
	public String getconfigFilePath(){
		return this.configFilePath;
	}
	
	/**
	 * 设置URL请求类型分类
	 * @param httpMethod - URL请求类型分类
	 */
	public void setHttpMethod(int httpMethod){
		this.httpMethod = httpMethod;
	}
	
	/**
	 * 获取URL请求类型分类
	 * @return URL请求类型分类
	 */
	public int getHttpMethod(){
		return this.httpMethod;
	}
	
	/**
	 * 设置Data数据
	 * @param postData - Data数据
	 */
	public void setPostData(String postData){
		this.postData = postData;
	}
	
	/**
	 * 获取Data数据
	 * @return Data数据
	 */
	public String getPostData(){
		return this.postData;
	}
	
	/**
	 * Stays null until set, since no constructor assigns it.
	 */
	public void setCallback(HttpFinishCallback callback){
		this.finishCallback = callback;
	}
	
	public HttpFinishCallback getCallback(){
		return this.finishCallback;
	}

	/**
	 * Defaults to false in every constructor.
	 */
	public void setBreakPoint(boolean isBreakPoint){
		this.isBreak = isBreakPoint;
	}
	
	public boolean isBreak(){
		return this.isBreak;
	}

	public void setFileSize(long fileSize){
		this.fileSize = fileSize;
	}
	
	public long getFileSize(){
		return this.fileSize;
	}
	
	public void setDownloadSize(long downSize){
		this.downloadSize = downSize;
	}
	
	public long getDownloadSize(){
		return this.downloadSize;
	}

	/**
	 * 获取文件下载状态的进度
	 * @return 整形的百分比
	 */
	public int getDownloadProgress(){
		// Returns downloadSize as a whole percent of fileSize, multiplying before dividing so
		// integer division keeps the precision. For example, 512 of 2048 bytes gives 51200 / 2048
		// = 25. A fileSize of 0 returns 0 instead of dividing by zero. The result is not capped,
		// so a downloadSize larger than fileSize gives over 100.
		int intProgress = 0;
		if (this.fileSize != 0){
			// Writes three verbose log lines with tag "devlog" on every call that has a non-zero
			// fileSize.
			Log.v("devlog", "filesize="+this.fileSize);
			Log.v("devlog", "downloadsize="+this.downloadSize);
			Log.v("devlog", "progress="+this.downloadSize*100/this.fileSize);
			intProgress = (int) (this.downloadSize*100/this.fileSize);
		}
		return intProgress;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	

	/**
	 * Returns the stored map itself, so changes made through it change this request's params.
	 */
	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getPostProtocolName() {
		return postProtocolName;
	}

	public void setPostProtocolName(String postProtocolName) {
		this.postProtocolName = postProtocolName;
	}

    public long getPostFileSize() {
		return postfileSize;
	}

	public void setPostFileSize(long postfileSize) {
		this.postfileSize = postfileSize;
	}

    public long getPostSize() {
		return postSize;
	}

	public void setPostSize(long postSize) {
		this.postSize = postSize;
	}

	/**
	 * Uses the same formula for uploads: 300 of 1200 bytes gives 30000 / 1200 = 25. A postfileSize
	 * of 0 gives 0.
	 */
	public int getPostProgress(){
        int intProgress = 0;
        if (this.postfileSize != 0){
            intProgress = (int) (this.postSize*100/this.postfileSize);
        }
        return intProgress;
	}
}
