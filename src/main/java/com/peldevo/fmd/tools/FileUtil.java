/*
 * Uploads a file by HTTP POST and downloads one by HTTP GET, each on a fresh Apache HttpClient
 * built by getHttpClient. uploadFile posts the raw file, reads the whole 200 reply as text and has
 * decodeXML pull the url attribute of a fileloc tag out of it. downloadFile first checks the flag
 * header through errorCode, then streams a 200 reply into a temp file made by createTempFile. It
 * reports progress, success or failure by posting FileResult objects to three Handlers.
 * startDownloadFileThread builds those Handlers on the calling thread, so each
 * OnDownloadFileListener callback runs there, while downloadFile runs on a new background thread.
 */
package com.peldevo.fmd.tools;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 文件上传下载
 */
public class FileUtil {

	/**
	 * Both are milliseconds: the connect limit and the socket read limit that getHttpClient sets
	 * on every client it builds.
	 */
	private static final int HTTP_TIME_OUT = 5000; // 超时时间
	private static final int HTTP_SO_TIME_OUT = 10000; // 读取时间

	/** 响应头中错误标志位的键 */
	private static final String HEADER_KEY = "flag";

	/** 文件下载时的读取状态标志--正在读取 */
	public static final int STATUS_DOWNLOADING = 10001;
	/** 文件下载时的读取状态标志--下载失败 */
	public static final int STATUS_DOWNLOAD_FAIL = 10002;
	/** 文件下载时的读取状态标志--下载成功 */
	public static final int STATUS_DOWNLOAD_SUCCESS = 10003;

	/** 返回成功 */
	public static final int RESULT_SUCCESS = 1;
	/** 下载失败 */
	public static final int DOWNLOAD_FAIL = 3;
	/** 未登陆 */
	public static final int NOT_LOGIN = 4;

	/**
	 * 在指定目录下创建临时文件
	 *
	 * @param prefix
	 *            前缀
	 * @param suffix
	 *            后缀
	 * @param dir
	 *            保存的路径
	 * @return 返回文件
	 */
	public static File createTempFile(String prefix, String suffix, String dir) throws IOException {
		// 保存文件的目录（必须存在）
		File tempDirFile = new File(dir);
		// A missing directory and its missing parents are created; if that fails,
		// File.createTempFile throws IOException. File.createTempFile also needs a prefix of at
		// least three characters, else it throws IllegalArgumentException, and it uses ".tmp" when
		// suffix is null.
		if (!tempDirFile.exists()) {
			tempDirFile.mkdirs();
		}
		// 创建File对象
		File file = File.createTempFile(prefix, suffix, tempDirFile);
		return file;
	}

