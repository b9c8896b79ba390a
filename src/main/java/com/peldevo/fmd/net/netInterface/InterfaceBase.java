/*
 * Sends one HTTP request to a server and reports the outcome to an OnServiceListener. A subclass
 * fills the request fields in BuildParams, and Perform then sends the request through ExecuteTask,
 * with optional retries. ExecuteTask builds a fresh HttpClient for each call and routes through
 * the preferred APN proxy on WAP networks. It sends either a GET or a form or multipart POST,
 * unzips gzip bodies, and stores the body text in rawRsp_ and the status in httpResultCode_.
 * Perform turns these into resultCode and description, either from the JSON err_code and err_msg
 * fields or, for external interfaces, from the raw text. It then posts to a Handler so that the
 * listener runs on the thread that created the object.
 */
package com.peldevo.fmd.net.netInterface;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.SystemUitl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InterfaceBase implements Runnable {

	/**
	 * With zero, Perform calls ExecuteTask exactly once; a value of n allows up to n+1 attempts.
	 */
	protected static final int MAX_RETRY_TIMES = 0; //默认重试次数

	// http socket超时，单位：毫秒  
	protected static final int HTTP_SO_TIME_OUT = 10000;

	// http连接超时，单位：毫秒  
	protected static final int HTTP_TIME_OUT = 8000;  

	private static final String IN_TAG = "LK INTERFACE <--";
	private static final String OUT_TAG = "LK INTERFACE -->";
	
	/**
	 * Form fields for POST requests, sent URL-encoded or as multipart text parts; GET requests
	 * ignore them, so GET parameters must already be part of rawReq_.
	 */
	protected Map<String, String> requestParams_;
	/**
	 * Maps multipart part names to file paths; only read when isFile is true.
	 */
	protected Map<String, String> uploadFileParams_;

	/**
	 * The request URL is hostUrl_ followed directly by rawReq_, with no separator added between
	 * them.
	 */
	protected String hostUrl_;
	protected String ap_;
	protected int si_;
	protected String serviceTag;
	/**
	 * Stays 0 until a response arrives, so a connection failure never looks like HTTP 200; across
	 * retries it keeps the status of the last attempt that got a response.
	 */
	protected int httpResultCode_;

	protected String rawReq_;
	protected String postData_ = "";
	protected boolean isPostMethod_ = false;
	protected boolean isFile = false;

	/**
	 * Starts at -1 so the listener sees the connect-failure code if no response ever arrives; it
	 * is later overwritten with the HTTP status and then with the JSON err_code.
	 */
	protected int resultCode = InterfaceConst.INTERFACE_UNABLE_CONNECT_SERVER;
	protected String description = "无法连接到服务器";

	protected String rawRsp_;
	protected String requestSessionId;
	protected String cd_;

	protected int retryTimes_ = MAX_RETRY_TIMES;

	protected OnServiceListener onServiceListener;

	protected ArrayList<String> backupDomains_ = new ArrayList<String>();

	private Context context;

	public InterfaceBase(Context context) {
		this.context = context;
	}

	private String loadingText = "正在加载数据,请稍候..";

	public InterfaceBase(Context context, String loadingText) {
		this.context = context;
		this.loadingText = loadingText;
	}

	/**
	 * When true, Perform skips JSON parsing and passes the raw body to ParseResult with a null
	 * JSONObject.
	 */
	protected boolean isExternalInterface = false;

	/**
	 * Returns its argument unchanged; subclasses can override it.
	 */
	protected String Encode(String rawData) {
		String encodedData = rawData;
		return encodedData;
	}

	/**
	 * Called only after an HTTP 200; jsonObject is null for external interfaces.
	 */
	protected abstract void ParseResult(String response, JSONObject jsonObject);

	protected abstract void BuildParams();

	protected boolean ExecuteTask() {
		boolean validResponse = false;
		ClientConnectionManager conManager = null;
		try {

			HttpParams httpParameters = new BasicHttpParams();
			// 设置HTTP协议版本 (1.1)
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			// 设置内容字符集
			HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);
			// 设置使用 Expect: 100-continue 请求头
			HttpProtocolParams.setUseExpectContinue(httpParameters, true);
			// 设置超时时间
			ConnManagerParams.setTimeout(httpParameters, HTTP_TIME_OUT);
	        HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIME_OUT);
			HttpConnectionParams.setSoTimeout(httpParameters, HTTP_SO_TIME_OUT);

			// 注册 HTTP 协议方案
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// 创建 HttpClient组件连接管理器
			conManager = new ThreadSafeClientConnManager(
					httpParameters,schReg);

			// A new connection manager is created for each call and shut down in the finally
			// block, which runs after the body has been read fully into a string.
			HttpClient httpclient = new DefaultHttpClient(conManager, httpParameters);
			
			LKLog.e(OUT_TAG + serviceTag, hostUrl_ + rawReq_);

			// 判断当前网络接入点是否为代理
		    if(ConnectionManager.isNetworkCMWap(context)){
			  
		        // Reads the proxy host of the preferred APN; the route always uses port 80,
		        // whatever port the APN lists.
		        Uri uri = Uri.parse("content://telephony/carriers/preferapn");
		        Cursor mCursor = context.getContentResolver().query(uri, null, null, null, null);

		        if(mCursor != null){
		        
		            mCursor.moveToNext();
		            String proxyStr = mCursor.getString(mCursor.getColumnIndex("proxy"));

		            if(proxyStr != null && proxyStr.trim().length() > 0){

		                HttpHost proxy = new HttpHost(proxyStr, 80);	//wap通道模式应该设置端口号
		                httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);        

		            }
		            mCursor.close();
		        }
			}

			// 确定发送信息类型
			if (isPostMethod_) {
				Log.d(OUT_TAG + serviceTag, postData_);
				HttpPost request = new HttpPost(hostUrl_ + rawReq_);

				// POST always carries the version and platform cookies, with PHPSESSID in front
				// when a session id is set; GET below sends only the session cookie.
				if(requestSessionId == null || "".equals(requestSessionId))  
			    {  
			        request.addHeader("Cookie","version="+SystemUitl.getVersionName(context)+";platform=android");  
			    }  
			    else  
			    {  
			        request.addHeader("Cookie","PHPSESSID="+requestSessionId+
			        		";version="+SystemUitl.getVersionName(context)+";platform=android");  
			    }  
				
				
				if(!isFile){
					if (null != requestParams_ && 0 != requestParams_.size()) {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						Iterator<String> iter = requestParams_.keySet()
								.iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							String value = requestParams_.get(key);
							nvps.add(new BasicNameValuePair(key, value));
						}
						request.setEntity(new UrlEncodedFormEntity(nvps,
								HTTP.UTF_8));
					}
				}else{
					//如果是提交文件类型
					MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					if (null != requestParams_ && 0 != requestParams_.size()){
						Iterator<String> iter = requestParams_.keySet().iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							String value = requestParams_.get(key);
							multipartEntity.addPart(key, new StringBody(value, Charset.forName(HTTP.UTF_8)));
						}
					}
					if(null != uploadFileParams_ && 0 != uploadFileParams_.size()){
						Iterator<String> uploadFileiter = uploadFileParams_.keySet().iterator();
						while (uploadFileiter.hasNext()) {
							String key = uploadFileiter.next();
							String value = uploadFileParams_.get(key);
							FileBody filebody = new FileBody(new File(value));
							multipartEntity.addPart(key, filebody);
						}
						request.setEntity(multipartEntity);
					}
				}
				LKLog.i("execute");
				
				HttpResponse httpResponse = httpclient.execute(request);
				LKLog.i("httpResponse");
				HttpEntity resultEntity = httpResponse.getEntity();
				// The Content-Encoding header is read from the original entity; if any element is
				// gzip, the response entity is replaced with a decompressing wrapper, so the
				// string read below is already inflated.
				Header ceheader = resultEntity.getContentEncoding();
				if (ceheader != null) {
					HeaderElement[] codecs = ceheader.getElements();
					for (int i = 0; i < codecs.length; i++) {
						if (codecs[i].getName().equalsIgnoreCase("gzip")) {
							httpResponse
									.setEntity(new InterfaceBase.GzipDecompressingEntity(resultEntity));
						}
					}
				}
				LKLog.i("resultEntity.getContentType() is "+resultEntity.getContentType());
				// Reads the whole body, with UTF-8 as the fallback charset, so nothing is left on
				// the connection when the manager is shut down.
				rawRsp_ = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				httpResultCode_ = httpResponse.getStatusLine().getStatusCode();

			} else {
				HttpGet request = new HttpGet(hostUrl_ + rawReq_);
				
				if(requestSessionId != null && !"".equals(requestSessionId))  
			    {  
					LKLog.e(OUT_TAG + serviceTag, "PHPSESSID="+requestSessionId);
			        request.addHeader("Cookie","PHPSESSID="+requestSessionId);  
			    }  
				
				HttpResponse httpResponse = httpclient.execute(request);
				HttpEntity resultEntity = httpResponse.getEntity();
				Header ceheader = resultEntity.getContentEncoding();
				if (ceheader != null) {
					HeaderElement[] codecs = ceheader.getElements();
					for (int i = 0; i < codecs.length; i++) {
						if (codecs[i].getName().equalsIgnoreCase("gzip")) {
							httpResponse
									.setEntity(new InterfaceBase.GzipDecompressingEntity(resultEntity));
						}
					}
				}
				LKLog.i("resultEntity.getContentType() is "+resultEntity.getContentType());
				rawRsp_ = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				httpResultCode_ = httpResponse.getStatusLine().getStatusCode();
			}

			LKLog.e(IN_TAG + serviceTag, httpResultCode_+" "+rawRsp_);
			// For now resultCode holds the HTTP status, e.g. 200; Perform replaces it with the
			// JSON err_code or an InterfaceConst value.
			resultCode = httpResultCode_;
			validResponse = isHttpSuccess();

		} catch (ClientProtocolException e) {
			// Every failure is only logged; ExecuteTask then returns false, and resultCode and
			// httpResultCode_ keep their previous values.
			e.printStackTrace();
			LKLog.i("e is "+e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			LKLog.i("e is "+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			LKLog.i("e is "+e.getMessage());
		} finally {
			// 每次请求新建的连接管理器用完即关闭
			if (conManager != null) {
				conManager.shutdown();
			}
		}
		return validResponse;
	}

	public static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException,
				IllegalStateException {

			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();

			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}

	}

	public boolean isHttpSuccess() {
		// True only for status 200; any other 2xx code counts as a failure and triggers retries.
		return httpResultCode_ == HttpStatus.SC_OK;
	}

	public boolean isOperationSuccess() {
		// Meaningful only after Perform: the 0 compared here is the server's err_code or the
		// external success code, not the HTTP status.
		return resultCode == InterfaceConst.INTERFACE_RESULT_HTTP_SUCCESS;
	}

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs this object,
	 * and the listener callbacks run on that thread.
	 */
	private Handler notifyHandler_ = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (onServiceListener != null) {
				if(isOperationSuccess()){
					onServiceListener.onSuccess(InterfaceBase.this, getDescription());
				}else{
					onServiceListener.onError(getResultCode(), getDescription());
				}
			}
			
		}
	};

	public interface OnServiceListener {
		public abstract void onSuccess(InterfaceBase serviceBase, String description) ;
		public abstract void onError(int resultCode, String description) ;
	}

	protected void UpNotify() {
		if (notifyHandler_ == null)
			throw new NullPointerException("handler is null");
			// The message carries no data; the handler reads this object's result fields when it
			// runs.
			Message msg = notifyHandler_.obtainMessage();
			notifyHandler_.sendMessage(msg);
	}

	protected void Perform() {

		BuildParams();
		// Example with retryTimes_ 2 and three failures: attempt 1 fails and count becomes 1, then
		// a sleep; attempt 2 fails and count becomes 2, then a sleep; attempt 3 fails and 2<2 ends
		// the loop, so three requests are sent in total.
		int count = 0;

		//判断执行数据请求是否成功, 如果不成功则进行重试
		while( 
				!ExecuteTask() && 
				count<retryTimes_) {  //已重试次数小于设置总次数时
			
			count++;

			try {
				Thread.sleep(2000);  //每隔2秒重试一次
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Log.w("HTTP Request failed", "---------> retry: "+String.valueOf(count)+" errCode: "+String.valueOf(httpResultCode_));  

			//如果错误代码为404 不再重试 
			if (httpResultCode_ == HttpURLConnection.HTTP_NOT_FOUND) {
				// A 404 stops the retries, but only after the two-second sleep for that round has
				// already passed.
				break;
			}
		}

		// If no attempt returned 200, resultCode still holds the last HTTP status or -1, and
		// description keeps its earlier text, so the listener receives onError with those values.
		if (isHttpSuccess()) {

			if (isExternalInterface) {
				if (rawRsp_ != null) { // 成功获得
					resultCode = InterfaceConst.INTERFACE_RESULT_HTTP_SUCCESS;
					description = "返回成功";
					ParseResult(rawRsp_, null);
				} else {
					resultCode = InterfaceConst.INTERFACE_RESULT_HTTP_ERROR;
					description = "返回错误";
				}
			} else {
				JSONObject jsonObject;
				try {
					jsonObject = ParseResponseJSONObject();
					ParseResult(rawRsp_, jsonObject);
				} catch (JSONException e) {
					// A body that is not JSON leaves resultCode at the HTTP status 200, which is
					// not the success code, so the listener gets onError.
					e.printStackTrace();
				}
			}
		}

		// Always reached, so the listener is notified even when every attempt failed.
		UpNotify();
	}

	public String getDescription() {
		return description;
	}

	public JSONObject ParseResponseJSONObject() throws JSONException {
		JSONObject jsonObject = null;
		jsonObject = new JSONObject(rawRsp_);
		if (jsonObject != null) {
			// Example: {"err_code":0,"err_msg":"ok"} gives resultCode 0 and description "ok"; a
			// missing or null err_code gives -1, the same value as the connect-failure code.
			resultCode = (!jsonObject.isNull(InterfaceConst.FLAGE_KEY)) ? jsonObject
					.getInt(InterfaceConst.FLAGE_KEY) : -1;
			description = (!jsonObject.isNull(InterfaceConst.DESCRIPTION_KEY)) ? jsonObject
					.getString(InterfaceConst.DESCRIPTION_KEY) : "";
		}
		return jsonObject;
	}

	/**
	 * Only -1 gets a fixed text; every other code, success included, returns the current
	 * description.
	 */
	public String GetErrorDescription(int errCode) {
		String errorDesc = "";
		switch (errCode) {
		case InterfaceConst.INTERFACE_RESULT_HTTP_SUCCESS:
			errorDesc = description;
			break;
		case InterfaceConst.INTERFACE_UNABLE_CONNECT_SERVER:
			errorDesc = "无法连接到服务器";
			break;
		default:
			errorDesc = description;
			break;
		}
		return errorDesc;
	}
}
