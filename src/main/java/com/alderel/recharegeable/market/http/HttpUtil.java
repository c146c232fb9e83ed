/*
 * Queues HTTP requests and runs each on its own background thread. A thread either downloads a GET
 * or POST response into a temp file and renames it to the save path, or uploads a file as
 * multipart form data. Results and progress return through a Handler bound to the Looper of the
 * thread that built the DownloadThread. The Handler removes finished entries from httpList, calls
 * the request's callback, retries failures up to a limit, and hands the result to same-URL GET
 * requests queued without starting. Resumable ("break") downloads keep fileSize and downloadSize
 * in a JSON config file and resume with a Range header from the saved offset.
 */
package com.alderel.recharegeable.market.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alderel.recharegeable.market.appdata.FileCache;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Keeps one DownloadThread per queued request. Callers and the threads' handlers change this list
 * without a lock, so it relies on being touched from the thread that called addHttpTask.
 */
public class HttpUtil{
	public List<DownloadThread>  httpList = new LinkedList<DownloadThread>();
	public int ThreadNum; 
	public HttpUtil(){							
		
	}

	/**
	 * The thread is listed before the duplicate check, which is why the check skips the request by
	 * identity. A GET whose URL is already listed is queued but not started. It gets the first
	 * request's result through SameUrlfinishCallback, or is started if the first is cancelled.
	 */
	public void addHttpTask(HttpRequest request){
		DownloadThread httpThread  = new DownloadThread(request);
		httpList.add(httpThread);
		// Only GET requests are ever held back here, because isSameRequestInList returns false for
		// every other method, so those threads always start.
		if(isSameRequestInList(request) == false){
			httpThread.start();
		}
	}
	//列表中已有相同url的GET请求时返回true，后续请求不再启动；
	public boolean isSameRequestInList(HttpRequest httprequest){
		boolean ret = false;
		if(httprequest.getHttpMethod() == HttpConst.HTTP_GET ){
			FileCache.log("lihua_test_sameurl","the httplist size=" + httpList.size());
			for(int i=0;i<httpList.size();i++){
				// Entries holding this very request object are passed over, so the thread just
				// added by addHttpTask never counts as its own duplicate.
				if(httpList.get(i).getRequest() != httprequest){
					if(httpList.get(i).getRequest().getUrl().equals(httprequest.getUrl()) == true){
						FileCache.log("lihua_test_sameurl","haha ,have same url"+ httprequest.getUrl());
						ret = true;
						break;
					}
				}
				else{
					FileCache.log("lihua_test_sameurl","the same request");
				}
			}
		}
		return ret;
	}

	/**
	 * Matching is by identity of the request object, not by URL, so other requests for the same
	 * URL stay listed.
	 */
	public void removeHttpTask(HttpRequest httprequest){		
		for(int i=0;i<httpList.size();i++){
			if(httprequest == httpList.get(i).getRequest()){
				httpList.remove(i);
			}
		}
	}
	/**
	 * Unlike stopAllRequest, this leaves every run flag set, so running threads go on and their
	 * results still reach the handler and the callbacks.
	 */
	public void removeAllHttpTask(){
		httpList.clear();
	}
	public void startDownload(){

	}
	/**
	 * Clearing the flags does not end the threads. They finish their current read, and any later
	 * sendResultMsg posts only a message whose handling removes them.
	 */
	public void stopAllRequest(){
		for(int i=0;i<httpList.size();i++){
			httpList.get(i).setRunFlag(false);
		}
		// The list is cleared right after the flags, so same-URL GETs queued behind a cancelled
		// one are dropped without being started, unlike in stopOneRequest.
		httpList.clear();
	}
	/**
	 * Removes only the first entry holding this exact request object and clears its flag. The
	 * index advances only on a miss, so no entry is skipped. The thread itself stops at its next
	 * runFlag check, not at once. A same-URL GET queued behind a cancelled GET is started.
	 */
	public void stopOneRequest(HttpRequest request){

		int i=0;
		for(;i<httpList.size();){
			DownloadThread httpThread = httpList.get(i);
			if(request == httpThread.getRequest()){
				FileCache.log("lihua", "stopOneRequest");
				FileCache.log("lihua", httpThread.getRequest().getUrl());
				httpThread.setRunFlag(false);
				httpList.remove(i);
				// 排队等它结果的同url GET请求不会再有回调，排在最前的未启动就启动它
				if(request.getHttpMethod() == HttpConst.HTTP_GET){
					// Only the first listed thread with the same URL is looked at; if that one is
					// already running, the loop stops and starts no other.
					for(DownloadThread waiting : httpList){
						if(waiting.getRequest().getUrl().equals(request.getUrl())){
							// Checking for State.NEW is needed because calling start on a thread
							// that was already started throws IllegalThreadStateException.
							if(waiting.getState() == Thread.State.NEW)
								waiting.start();
							break;
						}
					}
				}
				break;
			}
			else
				i++;
		}
	}  

