/*
 * Performs HTTP requests for the app through one shared instance. httpGet builds a configured
 * Apache client, whose proxy choice depends on the network type stored in the state field, and
 * returns the response body as text; httpPost sends a UTF-8 JSON body over HttpURLConnection and
 * returns the body text or null. isNetworkerConnect reports whether an active network is
 * connected. Both request methods join response lines without their line breaks.
 */
package com.alderel.recharegeable.market.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;

import com.alderel.recharegeable.market.http.HttpConst;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class NetWork {
	private final String TAG = "Network";
	private final String PROXY_HTTP = "http";// 代理http 默认
	/**
	 * Connection timeout of 25 s and socket read timeout of 20 s, in milliseconds, used only by
	 * the Apache client; httpPost takes its timeouts from HttpConst.
	 */
	private final int ConnectionTimeout = 1000 * 25;
	private int SoTimeout = 1000 * 20;
	private final int SocketBufferSize = 1024 * 10;
	private final String encode = "UTF-8";
	/**
	 * Network code from the latest getDefaultClient call, as returned by
	 * PhoneStateUtils.getNetStates (0 means WiFi); each client build overwrites it.
	 */
	private int state = 0;
	private static NetWork instance;
	private NetWork() {
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static NetWork getInstance() {
		if (instance == null)
			instance = new NetWork();
		return instance;
	}


	public String httpGet(Context ctx, String url) {
		String ret = "";
		try {
			HttpClient httpClient = getDefaultClient(ctx);
			
			// Only spaces, <, > and | are replaced by percent codes, e.g. "a b<c>" becomes
			// "a%20b%3Cc%3E"; other characters go into the request as given.
			String temp = url.replaceAll(" ", "%20").replaceAll("\\<", "%3C").replaceAll("\\>", "%3E").replaceAll("\\|", "%7C");
			URLEncoder.encode(temp, encode);
			HttpGet request = new HttpGet(temp);

			HttpEntity entity;
			StringBuffer sb = null;
			try {
				HttpResponse response = httpClient.execute(request);
				entity = response.getEntity();
				InputStream is = entity.getContent();
				 
				BufferedReader in = new BufferedReader(
						new InputStreamReader(is));
				sb = new StringBuffer("");
				String str = "";
				while ((str = in.readLine()) != null) {
					sb.append(str);
				}

			} catch (IllegalStateException e) {
			}
			// Errors are swallowed: if the request fails before the buffer exists, toString throws
			// and the outer catch leaves ret as "", so a caller gets "" rather than an exception;
			// an IllegalStateException after reading began returns the text read so far.
			ret = sb.toString();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return ret;
	}

	public String httpPost(Context ctx, String urls,String param) throws URISyntaxException, IOException {

		String ret = "";
		// A malformed URL or a failure to open the connection is thrown to the caller, since these
		// steps come before the try block; later failures become null.
		URL url = new URL(urls);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(HttpConst.CONNECT_TIMEOUT_TIME);
			conn.setReadTimeout(HttpConst.GETDATA_TIMEOUT_TIME);
			conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			conn.setRequestProperty("Accept-Language", "zh-CN"); 
			// 设置消息的类型
			conn.setRequestProperty("Content-type","application/json;charset=UTF-8");
			conn.setDoOutput(true); // 设置输出流
			conn.setDoInput(true); // 设置输入流
			conn.setRequestMethod("POST"); // 设置发送数据的方式

			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);

			conn.connect(); // 连接

			DataOutputStream out = new DataOutputStream(conn
					.getOutputStream()); // 输出流对象
			// The body is param encoded as UTF-8 bytes, matching the charset named in the
			// Content-type header.
			out.write(param.getBytes(encode)); // 写入字节
			out.flush(); // 刷新缓冲区
			out.close();

			// 读取URL的响应结果
			int responseCode = conn.getResponseCode();
			// Only 200 and 206 count as success; any other code, e.g. 404 or 500, yields null
			// without reading the response body.
			if (responseCode == HttpURLConnection.HTTP_OK|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));

				String line = "";
				while ((line = in.readLine()) != null) {
					ret += line;
				}
				in.close();
			} else {
				ret = null;
			}
		} catch (Exception e) {
			ret = null;
		} finally {
			// Disconnecting in finally releases the connection on success and on failure alike.
			if (conn != null)
				conn.disconnect();
		}
		return ret;
	}

	private HttpClient getDefaultClient(Context ctx) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpClientParams.setRedirecting(params, true); // 设置重定向，缺省为 true
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeout);
		HttpConnectionParams.setSoTimeout(params, SoTimeout);
		HttpConnectionParams.setSocketBufferSize(params, SocketBufferSize);
		// 获得当前的网路状态
		state = PhoneStateUtils.getNetStates(ctx);
		// create an HTTP client
		final DefaultHttpClient httpClient = new DefaultHttpClient(params);
		// 非WiFi网络时设置代理（0 表示WiFi）
		if (!StringUtils.isEmpty(android.net.Proxy.getDefaultHost())
				&& state != 0) {
			// Host and port come from the system's default proxy setting, read again here after
			// the emptiness check.
			HttpHost proxy = new HttpHost(android.net.Proxy.getDefaultHost(),
					android.net.Proxy.getDefaultPort(), PROXY_HTTP);
			httpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
			httpClient.getParams().setParameter("Connection", "Keep-Alive");
			httpClient.getParams().setParameter("Content-Type",
					"application/json");
		}
		return httpClient;
	}

	//判断是否可以连网
	public boolean isNetworkerConnect(Context context) {
		// Returns false when there is no active network, and otherwise whatever isConnected
		// reports for it.
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService (Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network != null) {
			bisConnFlag = network.isConnected();
		}
		return bisConnFlag;
	}
	
	@SuppressWarnings("unused")
	private String getContentCharSet(HttpEntity entity) throws ParseException {
		String charset = null;
		if (entity.getContentEncoding() != null) {
			String name = entity.getContentEncoding().getValue();
			if ("gzip".equals(name.toLowerCase().trim())) {
				charset = name;
			}
		}
		return charset;
	}
	
	@SuppressWarnings("unused")
	private String getString(InputStream ins, final String content_encoding)
			throws IOException {
		StringBuffer sb = new StringBuffer();

		InputStreamReader br = null;
		BufferedInputStream fis = null;
		GZIPInputStream gzin = null;

		try {
			byte[] head = new byte[1];

			fis = new BufferedInputStream(ins);

			if (null == content_encoding) {
				fis.mark(1);
				if (fis.read(head, 0, 1) > 0 && head[0] == (byte) 0x1) {
					gzin = new GZIPInputStream(fis);
					br = new InputStreamReader(gzin, "UTF-8");
				} else if (head[0] == (byte) 0x0) {
					br = new InputStreamReader(fis, "UTF-8");
				} else {
					fis.reset();
					br = new InputStreamReader(fis, "UTF-8");
				}
			} else if (content_encoding.toLowerCase().indexOf("gzip") > -1) {
				fis.mark(1);
				if (fis.read(head, 0, 1) > 0 && head[0] == (byte) 0x1) {
					gzin = new GZIPInputStream(fis);
					br = new InputStreamReader(gzin, "UTF-8");
				} else if (head[0] == (byte) 0x0) {
					br = new InputStreamReader(fis, "UTF-8");
				} else {
					fis.reset();
					gzin = new GZIPInputStream(fis);
					br = new InputStreamReader(gzin, "UTF-8");
				}
			} else {
				fis.mark(1);
				if (fis.read(head, 0, 1) > 0 && head[0] == (byte) 0x1) {
					gzin = new GZIPInputStream(fis);
					br = new InputStreamReader(gzin, "UTF-8");
				} else if (head[0] == (byte) 0x0) {
					br = new InputStreamReader(fis, "UTF-8");
				} else {
					fis.reset();
					br = new InputStreamReader(fis, "UTF-8");
				}
			}

			char[] buf = new char[1024];
			int c;
			while (br != null && (c = br.read(buf)) != -1) {
				sb.append(buf, 0, c);
			}

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
			if (gzin != null) {
				try {
					gzin.close();
				} catch (Exception e) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return sb.toString();
	}


}
