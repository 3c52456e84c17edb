/*
 * Performs one HTTP request on a worker thread and reports the outcome to an HttpCallback on the
 * main thread. run validates the request, opens the connection and applies the timeouts, headers
 * and an optional POST body. It then reads the whole response and calls postResponse, or calls
 * postError for a failure. Both store their text on the task and send the task itself to the
 * shared ResultHandler, whose handleMessage reads it back and calls onSuccess or onError.
 */
package com.calsator.libs.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpTask implements Runnable {

	//消息队列
	final static ResultHandler handler = new ResultHandler();
	//请求
	private HttpRequest request;
	//回调对象
	private HttpCallback callback;
	/**
	 * Written on the worker thread just before the task is sent to ResultHandler, which reads it
	 * on the main thread.
	 */
	private String errorMessage;
	private String responseBody;
	
    public HttpTask(HttpRequest request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

	@Override
	public void run() {
		if (!isRequestValid()) {
			postError("验证失败");
			return ;
		} 
		URL url = null;
		HttpURLConnection connection = null;
		OutputStreamWriter out = null;
		BufferedReader reader = null;
   		try {
			url = new URL(request.url);
			//https区分
			if (request.url.startsWith("https")) {
				connection = (HttpsURLConnection) url.openConnection();
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			//连接超时时长
			connection.setConnectTimeout(5000);//毫秒
			//读数据超时时长
			connection.setReadTimeout(5000);//毫秒
			//请求方式
			connection.setRequestMethod(request.method);
			//添加请求头
			Map<String, String> headers = request.headers;
			if (headers != null && !headers.isEmpty()) {
				for (Map.Entry<String, String> item : headers.entrySet()) {
					// addRequestProperty appends values, while the setRequestProperty below
					// replaces any Content-Type that came from headers.
					connection.addRequestProperty(item.getKey(), item.getValue());
				}
			}
			if (!StringUtil.isEmpty(request.contentType)) {
				connection.setRequestProperty("Content-Type", request.contentType);
			}
			
			
			if (connection.getRequestMethod().equals("POST")) {
				// 表示从此打开的通信链接从服务器读，默认true
				connection.setDoInput(true);  
				// 表示将向这个链接写入数据，默认false 
				connection.setDoOutput(true);
				// A body is written only for POST and only when non-empty; other methods send none
				// even if request.body is set.
				if (!StringUtil.isEmpty(request.body)) {
					// 建立输出流，并写入数据
					out = new OutputStreamWriter(connection.getOutputStream());
					out.write(request.body);
					out.flush();
					out.close();
				}
			}
        
            // 判断服务器响应码
            if (connection.getResponseCode() == 200) {
                // 得到这个链接里的输入流
            	reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            } else {
            	// 若错误，读出返回内容，为空时输出自己定义的错误信息
            	// From 400 on the body is in the error stream (null when empty), and getInputStream
            	// would throw.
            	InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            	// A null stream becomes an empty one, so readAll returns an empty string and the
            	// message falls back to the status code, e.g. a bodiless 404 posts the code 404.
            	reader = new BufferedReader(new InputStreamReader(body != null ? body : new ByteArrayInputStream(new byte[0])));
            	String error = readAll(reader);
           		// Only 200 counts as success, so codes such as 201 or 204 also end here as errors.
           		postError(StringUtil.isEmpty(error) ? "错误代码:" + connection.getResponseCode() : error);
           		return;
            }
            String responseString = readAll(reader);
            postResponse(responseString);//成功
		} catch (MalformedURLException e) {
			e.printStackTrace();
			postError(e.getMessage());//失败
		} catch (IOException e) {
			e.printStackTrace();
			postError(e.getMessage());//失败
		} catch (Exception e) {
			e.printStackTrace();
			postError(e.getMessage());//失败
		} finally {
			// 关闭输出流
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 关闭输入流
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * 返回错误消息
	 * @param message
	 */
	public void postError(String message) {
		    errorMessage = message;
			// ResultHandler treats 10102 as an error and 10101 as a success.
			Message msg = handler.obtainMessage(10102, this);
			msg.sendToTarget();
	}
	   /**
     * 返回正确的消息
     * @param result
     */
    public void postResponse(String result) {
    	responseBody = result;
    	Message msg = handler.obtainMessage(10101, this);
		msg.sendToTarget();
    }
	
	/**
	 * 读所有数据
	 * @param reader
	 */
	private String readAll(BufferedReader reader) throws IOException {
		StringBuilder sb=new StringBuilder();
		// readLine strips line terminators and none are added back, so a body of "a\nb" comes back
		// as "ab".
		String ch = reader.readLine();
		while (ch != null) {
			sb.append(ch);
			ch = reader.readLine();
		}
		return sb.toString();
	}
	
	/**
	 * 验证是否合法
	 */
	private boolean isRequestValid() {
		if(request == null || StringUtil.isEmpty(request.url)) {
			return false;
		}
		return true;
	}
	
    /**
     * Bound to the main looper, so callbacks run on the main thread whatever thread posted; one
     * shared instance serves all tasks because each message carries its own task.
     */
    static final class ResultHandler extends Handler {
		private ResultHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				throw new IllegalArgumentException("msg must not be null");
			}
			HttpTask task = null;
			if (msg.obj instanceof HttpTask) {
				task = (HttpTask) msg.obj;
			}
			if (task == null) {
				throw new RuntimeException("msg.obj not instanceof HttpThread");
			}
			// Any other what value is ignored.
			switch (msg.what) {
				case 10101: 
					if (task.callback != null) {
						task.callback.onSuccess(task.responseBody);//通知最终结果
					}
					break;
				case 10102: 
					if (task.callback != null) {
						task.callback.onError(task.errorMessage);//通知最终结果
					}
					break;
			}
		}
	}
}