	/**
	 * Runs one attempt of one request. A retry gets a fresh DownloadThread for the same
	 * HttpRequest object, so the sizes and the reconnect count kept on the request carry over
	 * between attempts.
	 */
	private class DownloadThread extends Thread{
		private HttpRequest httpRequest;
		/**
		 * The no-argument Handler binds to the Looper of the thread running this initializer, that
		 * is, the thread constructing the DownloadThread, and all result messages are handled
		 * there.
		 */
		private HttpFinishHandler myHttpFinishHandle = new HttpFinishHandler();
		/**
		 * When true the temp file is opened for truncation; when false new bytes are appended to
		 * the part already on disk.
		 */
		private boolean createNewFileFlag = true;    
		long beginTime = 0;
		/**
		 * Time of the last progress message, used to send at most one message per processMsgTime
		 * while data flows.
		 */
		long oldTimeTicks;
		/**
		 * Written by the caller's thread and read by the worker's read loops, hence volatile; it
		 * starts true in the constructor and is only ever cleared.
		 */
		private volatile boolean runFlag;
		/**
		 * Kept as a field so the finally block in useHttpUrlConnectionDownload can close it
		 * whichever step failed.
		 */
		FileOutputStream fos;
		File targetFile;
		File postFile;
		private HttpClient httpClient;
	
		public DownloadThread(HttpRequest httprequest){
			httpRequest = httprequest;
			runFlag = true;
		} 

		public void setRunFlag(boolean runflag){
			runFlag = runflag;
		}

		public HttpRequest getRequest(){
			return httpRequest;
		}

		/**
		 * Results travel as message what 4113 with the code under "result". Once the request is
		 * cancelled only an empty 4113 is posted, whose handling removes the entry on the handler's
		 * thread, so the caller gets no callback.
		 */
		public void  sendResultMsg(int msgCode){
			if(runFlag == true){
				Message m = new Message();
				m.what = HttpConst.MSG_WHAT;
				Bundle bund = new Bundle();

				bund.putInt("result", msgCode);
				m.setData(bund);
				myHttpFinishHandle.sendMessage(m);
			}else{
				myHttpFinishHandle.sendEmptyMessage(HttpConst.MSG_WHAT);
			}

		}
		/**
		 * Loads both sizes from the config file. An empty file resets both to zero; otherwise the
		 * text is parsed as JSON with the keys fileSize and downloadSize.
		 */
		public void readConfigFile() throws Exception{
			File configFile = new File(httpRequest.getconfigFilePath());
			FileInputStream fin = new FileInputStream(configFile);
            // The buffer is sized from available(). For a zero-length file it has length 0, read
            // returns 0, the loop exits at once and the empty-string branch zeroes the sizes.
            int length = fin.available();
            
            byte [] buffer = new byte[length];
            StringBuilder sb = new StringBuilder("");
            int hasRead;
            while ((hasRead = fin.read(buffer)) > 0) { 
                sb.append(new String(buffer,0, hasRead)); 
            }
            if(sb.toString().equals("")){
            	fin.close();
            	httpRequest.setFileSize(0);
            	httpRequest.setDownloadSize(0);
            }else{
            	fin.close();
            	JSONObject json = new JSONObject(sb.toString());
            	httpRequest.setFileSize(json.getInt("fileSize"));
            	httpRequest.setDownloadSize(json.getInt("downloadSize"));
            }
		}
		/**
		 * Overwrites the config file with the current sizes, for example
		 * {"fileSize":10000,"downloadSize":4096}.
		 */
		public void writeConfigFile() throws Exception{
			File configFile = new File(httpRequest.getconfigFilePath());
			JSONObject json = new JSONObject();
            json.put("fileSize", httpRequest.getFileSize());
            json.put("downloadSize", httpRequest.getDownloadSize());
			FileOutputStream configFos = new FileOutputStream(configFile);
            
            byte[] bytes = json.toString().getBytes();
            configFos.write(bytes, 0, bytes.length);
            configFos.flush();
            configFos.close();
		}
		/**
		 * Resuming is allowed only if the temp file's length equals the saved downloadSize. With
		 * 4096 saved and 4096 on disk it returns true and the download appends; with 3000 on disk
		 * both sizes are zeroed, the config is rewritten, the temp file is deleted and it returns
		 * false, so the download restarts from byte 0.
		 */
		public boolean judgeBreakDatStatus() throws Exception{	
			boolean ret=true;
			File tmpFile = new File(httpRequest.getTmpFilePath());
			long tmpSize = tmpFile.length();
			if(tmpSize == httpRequest.getDownloadSize()){
				ret = true;
			}else{
				httpRequest.setDownloadSize(0);
				httpRequest.setFileSize(0);
				writeConfigFile();
				tmpFile.delete();
				ret = false; 				
			}  
			return ret;               
		}
		@Override
		public void run() {
			// Locking on the request object makes a retry thread for the same request wait until
			// the previous attempt leaves run, finally block included.
			synchronized (httpRequest) {
				ConnectivityManager connMgr = (ConnectivityManager)httpRequest.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);   
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				// No active network is reported as HTTP_NO_NETWORK, which the handler treats like
				// other errors and so retries until the reconnect limit.
				if (networkInfo == null || networkInfo.isAvailable() == false)
				{
					sendResultMsg(HttpConst.HTTP_NO_NETWORK);
					return;
				}
				// Every method other than HTTP_POST_FILE, plain POST included, goes through the
				// download path.
				if(httpRequest.getHttpMethod() == HttpConst.HTTP_POST_FILE){
					useHttpUrlConnectionPostFile();
				}
				else
					useHttpUrlConnectionDownload();				
			}
		}    
        
