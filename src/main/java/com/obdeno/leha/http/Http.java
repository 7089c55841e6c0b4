/*
 * Wraps one shared Apache HttpClient and one unbounded cached thread pool, both built once in the
 * static block, and offers blocking helpers plus an asynchronous request path. request runs the
 * call on a pool thread and posts a start message, then one fail or success message, to an
 * HttpHandler bound to the caller's looper. HttpHandler turns these into HttpEventHandler
 * callbacks on that thread, and it calls onEnd before onFail or onSuccess. JsonHttpEventHandler
 * parses the body as JSON, and ProgressableJsonHttpEventHandler adds a progress dialog and a
 * failure toast. Separate HttpURLConnection helpers save a URL to a file and read its content
 * length.
 */
package com.obdeno.leha.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.tool.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Http操作类
 * 
 * 
 */
public class Http {

	// 输出消息
	private static final int HTTP_EVENT_START = 0x1;
	/**
	 * Message codes posted from the pool thread to HttpHandler; the values only need to differ.
	 */
	private static final int HTTP_EVENT_FAIL = 0x2;
	private static final int HTTP_EVENT_SUCCESS = 0x3;

	// 字符集
	private static final String CHARSET = "UTF-8";

	// 客户端user-agent
	private static final String USER_AGENT = "leha_android_client/1.0";

	// 最大连接数
	private static final int DEFAULT_MAX_CONNECTIONS = 10;

	// 连接超时(毫秒)
	private static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;

	// 重试次数
	private static final int DEFAULT_MAX_RETRIES = 3;

	// 客户端
	private static HttpClient httpClient = null;

	// 线程池.
	private static ThreadPoolExecutor executor = null;