	/**
	 * 上传文件
	 * 
	 * @param url
	 *            上传地址
	 * @param file
	 *            文件路径
	 * @param mimeType
	 *            媒体类型
	 * @return 解析XML拿到的URL
	 */
	public static String uploadFile(String url, File file, String mimeType) {
		// path stays null unless a 200 reply parses to a fileloc url, so a null response, another
		// status or an exception all return null.
		String path = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		HttpEntity resEntity = null;
		try {
			// Any return from here on still runs the finally block, which deletes the uploaded
			// file whether or not the upload succeeded.
			HttpResponse response = getUploadHttpResponse(url, file, mimeType);
			if (response == null) {
				return null;
			}
			// Taken before the status check, so finally consumes the body of any answer.
			resEntity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				is = resEntity.getContent();
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer();
				String tempStr;
				// The body is rebuilt line by line with newline endings and then trimmed, so blank
				// space at either end is dropped before parsing.
				while ((tempStr = br.readLine()) != null) {
					sb.append(tempStr + "\n");
				}
				String xmlStr = sb.toString().trim();
				if (xmlStr != null) {
					path = decodeXML(xmlStr);
					return path;
				}
				return path;
			}
		} catch (ClientProtocolException e) {
			path = null;
			e.printStackTrace();
		} catch (IOException e) {
			path = null;
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (is != null) {
					is.close();
				}
				// consumeContent releases the rest of the body even when the status was not 200
				// and the content stream was never opened.
				if (resEntity != null) {
					resEntity.consumeContent();
				}
				file.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * 获取返回的XML
	 * 
	 * @param xmlStr
	 *            XML字符串
	 * @return 解析出来的URL
	 */
	private static String decodeXML(String xmlStr) {
		// fileLoc ends up as the url attribute of the last fileloc start tag seen, with the tag
		// name matched regardless of case. It stays null when there is no such tag or the XML
		// cannot be parsed.
		String fileLoc = null;
		try {
			StringReader stringReader = new StringReader(xmlStr);
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(stringReader);
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("fileloc".equalsIgnoreCase(xmlPullParser.getName())) {
						// The empty namespace string looks up an attribute that has no namespace:
						// <fileloc url="a/b"/> yields "a/b", and a fileloc tag without url yields
						// null.
						fileLoc = xmlPullParser.getAttributeValue("", "url");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			fileLoc = null;
			e.printStackTrace();
		} catch (IOException e) {
			fileLoc = null;
			e.printStackTrace();
		}
		return fileLoc;
	}

	/**
	 * 下载文件，并监听下载进度
	 * 
	 * @param url
	 *            下载地址
	 * @param sessionId
	 *            sessionID
	 * @param prefix
	 *            前缀
	 * @param suffix
	 *            后缀
	 * @param path
	 *            保存地址
	 * @param updateHandler
	 *            更新UIHandler
	 * @param successHandler
	 *            下载成功Handler
	 * @param errorHandler
	 *            下载失败
	 */
	public static String downloadFile(String url, String sessionId, String prefix, String suffix, String path,
			Handler updateHandler, final Handler successHandler, final Handler errorHandler) {
		// A status other than 200 is reported to errorHandler as DOWNLOAD_FAIL, and null is returned.
		String absolutePath = null;
		HttpEntity resEntity = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File file = null;
		// readLength counts the bytes written so far; it is the progress figure sent with every
		// update message.
		long readLength = 0;
		try {
			HttpResponse response = getDownloadHttpResponse(url, sessionId);
			if (response == null) {
				return null;
			}
			resEntity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The flag header can turn a 200 reply into a failure. For example, flag: 4 makes
				// errorCode return NOT_LOGIN, so errorHandler receives a FileResult with errorCode
				// 4 and no file is created.
				int errorCode = errorCode(response);
				if (errorCode != RESULT_SUCCESS) {
					absolutePath = null;
					errorHandler.sendMessage(errorHandler
							.obtainMessage(0, new FileResult(url, null, 0, 0, errorCode)));
					return null;
				}
				is = resEntity.getContent();
				// HttpEntity.getContentLength is negative when the server sends no length, and
				// onUpdate then receives that negative total.
				long fileLength = resEntity.getContentLength();
				byte[] buf = new byte[1024];
				int num = -1;
				file = createTempFile(prefix, suffix, path);
				// A first update with readLength 0 goes out before any byte is written, then one
				// follows each read. A 2500-byte body read as 1024, 1024 and 452 bytes reports 0,
				// 1024, 2048 and 2500.
				updateHandler.sendMessage(updateHandler.obtainMessage(0,
						new FileResult(url, file.getAbsolutePath(), fileLength, readLength, -1)));
				fos = new FileOutputStream(file);
				while ((num = is.read(buf)) != -1) {
					fos.write(buf, 0, num);
					readLength = readLength + num;
					updateHandler.sendMessage(updateHandler.obtainMessage(0,
							new FileResult(url, file.getAbsolutePath(), fileLength, readLength, -1)));
				}
				// An empty body leaves a zero-length temp file, which is deleted and reported as
				// DOWNLOAD_FAIL instead of success.
				if (file.length() > 0) {
					absolutePath = file.getAbsolutePath();
					successHandler.sendMessage(successHandler.obtainMessage(0,
							new FileResult(url, file.getAbsolutePath(), fileLength, readLength, -1)));
				} else {
					file.delete();
					errorHandler.sendMessage(errorHandler.obtainMessage(0,
							new FileResult(url, null, 0, 0, DOWNLOAD_FAIL)));
					absolutePath = null;
				}
			} else {
				errorHandler.sendMessage(errorHandler.obtainMessage(0, new FileResult(url, null, 0, 0, DOWNLOAD_FAIL)));
			}
		} catch (ClientProtocolException e) {
			absolutePath = null;
			// errorCode -1 here marks a transport exception. It is distinct from DOWNLOAD_FAIL,
			// which means a non-200 status or an empty body, and from the values carried in flag
			// headers.
			errorHandler.sendMessage(errorHandler.obtainMessage(0, new FileResult(url, null, 0, 0, -1)));
			e.printStackTrace();
		} catch (IOException e) {
			absolutePath = null;
			// A download broken off part way leaves no partial file behind.
			if (file != null) {
				file.delete();
			}
			errorHandler.sendMessage(errorHandler.obtainMessage(0, new FileResult(url, null, 0, 0, -1)));
			e.printStackTrace();
		} finally {
			try {
				// The finally block also runs on the early return after a header error; fos is
				// only non-null once a temp file has been created.
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (is != null) {
					is.close();
				}
				if (resEntity != null) {
					resEntity.consumeContent();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return absolutePath;
	}

	/**
	 * 获取上传文件的响应
	 * 
	 * @param mimeType
	 *            文件类型
	 * @return HttpResponse对象
	 */
	private static HttpResponse getUploadHttpResponse(String url, File file, String mimeType)
			throws ClientProtocolException, IOException {
		// A new client with the shared timeouts is built for each request.
		HttpClient client = getHttpClient();
		HttpPost post = new HttpPost(url);
		FileEntity fileEntity = new FileEntity(file, mimeType);
		post.setEntity(fileEntity);
		HttpResponse response = client.execute(post);
		return response;
	}

	/**
	 * 获取下载文件的响应，有sessionId时带上Cookie
	 */
	private static HttpResponse getDownloadHttpResponse(String url, String sessionId)
			throws ClientProtocolException, IOException {
		HttpClient client = getHttpClient();
		HttpGet get = new HttpGet(url);
		// A non-empty sessionId is sent as a JSESSIONID cookie; a null or empty one sends no
		// cookie.
		if (sessionId != null && !"".equals(sessionId)) {
			get.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		HttpResponse response = client.execute(get);
		return response;
	}

	/**
	 * 获取HttpClient
	 * 
	 * @return HttpClient
	 */
	private static HttpClient getHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParameters, HTTP_SO_TIME_OUT);
		HttpClient client = new DefaultHttpClient(httpParameters);
		return client;
	}

	/**
	 * 开启下载线程
	 * 
	 * @param onDownloadFileListener
	 *            下载结果监听器
	 */
	@SuppressLint("HandlerLeak")
	public static void startDownloadFileThread(final String url, final String sessionId, final String prefix,
			final String suffix, final String path, final OnDownloadFileListener onDownloadFileListener) {

		// 更新UIhandler。
		final Handler updateHandler = new Handler() {
			// Every message carries a FileResult. Only its fileLength and readLength are passed on
			// here, and a null listener drops the message.
			@Override
			public void handleMessage(Message msg) {
				FileResult fileResult = (FileResult) msg.obj;
				if (onDownloadFileListener != null) {
					onDownloadFileListener.onUpdate(fileResult.fileLength, fileResult.readLength);
				}
			}
		};

		// 下载成功handler
		final Handler successHandler = new Handler() {
			// onSuccess receives the absolute path of the finished temp file, the same value
			// downloadFile returns.
			@Override
			public void handleMessage(Message msg) {
				FileResult fileResult = (FileResult) msg.obj;
				if (onDownloadFileListener != null) {
					onDownloadFileListener.onSuccess(fileResult.absolutePath);
				}
			}
		};

		// 下载失败handler
		final Handler errorHandler = new Handler() {
			// onError receives the url and the errorCode: a flag header value, DOWNLOAD_FAIL, or
			// -1 after an exception.
			@Override
			public void handleMessage(Message msg) {
				FileResult fileResult = (FileResult) msg.obj;
				if (onDownloadFileListener != null) {
					onDownloadFileListener.onError(fileResult.url, fileResult.errorCode);
				}
			}
		};

		// 开启下载线程,不在UI线程上下载。
		new Thread(new Runnable() {
			// A Handler made with new Handler() binds to the Looper of the thread that created it.
			// So startDownloadFileThread must be called on a thread that has a Looper, and every
			// listener call comes back on that thread, not on this worker.
			@Override
			public void run() {
				downloadFile(url, sessionId, prefix, suffix, path, updateHandler, successHandler, errorHandler);
			}
		}).start();
	}

	/**
	 * Message payload for the three Handlers. errorCode is -1 in progress and success messages,
	 * and error messages carry a null absolutePath with zero lengths.
	 */
	static class FileResult {
		public FileResult(String url, String absolutePath, long fileLength, long readLength, int errorCode) {
			super();
			this.url = url;
			this.absolutePath = absolutePath;
			this.fileLength = fileLength;
			this.readLength = readLength;
			this.errorCode = errorCode;
		}

		public String url;
		public String absolutePath;
		public long fileLength;
		public long readLength;
		public int errorCode;
	}

	/**
	 * 获取Header error标志位
	 * 
	 * @param response
	 */
	private static int errorCode(HttpResponse response) {
		// Starting at RESULT_SUCCESS means a reply with no flag header, or an empty one, counts as
		// success. The name must equal "flag" exactly, including case, and when several match, the
		// last one wins.
		int errorCode = RESULT_SUCCESS;
		Header[] headers = response.getAllHeaders();
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				if (HEADER_KEY.equals(headers[i].getName()) && !"".equals(headers[i].getValue())) {
					System.out.println("headers errorCode ==> " + errorCode);
					errorCode = Integer.parseInt(headers[i].getValue());
				}
			}
		}
		System.out.println("errorCode ==> " + errorCode);
		return errorCode;
	}

	/**
	 * 文件下载监听
	 */
	public static interface OnDownloadFileListener {
		/**
		 * Invoked on the thread that called startDownloadFileThread, through the Handlers built
		 * there.
		 */
		public void onSuccess(String absolutePath);

		public void onError(String url, int errorCode);

		/**
		 * @param fileLength
		 *            文件大小
		 * @param readLength
		 *            已经读取长度
		 */
		public void onUpdate(long fileLength, long readLength);

	}
}