		/**
		 * Works in two phases. First it decides from the config and temp files whether to append
		 * or start over. Then it sends the request, streams the body into the temp file and lets
		 * fileOperate decide the result.
		 */
		public void useHttpUrlConnectionDownload(){
			FileCache.log("lihua", "useHttpUrlConnectionDownload begin");
			try{
				beginTime = System.currentTimeMillis();				
				// A request that is not resumable always writes a fresh temp file.
				if(!httpRequest.isBreak()){
					createNewFileFlag = true; 
				}else{
					FileCache.log("lihua", "isBreak==true");

					FileCache.log("lihua", "create configFile begin");
					File configFile = new File(httpRequest.getconfigFilePath());
					FileCache.log("lihua", "create configFile end");
					// With no config file yet, one is written with the request's current sizes and
					// the temp file is started anew.
					if(!configFile.exists()){
						writeConfigFile();
						createNewFileFlag = true; 
					}else{
						File tmpFile = new File(httpRequest.getTmpFilePath());
						if(!tmpFile.exists()){
							//配置文件存在,临时数据文件不存在
							httpRequest.setDownloadSize(0);
							httpRequest.setFileSize(0); 
							writeConfigFile();
							createNewFileFlag = true;
						}else{
							//配置文件存在,临时数据文件存在 
							readConfigFile();
							// Appends only when the temp file matches the saved downloadSize;
							// otherwise judgeBreakDatStatus has already reset the state.
							if(judgeBreakDatStatus()){
								createNewFileFlag = false;
							}else{
								createNewFileFlag = true;
							}
						} 
					}										
				}

			} catch (Exception ex) {
				// Any failure here, including a malformed config JSON, is reported as
				// HTTP_FILE_OPE_FAIL, which the handler passes to the callback without retrying.
				FileCache.log("lihua", "sendResultMsg(HttpConst.HTTP_FILE_OPE_FAIL)");
				sendResultMsg(HttpConst.HTTP_FILE_OPE_FAIL); 
				return; 
			}			
			HttpURLConnection conn = null;
			try {
				URL url = new URL(httpRequest.getUrl());
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(HttpConst.CONNECT_TIMEOUT_TIME);  
				conn.setReadTimeout(HttpConst.GETDATA_TIMEOUT_TIME); 
				/**
				 * 当Range的值为Range：bytes=0-5时，表示下载文件的0到第5个字节的内容，包括第0和第5个字节
				 * Range值的指定有以下几种情况：
				 * 0-499 从文件起始处下载500个字节，即0-499，包括0和499 
				 * 500- 下载除前500个字节之外的所有字节 
				 * -100 最后100个字节 
				 * 100- 从第100个字节到最后 
				 * 100-500 第100个字节到第500个字节 
				 * 0-0,-1 非法，这条语句是不起任何作用
				*/
				if(httpRequest.isBreak() == true){
					conn.setAllowUserInteraction(true);
					// With 4096 bytes saved this sends "bytes=4096-", asking for everything from
					// that offset; a fresh resumable download sends "bytes=0-".
					conn.setRequestProperty("Range", "bytes=" + httpRequest.getDownloadSize()+ "-");
					conn.setRequestProperty("User-Agent", "NetFox");
					FileCache.log("lihua", "set Range:bytes=" + httpRequest.getDownloadSize()+ "-");
				}
				conn.setRequestProperty("Accept","*/*"); 
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Content-type", "application/json;charset=UTF-8");
				
				// For non-GET methods the postData string is written as the UTF-8 request body
				// before the response code is read.
				if(httpRequest.getHttpMethod() == HttpConst.HTTP_GET){
					conn.setRequestMethod("GET");
				}else{
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					conn.setInstanceFollowRedirects(true); 
					FileCache.log("lihua", "conn.connect");
					conn.connect();
					FileCache.log("lihua", "conn.connect success");
					DataOutputStream out = new DataOutputStream(conn.getOutputStream()); 
					FileCache.log("lihua", "postdata: " + httpRequest.getPostData());
					out.write(httpRequest.getPostData().getBytes("UTF-8"));	
					out.flush(); 
					out.close(); // flush and close
				}
							
				// For GET this call is what actually sends the request and waits for the status
				// line.
				int responseCode = conn.getResponseCode();  
				FileCache.log("lihua", "response code=" + responseCode);
				conn.getHeaderFields().toString();
				// Both 200 and 206 are accepted here; for resumable requests the inner check then
				// rejects a plain 200.
				if (responseCode == HttpURLConnection.HTTP_OK  || responseCode == HttpURLConnection.HTTP_PARTIAL ) {
					int size;
					if(httpRequest.isBreak()){
						//分段下载但服务器返回200，不支持分段
						if(responseCode == HttpURLConnection.HTTP_OK){
							FileCache.log("lihua","httpRequest is break but response code==200");
							sendResultMsg(HttpConst.HTTP_NETWORK_ERROR);
							return;
						}
						else{	
							// For a 206 this is the length of the remaining part only, and -1 when
							// the server gives no length, which is reported as HTTP_NO_DATA.
							size = conn.getContentLength();	
							if(size <= 0){
								FileCache.log("lihua","contentLength<=0");
								sendResultMsg(HttpConst.HTTP_NO_DATA);
								return;
							}				
							else{
								// fileSize is set only when still zero. A fresh run from offset 0
								// with a 206 length of 10000 sets it to 10000; a later resume from
								// 4096 gets 5904 but keeps 10000.
								if(httpRequest.getFileSize() ==0)
									httpRequest.setFileSize(size);
							}
						}
					}
					// true truncates the temp file; false opens it in append mode to continue
					// after the saved bytes.
					if(createNewFileFlag){
						targetFile = new File(httpRequest.getTmpFilePath());
						fos = new FileOutputStream(targetFile);
					}else{
						targetFile = new File(httpRequest.getTmpFilePath());
						fos = new FileOutputStream(targetFile,true);
					}

					InputStream input = conn.getInputStream(); 

					byte[] b = new byte[2048];
					int j;  
					long count;  
					count = 0;
					if(runFlag == false){
						FileCache.log("lihua", "runFlag==false");
					}
					if(httpRequest.isBreak())
						oldTimeTicks = Calendar.getInstance().getTimeInMillis();	
					// runFlag is checked before each read, so cancelling takes effect after the
					// current chunk of up to 2048 bytes is written.
					while (runFlag == true && (j = input.read(b)) != -1) { 
						fos.write(b, 0, j); 
						count+=j;  
						// downloadSize moves with every chunk, for example 4096 + 2048 = 6144, so
						// after a cancel it equals the bytes actually in the temp file.
						if(httpRequest.isBreak()){
							long downloadSize = httpRequest.getDownloadSize();
							downloadSize+=j;
							httpRequest.setDownloadSize(downloadSize);
							if(Calendar.getInstance().getTimeInMillis() - oldTimeTicks >= HttpConst.processMsgTime){
								oldTimeTicks   =   Calendar.getInstance().getTimeInMillis();
								sendResultMsg(HttpConst.HTTP_PROCESS);
							} 
						}
					}					
					
					// The config is saved only after the loop, so a stopped or cut-short download
					// can resume later. If the process dies mid-loop, the config lags the temp
					// file and judgeBreakDatStatus then discards the file.
					if(httpRequest.isBreak())
						writeConfigFile();

					input.close();
					fos.close();

					if (conn != null) {conn.disconnect();}
					fileOperate();
				}else if (responseCode==HttpURLConnection.HTTP_NOT_FOUND)
				{
					sendResultMsg(HttpConst.HTTP_NETWORK_ERROR_404);
				}
				else{
					sendResultMsg(HttpConst.HTTP_NETWORK_ERROR);
				}
			}catch (ConnectException e)
			{ 
				FileCache.log("lihua", "HTTP_CONNECT_TIMEOUT");
				sendResultMsg(HttpConst.HTTP_CONNECT_TIMEOUT);
			} 
			catch (SocketTimeoutException e) { 
				sendResultMsg(HttpConst.HTTP_GETDATA_TIMEOUT);
			} 
            catch(IOException  e){
				String message = e.getMessage();
				// The null check is needed because an IOException may carry no message; only the
				// text "CRC mismatch" maps to HTTP_FILE_CORRUPTE.
				if(message != null && message.contains("CRC mismatch")){
					sendResultMsg(HttpConst.HTTP_FILE_CORRUPTE);
				}else{
					sendResultMsg(HttpConst.HTTP_NETWORK_ERROR);
				}
			}
			catch (Exception e){ 
				FileCache.log("lihua", "HTTP_NETWORK_ERROR");
				sendResultMsg(HttpConst.HTTP_NETWORK_ERROR);
			} 			  
			finally {
				// 读写出错时也关闭文件和连接
				try { if (fos != null) fos.close(); } catch (IOException e) { }
				if (conn != null) conn.disconnect();
			}
		}