	/**
	 * 静态初始化.
	 */
	static {
		
		DebugLog.d("系统版本号", Build.VERSION.SDK_INT + "");

		SSLSocketFactory sf = null;
		try {
			// The library's default HTTPS socket factory, registered for port 443 below.
			sf = SSLSocketFactory.getSocketFactory();
			BasicHttpParams params = new BasicHttpParams();
			// 超时
			ConnManagerParams.setTimeout(params, DEFAULT_SOCKET_TIMEOUT);
			// 连接池
			ConnManagerParams.setMaxConnectionsPerRoute(params,
					new ConnPerRouteBean(DEFAULT_MAX_CONNECTIONS));
			// Per-route and total limits are both 10, so at most 10 pooled connections exist and
			// one host can take all of them; an eleventh concurrent request waits up to the 30 s
			// pool timeout set above.
			ConnManagerParams.setMaxTotalConnections(params,
					DEFAULT_MAX_CONNECTIONS);
			// Read timeout of 30 s on each socket.
			HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);
			HttpConnectionParams.setTcpNoDelay(params, true);
			// http协议版本
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			// user-agent
			HttpProtocolParams.setUserAgent(params, USER_AGENT);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));

			// The thread-safe manager lets all pool threads share the single client at once.
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
					params, schemeRegistry);

			httpClient = new DefaultHttpClient(ccm, params);
			// 重新尝试
			((AbstractHttpClient) httpClient)
					.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
							DEFAULT_MAX_RETRIES, false) {
						// Keeps the default rule (retry while the count is at most
						// DEFAULT_MAX_RETRIES, and false means a request already sent is not
						// retried) and sleeps 2 s on the pool thread before each allowed retry;
						// e.g. a failure on count 3 is retried after 2 s, one on count 4 is not.
						public boolean retryRequest(IOException exception,
								int executionCount, HttpContext context) {
							boolean retry = false;
							if (super
									.retryRequest(exception, executionCount,
											context)) {
								retry = true;
								SystemClock.sleep(2000);
							}
							return retry;
						}
					});

			// 启动线程池，这个线程池是为页面request工作的。
			// 这个线程池没有上限，基本上非等待，即用即走。
			executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

		} catch (Exception e) {
			// A failure here is only printed, leaving httpClient and executor null, so later calls
			// throw NullPointerException.
			e.printStackTrace();
		}
	}

	/**
	 * 执行任务.
	 * 
	 * @param runnable
	 */
	public static void execInPool(Runnable runnable) {

		// The cached pool reuses an idle thread or starts a new one, so tasks never wait in a
		// queue.
		executor.execute(runnable);

	}

	/**
	 * 获取http客户端.
	 * 
	 * @return
	 */
	public static HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * 直接返回一个string
	 * 
	 * @param url
	 * @return
	 */
	public static String getText(String url) {
		HttpGet req = new HttpGet(url);
		String responseBody = null;
		try {
			// 读取结果.
			responseBody = httpClient.execute(req, new BasicResponseHandler());
		} catch (Exception ex) {
			// 中间部分出现异常，返回null.
		}
		// BasicResponseHandler throws for a status of 300 or more, so such a status, like any I/O
		// error, yields null.
		return responseBody;
	}

	// 转换编码
	private static String changeCharSet(String str, String newCharset)
			throws UnsupportedEncodingException {
		if (str != null) {
			// 用默认字符编码解码字符串。
			byte[] bs = str.getBytes();
			// 用新的字符编码生成字符串
			return new String(bs, newCharset);
		}
		return str;
	}

	/**
	 * 直接返回一个InputStream
	 * 
	 * @param url
	 * @return
	 */
	public static InputStream getInputStream(String url) {
		HttpGet req = new HttpGet(url);
		InputStream inputStream = null;
		try {
			// 读取结果.
			HttpResponse httpResponse = httpClient.execute(req);
			// Returns the raw body for any status code; the caller must read or close it so the
			// pooled connection is released. A response with no entity throws here and yields
			// null.
			inputStream = httpResponse.getEntity().getContent();
		} catch (Exception ex) {
			// 中间部分出现异常，返回null.
		}
		return inputStream;
	}

	/**
	 * Http请求
	 * 
	 * @param url
	 *            url
	 * @param paramMap
	 *            将自动执行 URLEncoder.encode(value, "UTF-8"); 当不为null，将生成post方法
	 * @param eventHandler
	 *            监听
	 */
	public static void request(final String url,
			final HashMap<String, Object> paramMap,
			final HttpEventHandler eventHandler) {

		// Handler() binds to the looper of the thread calling request, so request must be called
		// from a looper thread such as the main thread, and all callbacks run there.
		final Handler handler = new HttpHandler(eventHandler);

		executor.execute(new Runnable() {

			public void run() {

				// Posted first on the same queue, so onStart runs before the result callbacks.
				handler.sendEmptyMessage(HTTP_EVENT_START);

				Message t;

				try {
					Log.e("http---request=url=", url);

					HttpUriRequest req;

					// A non-null map, even an empty one, makes a form POST; each value goes
					// through String.valueOf, so a null value is sent as the text null.
					if (paramMap != null) {
						HttpPost p = new HttpPost(url);
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						for (Map.Entry<String, Object> entry : paramMap
								.entrySet()) {
							nvps.add(new BasicNameValuePair(entry.getKey(),
									String.valueOf(entry.getValue())));
						}
						p.setEntity(new UrlEncodedFormEntity(nvps, CHARSET));
						req = p;
					} else {
						req = new HttpGet(url);
					}

					HttpResponse httpResponse = httpClient.execute(req);
					StatusLine status = httpResponse.getStatusLine();
					// Any status of 300 or more fails with the status line as message, e.g.
					// HTTP/1.1 404 Not Found.
					if (status.getStatusCode() >= 300) {
						t = handler.obtainMessage(HTTP_EVENT_FAIL,
								new Exception(status.toString()));
					} else {
						HttpEntity next = null;
						// Buffer the entity
						HttpEntity httpEntity = httpResponse.getEntity();
						if (httpEntity != null) {
							// Buffering reads the whole body into memory before decoding.
							next = new BufferedHttpEntity(httpEntity);
						}
						// Uses the charset from the response's Content-Type if given, else UTF-8;
						// a null entity makes this throw, which ends in the fail path.
						String responseBody = EntityUtils.toString(next,
								CHARSET);
						t = handler.obtainMessage(HTTP_EVENT_SUCCESS,
								responseBody);
					}
				} catch (Exception ex) {
					// Any exception, from encoding, network or decoding, becomes a fail message
					// carrying it.
					t = handler.obtainMessage(HTTP_EVENT_FAIL, ex);
				}

				// Exactly one result message follows the start message.
				handler.sendMessage(t);
			}

		});
	}

	/**
	 * Get传输, 无参数
	 * 
	 * @param url
	 *            请求链接
	 * @param eventHandler
	 *            监听
	 */
	public static void get(final String url, final HttpEventHandler eventHandler) {
		// A null map selects GET in request.
		request(url, null, eventHandler);
	}

	// /////////////////////////////////////////////////////////////////////
	// / HttpEventHandler

	/**
	 * Http传输事件监听
	 * 
	 * 
	 */
	public static class HttpEventHandler {

		/**
		 * 开始传输
		 */
		public void onStart() {
			// none.
		}

		/**
		 * 发生了失败
		 * 
		 * @param ex
		 */
		public void onFail(Exception ex) {
			// none.
		}

		/**
		 * 请求成功完成
		 * 
		 * @param res
		 *            服务器返回的东东。此方法已经处理了编码问题。
		 */
		public void onSuccess(String res) {
			// none.
		}

		/**
		 * 请求结束，无论成功还是失败都会调用
		 */
		public void onEnd() {
			// none.
		}

	}

	/**
	 * 用于从pool thread还原到main thread上。
	 */
	private static final class HttpHandler extends Handler {

		private HttpEventHandler eventHandler;
		

		public HttpHandler(HttpEventHandler eventHandler) {
			this.eventHandler = eventHandler;
		}

		@Override
		public void handleMessage(Message msg) {
			// Exceptions from onStart are swallowed, while those from onEnd, onFail or onSuccess
			// propagate to the looper. onEnd runs first in both result cases, so a dialog is
			// closed before the result is handled.
			switch (msg.what) {
			case HTTP_EVENT_START:
				// 开始事件
				try {
					eventHandler.onStart();
				} catch (Exception ex) {
					// 忽略
				}
				break;
			case HTTP_EVENT_FAIL:
				// 发生了失败
				eventHandler.onEnd();
				eventHandler.onFail((Exception) msg.obj);
				break;
			case HTTP_EVENT_SUCCESS:
				// 处理完成后的消息
				eventHandler.onEnd();
				eventHandler.onSuccess((String) msg.obj);
				break;
			}
		}
				
	}

	/**
	 * 自动转换为json
	 * 
	 * 
	 */
	public static class JsonHttpEventHandler extends HttpEventHandler {
		@Override
		public final void onSuccess(String res) {
			// Only the first JSON value is read: an object goes to onSuccess(JSONObject), an array
			// to onSuccess(JSONArray), and any other value, such as a bare number or string, gets
			// no callback. A parse error goes to onFail, after onEnd has already run.
			try {
				JSONTokener tokenizer = new JSONTokener(res);
				Object obj = tokenizer.nextValue();
				if (obj instanceof JSONObject) {
					onSuccess((JSONObject) obj);
				} else {
					if (obj instanceof JSONArray) {
						onSuccess((JSONArray) obj);
					}
				}
			} catch (JSONException ex) {
				Log.d("1Http=onSuccess=", res);
				onFail(ex);
			}
		}

		public void onSuccess(JSONObject o) {
			// none.
		}

		public void onSuccess(JSONArray a) {
			// none.
		}

		@Override
		public void onFail(Exception ex) {
			super.onFail(ex);
			// Failures reaching this class are logged; subclasses overriding onFail without
			// calling super skip this.
			Log.e("JsonHttpEventHandler=", ex.toString());
		}
	}

	/**
	 * 展现ProgressDialog
	 * 
	 * 
	 */
	public static class ProgressableJsonHttpEventHandler extends
			JsonHttpEventHandler {

		private Context ctx;

		// 进度条文字
		private int progressRes;

		// 发生失败时候显示的文字
		private int failRes;
		private int dialogTitleRes;

		private ProgressDialog dialog;

		/**
		 * The ints are string resource ids resolved through ctx.
		 */
		public ProgressableJsonHttpEventHandler(Context ctx,
				int dialogTitleRes, int progressRes, int failRes) {
			this.ctx = ctx;
			this.progressRes = progressRes;
			this.failRes = failRes;
			this.dialogTitleRes = dialogTitleRes;
		}

		@Override
		public void onStart() {
			// 开始传输
			try {
				// Shown with no title; cancelable lets the user dismiss it while the request keeps
				// running.
				dialog = ProgressDialog.show(ctx, null, ctx
						.getString(progressRes));
				dialog.setCancelable(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Does not call super, so the failure is shown as a short toast of failRes; it runs after
		 * onEnd has closed the dialog.
		 */
		@Override
		public void onFail(Exception ex) {
			Log.e("ProgressableJsonHttpEventHandler=", ex.toString());
			// 发生了失败。不开始传输
			Toast.makeText(ctx, failRes, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEnd() {
			// 处理完成后的消息
			try {
				// The null check covers onStart having failed to show the dialog.
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	
	/**
	 * Creates the directory, then downloads into path + fileName, joined with no separator, so
	 * path must end with one. Returns 0 only if both the directory and the saved file are
	 * non-null, otherwise -1; exceptions are printed and also give -1.
	 */
	public  static int downFileStatus(String urlStr,String path,String fileName){
		File fileFlage;
		File resultFile;
		int flage=-1;
		try{
			fileFlage=FileUtils.createSDCardDir(path);
			resultFile=Http.downLoadFileSave(urlStr, path+fileName);
			if(resultFile!=null && fileFlage!=null){
				flage=0;  //down load file success
			}
		}catch(Exception e){
			e.printStackTrace();
		}
     return flage;
		
	}
	
	
	
	/**
	 * Streams the URL into the file made for resFileName in 256-byte chunks and returns that file,
	 * or null when the response code is 400 or more, the network flag turns false, or an exception
	 * is caught; only the closes in finally can throw out.
	 */
	public static File  downLoadFileSave(String urlStr,String resFileName) throws Exception{
		  InputStream inputStream = null;
	      FileOutputStream fos = null;
	      HttpURLConnection conn = null;
	      File savedFilePath=null;
	      File savedFile=null;
		  try {
			  savedFile=FileUtils.createSDCardFile(resFileName);
			  URL url = new URL(urlStr);
		      conn = (HttpURLConnection) url
		                    .openConnection();		     
		       
		      inputStream = conn.getInputStream();
		      fos = new FileOutputStream(savedFile);
		      byte[] buf = new byte[256];
		      conn.connect();
		      double count = 0; 
		      
		      // 响应码 >= 400 时不保存，返回null
		      if (conn.getResponseCode() < 400) {
		              // The loop stops when read returns 0 or less, which marks the end of the
		              // stream, or when the stream is null.
		              while (count <= 100) {
		            	  // Checked before each read, so losing the network stops the download and
		            	  // returns null; finally still closes the streams.
		            	  if(MyApplication.netWork_flag==false){   
		            		  Log.d("HttpDownLoadFailed:", "network is useless");
		            		  return savedFilePath;
		            	  }
		                  if (inputStream != null) {
		                      int numRead = inputStream.read(buf);
		                	  if(numRead>0){
		                		  fos.write(buf, 0, numRead);
		                	  }
		                	  else{		                		
		                		  break;		                		  
		                		  
		                	  }
		                  } else {
		                      break;
		                  }
		           
		                 
		              }
		      
		      conn.disconnect();
		      fos.close();
		      inputStream.close();
		      // Set only after the loop finishes, so a returned file holds the whole body read.
		      savedFilePath=savedFile;
		      }

		  } catch (Exception e) {
			  e.printStackTrace(); 
              Log.d("HttpDownloadDownLoadException:", "Exception");			  		  
		  } finally {
			  if (fos != null) {
				  fos.close();
			  }
			  if (inputStream != null) {
				  inputStream.close();
			  }
			  if (conn != null) {
				  conn.disconnect();
			  }
		  }
	
		 return  savedFilePath;
	}
	
	public String getUrlFileName(String urlStr){
		String fileName="" ;
		// E.g. a/b/c.apk gives c.apk; with no slash, pos is -1 and the whole string is returned; a
		// trailing slash gives an empty name.
		int pos=urlStr.lastIndexOf('/');
		fileName = urlStr.substring(pos+1);
		return fileName;		
	}
		
   public static int getDownLoadFileSize(String urlStr ){		 
		 	 int fileSize=0;
			try {  
				 URL url;
				 HttpURLConnection urlConn=null;
					   url = new URL(urlStr);
				       urlConn =(HttpURLConnection) url.openConnection();
				       // -1 when the server sends no Content-Length; any exception gives 0, the
				       // same value as an empty file.
				       fileSize = urlConn.getContentLength();  
				       urlConn.disconnect();
		       } catch (Exception e) {
		    	   fileSize=0;
		    	   System.out.println("HttpDownloader--getFileDownLoadError:" + e.toString());
		       }	
	        return fileSize;	
	 }
	
}