		/**
		 * Moves a finished temp file to the save path and sends the outcome; once runFlag is false
		 * no result is sent from here.
		 */
		private void fileOperate()
		{				
			if(httpRequest.isBreak()){
				// A resumable download counts as done only when downloadSize equals fileSize; the
				// config is then deleted and any old file at the save path is replaced by the
				// renamed temp file.
				if(httpRequest.getFileSize() == httpRequest.getDownloadSize()){
					//downloadFile all finish;
					FileCache.log("lihua", "filesize="+httpRequest.getFileSize());
					FileCache.log("lihua", "downloadsize="+httpRequest.getDownloadSize());
					FileCache.log("lihua", "delete config file");
					File file = new File(httpRequest.getconfigFilePath());
					if (file.exists())
						file.delete();
					file = new File(httpRequest.getFileSavePath());
					if (file.exists())
						file.delete();				
					file = new File(httpRequest.getTmpFilePath());
					if (file.exists())
						file.renameTo(new File(httpRequest.getFileSavePath()));
					file.delete();
					if(runFlag == true){
						sendResultMsg(HttpConst.HTTP_REQUEST_SUCCESS);
					}
				}
				else{
					// Unequal sizes with runFlag still true mean the stream ended early. The
					// HTTP_CANCEL sent here falls into the handler's retry branch, and the saved
					// config lets that retry resume.
					if(runFlag == true)
						sendResultMsg(HttpConst.HTTP_CANCEL);
				}
			}else{
				FileCache.log("lihua", "finish not break");
				File file = new File(httpRequest.getTmpFilePath());
				FileCache.log("lihua", "length="+httpRequest.getFileSize());
				FileCache.log("lihua", "filesize="+file.length());
				// Without resuming, any non-empty temp file counts as success, with no check of
				// its length against fileSize; an empty one gives HTTP_NO_DATA, which the handler
				// retries.
				if(file.length() > 0){
					FileCache.log("lihua", "filesize=length");
					file = new File(httpRequest.getFileSavePath());
					if (file.exists())
						file.delete();				
					file = new File(httpRequest.getTmpFilePath());
					if (file.exists())
						file.renameTo(new File(httpRequest.getFileSavePath()));
					file.delete();
					FileCache.log("lihua", "sendResultMsg(HTTP_REQUEST_SUCCESS)");
					if(runFlag == true){
						FileCache.log("lihua", "runFlag=true");
						FileCache.log("lihua", "sendResultMsg(HTTP_REQUEST_SUCCESS)");
						sendResultMsg(HttpConst.HTTP_REQUEST_SUCCESS);
					}
				}
				else{
					FileCache.log("lihua", "filesize!=0");
					if(runFlag == true)
						sendResultMsg(HttpConst.HTTP_NO_DATA);
				}
			}
		}

		/**
		 * A non-empty file path becomes one FormFileText with the URL-encoded file name,
		 * getPostProtocolName and type application/octet-stream. Without a path only the form
		 * fields go out. Exceptions are only printed here, because postFormFileText has already
		 * posted a result before rethrowing.
		 */
		public void useHttpUrlConnectionPostFile(){
			try {				
                if(httpRequest.getFilePath() != null && 
						!httpRequest.getFilePath().equals("")){
                	
                	postFile = new File(httpRequest.getFilePath());           
                	FormFileText formfile = new FormFileText(
                			URLEncoder.encode(postFile.getName(),"UTF8"), 
                			postFile, 
                			httpRequest.getPostProtocolName(), 
                			"application/octet-stream");
                	postFormFileText(
                			httpRequest.getUrl(), 
                			httpRequest.getParams(), 
                			new FormFileText[]{formfile});
                }else{
                	postFormFileText(httpRequest.getUrl(), httpRequest.getParams(), null);
                }   
                
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }			
		}
		/**
		 * Writes a multipart body: one part per params entry, then one part per file, then the
		 * closing "--######--". params must not be null, and an empty map sends only the file
		 * parts. The response body is then saved to the save path.
		 */
		public void postFormFileText(String path,Map<String, String> params,FormFileText[] files)  throws Exception{
			try {
	            String enterNewline = "\r\n"; // 换行 
				String fix = "--";//分隔符
				String boundary = "######";
				HttpURLConnection conn  = (HttpURLConnection)new URL(path).openConnection();
				conn.setConnectTimeout(HttpConst.CONNECT_TIMEOUT_TIME);  
				conn.setReadTimeout(HttpConst.GETDATA_TIMEOUT_TIME); 
				
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
				 
		        DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
				Iterator<String> it = params.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					String value = params.get(key);					

					StringBuilder sb = new StringBuilder();	
					sb.append(fix).append(boundary).append(enterNewline);
					sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"");
					sb.append(enterNewline);
					sb.append(enterNewline);
					sb.append(value).append(enterNewline);
					ds.write(sb.toString().getBytes("UTF-8"));							
				}
				// With no files an empty part named image with an empty filename is sent in their
				// place.
				if(files != null && files.length>0){
					for(int i=0;i<files.length;i++){
						StringBuilder sb = new StringBuilder();	
						sb.append(fix).append(boundary).append(enterNewline);
						sb.append("Content-Disposition: form-data; name=\"").append(files[i].getFormName()).append("\"");
						sb.append(";filename=\"").append(files[i].getFilname()).append("\"").append(enterNewline);						
						sb.append(enterNewline);
						ds.write(sb.toString().getBytes("UTF-8"));	
						                
						String file_path=files[i].getFile().getPath();
						InputStream is = new FileInputStream(file_path);

						// The file's length is stored so progress can be reported as postSize
						// against it; postSize grows from whatever value the request already
						// holds.
						httpRequest.setPostFileSize(files[i].getFile().length());
						byte[] buffer = new byte[1024];
						int len = 0;
						oldTimeTicks= Calendar.getInstance().getTimeInMillis();
						// Cancelling stops the upload after the current 1024-byte chunk, but the
						// closing boundary is still written and the stream flushed.
						while(runFlag == true && (len=is.read(buffer))!=-1){
							long tempsize = httpRequest.getPostSize();
							ds.write(buffer, 0, len);
							tempsize += len;
							httpRequest.setPostSize(tempsize);
							if(Calendar.getInstance().getTimeInMillis() - oldTimeTicks >=HttpConst.processMsgTime){
								oldTimeTicks   =   Calendar.getInstance().getTimeInMillis();
								sendResultMsg(HttpConst.HTTP_POST_PROGRESS);
							}	
						}
						is.close();
						ds.writeBytes(enterNewline); 
					}
				}else{
					StringBuilder sb = new StringBuilder();	
					sb.append(fix).append(boundary).append(enterNewline);
					sb.append("Content-Disposition: form-data; name=\"").append("image").append("\"");
					sb.append(";filename=\"").append("\"").append(enterNewline);						
					sb.append(enterNewline);
					ds.writeBytes(sb.toString());
					sb = new StringBuilder();
					sb.append(enterNewline);
					ds.writeBytes(sb.toString());					
				}                

                ds.writeBytes(fix + boundary + fix);
                
                ds.flush();
                ds.close();
				// With runFlag false, both this message and the one from the catch below are
				// posted empty, and handling an empty message removes the entry.
				if(runFlag == false){
					sendResultMsg(HttpConst.HTTP_CANCEL);
					throw new RuntimeException("用户取消了请求");
				}

				int responseCode = conn.getResponseCode();

				// Only 200 is accepted; the response body overwrites the file at the save path.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					targetFile = new File(httpRequest.getFileSavePath());
					fos = new FileOutputStream(targetFile);
					InputStream input = conn.getInputStream(); 

					byte[] b = new byte[2048];
					int j;    				

					while (runFlag == true && (j = input.read(b)) != -1) { 
						fos.write(b, 0, j); 
					}
					input.close();
					fos.close();
					// Success needs at least fileSize bytes saved; with fileSize 0, any response,
					// even an empty one, succeeds.
					if(targetFile.length() >= httpRequest.getFileSize()){
						if(runFlag == true){
							FileCache.log("lihua","runFlag=true");
							FileCache.log("lihua", "sendResultMsg(HTTP_REQUEST_SUCCESS)");
							sendResultMsg(HttpConst.HTTP_REQUEST_SUCCESS);
						}
					}else{
						if(runFlag == true)
							sendResultMsg(HttpConst.HTTP_CANCEL);
					}														
				}		
				else{
					// This is caught by the catch below, which posts HTTP_NETWORK_ERROR, so the
					// handler retries the upload.
					throw new RuntimeException("请求url失败");
				}
			}catch (ConnectException e)
			{
				FileCache.log("lihua", "HTTP_CONNECT_TIMEOUT");
				sendResultMsg(HttpConst.HTTP_CONNECT_TIMEOUT); 
				// The rethrown RuntimeException skips the sibling catch and reaches
				// useHttpUrlConnectionPostFile, where it is printed and the thread ends.
				throw new RuntimeException(e);
			}catch (Exception e){ 
				FileCache.log("lihua", "HTTP_NETWORK_ERROR");
				sendResultMsg(HttpConst.HTTP_NETWORK_ERROR);
				throw new RuntimeException(e);
			} 
		} 

		public void useHttpClientDownload(){
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout",  
					HttpConst.CONNECT_TIMEOUT_TIME); 
			httpClient.getParams().setParameter("http.socket.timeout", HttpConst.GETDATA_TIMEOUT_TIME); 

			try {
				targetFile = new File(httpRequest.getFileSavePath());
				fos = new FileOutputStream(targetFile);
			} catch (Exception ex) {
				sendResultMsg(HttpConst.HTTP_FILE_OPE_FAIL); 
				return;
			}

			if(httpRequest.getHttpMethod() == HttpConst.HTTP_GET){
				HttpGet get = new HttpGet(httpRequest.getUrl()); 
				try { 
					HttpResponse httpResponse = httpClient.execute(get); 
					HttpEntity dataEntity = httpResponse.getEntity();			
					if (null != dataEntity) {
						InputStream input = dataEntity.getContent(); 
						byte[] b = new byte[2048];
						int j;    			
						
						while (runFlag == true && (j = input.read(b)) != -1) { 
							fos.write(b, 0, j); 
						} 
						input.close();
						fos.close(); 
						
						sendResultMsg(HttpConst.HTTP_REQUEST_SUCCESS);
						return;
					}					
				}catch (ConnectException e)
				{
					sendResultMsg(HttpConst.HTTP_CONNECT_TIMEOUT);
					return;
				}catch (Exception e){ 
					sendResultMsg(HttpConst.HTTP_NETWORK_ERROR); 
					return;
				}
			}else{
				HttpPost post = new HttpPost(httpRequest.getUrl());
				try {
					post.setEntity(new StringEntity(httpRequest.getPostData(), "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(post);
					if (null != httpResponse){
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
							InputStream input = httpResponse.getEntity().getContent();
							byte[] b = new byte[2048];
							int j;	 			
							
							while (runFlag == true && (j = input.read(b)) != -1) { 
								fos.write(b, 0, j); 
							}
							
							input.close();
							fos.close();
							sendResultMsg(HttpConst.HTTP_REQUEST_SUCCESS);
							return;
						}
					}
				}catch (ConnectException e)
				{
					sendResultMsg(HttpConst.HTTP_CONNECT_TIMEOUT); 
					return;
				}catch (Exception e){ 
					sendResultMsg(HttpConst.HTTP_NETWORK_ERROR);
					return;
				}
			}
		}


		/**
		 * Runs on the Looper that built this DownloadThread. Success and file errors end the
		 * request. Progress only updates the callback. Every other code removes the entry and
		 * retries until the reconnect limit, then reports the failure.
		 */
		class HttpFinishHandler extends Handler{
			@Override
			public void handleMessage(Message msg){
				// Once the flag is cleared, stopOneRequest removes the entry if still listed and
				// starts a queued same-URL GET; no callback is made.
				if(runFlag == true){
					if(msg.what == HttpConst.MSG_WHAT){	
						Bundle b = msg.getData();
						int  code = b.getInt("result");

						if(code == HttpConst.HTTP_REQUEST_SUCCESS ){
							// The entry is removed before the callback, so a request added from
							// inside the callback does not count this finished one as a same-URL
							// duplicate.
							removeHttpTask(httpRequest);
							httpRequest.getCallback().finishCallback(httpRequest,code);
							SameUrlfinishCallback(code);
						}					
						else{
							if(code == HttpConst.HTTP_PROCESS || code == HttpConst.HTTP_POST_PROGRESS){
								FileCache.log("lihua", "sendResultMsg HTTP_PROCESS");
								// Progress codes leave the entry listed, since the transfer is
								// still going.
								httpRequest.getCallback().finishCallback(httpRequest,code);
							}
							else if(code == HttpConst.HTTP_FILE_OPE_FAIL ||
									code == HttpConst.HTTP_SDCARD_NOSPACE){
								FileCache.log("lihua", "file operate fail");	
								removeHttpTask(httpRequest);
								httpRequest.getCallback().finishCallback(httpRequest,code);
								SameUrlfinishCallback(code);
							}							
							else{

									removeHttpTask(httpRequest);
									int count = httpRequest.getReConnectCount();
									FileCache.log("lihua", "count="+count);
									// The count lives on the request and grows by one per retry.
									// With a limit of 3, failures at counts 0, 1 and 2 retry, and
									// the failure at count 3 reaches the callback.
									if(count<HttpConst.RECONNECTCONUT){
										FileCache.log("lihua", "sendResultMsg reconnect");
										FileCache.log("lihua", "NET ERROR reconnect="+count );
										count++;
										httpRequest.setReConnectCount(count);
										//判断count,不能死循环下去。重试直接启动，不与排队中的同url请求合并
										DownloadThread retryThread = new DownloadThread(httpRequest);
										// The retry thread is built on this handler's thread, so
										// its own handler uses the same Looper and its results
										// come back here too.
										httpList.add(retryThread);
										retryThread.start();
									}
									else{
										httpRequest.getCallback().finishCallback(httpRequest,code);
										SameUrlfinishCallback(code);
									}
								}
						}
					}
				}else{
					stopOneRequest(httpRequest);
				}
				super.handleMessage(msg);
			}
			/**
			 * Gives the finished GET's code to every other listed request with an equal URL,
			 * removing each from the list first. Removing a listed thread does not stop it, so one
			 * that is already running keeps going.
			 */
			private void SameUrlfinishCallback(int code){
				if(httpRequest.getHttpMethod() == HttpConst.HTTP_GET ){
					try{
						for(int i=0;i<httpList.size();i++){
							FileCache.log("lihua_test_sameurl","SameUrlfinishCallback the httplist size=" + httpList.size());
							if(httpList.get(i).getRequest() != httpRequest){
								if(httpList.get(i).getRequest().getUrl().equals(httpRequest.getUrl()) == true){
									HttpRequest tmprequest;
									tmprequest =  httpList.get(i).getRequest();
									removeHttpTask(tmprequest);
									FileCache.log("lihua_test_sameurl","Callback the sameUrl handle");
									tmprequest.getCallback().finishCallback(tmprequest,code);
									// removeHttpTask removed this entry, shifting the next one
									// into index i, so the index steps back to avoid skipping it.
									i--;
								}
								else{
									FileCache.log("lihua_test_sameurl","SameUrlfinishCallback url unequal");
								}
							}
							else{
								FileCache.log("lihua_test_sameurl","SameUrlfinishCallback the same request");
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else{  //other method
					FileCache.log("lihua_test_sameurl","SameUrlfinishCallback request is not get method"); 
				}
			}
		}

	}
}
