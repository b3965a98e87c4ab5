/*
 * Runs HTTP GET and POST requests on a shared executor and reports each outcome through a
 * BaseHttpResListener. get and post attach a ResponderHandler to the listener on the calling
 * thread, then run doGet or doPost on the executor. Those send a start message, then a success or
 * failure message, then a finish message. ResponderHandler turns each message back into a listener
 * callback on the caller's Looper thread. The response body is decoded to a String or a Bitmap
 * depending on the listener's subclass.
 */
package com.obmerel.worker.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.ThreadFactoryUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 基础网络请求接口实现
 * 
 */
public class BaseHttpClient {
	/**
	 * Message what-codes shared with the listener classes. ResponderHandler dispatches on SUCCESS,
	 * FAILURE, START and FINISH.
	 */
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int FAILURE_MESSAGE_CONNECT = 2;
	protected static final int FAILURE_MESSAGE_SERVICE = 3;
	protected static final int START_MESSAGE = 4;
	protected static final int FINISH_MESSAGE = 5;

	private static final String HTTP_GET = "GET";
	private static final String HTTP_POST = "POST";
	/**
	 * Charset used to decode a String response when the entity declares none.
	 */
	private String encode = "UTF-8";

	// 网络请求执行器
	public static Executor mExecutorService = null;
	// Http客户端请求
	private DefaultHttpClient mHttpClient = null;
	// Http请求上下文
	private HttpContext mHttpContext = null;

	/**
	 * Every instance assigns the static executor field. One HttpContext is created here and passed
	 * to every request this instance executes.
	 */
	public BaseHttpClient() {
		mExecutorService = ThreadFactoryUtil.getExecutorService();
		mHttpContext = new BasicHttpContext();
	}

	/**
	 * get请求
	 */
	public void get(final String url, final HttpResParams params,
			final BaseHttpResListener listener) {
		ILog.d("BaseHttpClient", "get");
		// The no-argument Handler binds to the calling thread's Looper, so get must be called from
		// a thread that has one, such as the UI thread. Every listener callback then runs on that
		// thread.
		listener.setHandler(new ResponderHandler(listener));
		mExecutorService.execute(new Runnable() {
			public void run() {
				try {
					doGet(url, params, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * post请求
	 */
	public void post(final String url, final HttpResParams params,
			final BaseHttpResListener listener) {
		listener.setHandler(new ResponderHandler(listener));
		mExecutorService.execute(new Runnable() {
			public void run() {
				try {
					doPost(url, params, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The listener always sees start first and finish last, because finish is sent in the finally
	 * block. Any exception becomes a failure with code 900 (UNTREATED_CODE) and the exception
	 * message, sent before finish.
	 */
	public void doGet(String url, HttpResParams params,
			BaseHttpResListener listener) {
		ILog.d("BaseHttpClient", "doGet");
		try {
			listener.sendStartMessage();
			if (params != null) {
				// The parameter string is joined to the URL as-is, with no separator added here.
				url += params.getParamString();
			}
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = getHttpClient();
			httpClient.execute(httpGet,new RedirectionResponseHandler(
									url, listener), this.mHttpContext);

		} catch (Exception e) {
			e.printStackTrace();
			listener.sendFailureMessage(BaseHttpStatus.UNTREATED_CODE,
					e.getMessage(), null);
		} finally {
			listener.sendFinishMessage();
		}
	}

	/**
	 * Uses the same start, result, finish order as doGet, but params go into the request entity
	 * instead of the URL.
	 */
	public void doPost(String url, HttpResParams params,
			BaseHttpResListener listener) {
		try {
			listener.sendStartMessage();

			HttpPost httpPost = new HttpPost(url);
			if (params != null) {
				HttpEntity entity = params.getEntity();
				httpPost.setEntity(entity);
			}
			DefaultHttpClient httpClient = getHttpClient();
			httpClient.execute(httpPost,new RedirectionResponseHandler(
									url, listener), mHttpContext);
		} catch (Exception e) {
			listener.sendFailureMessage(BaseHttpStatus.UNTREATED_CODE,
					e.getMessage(), null);
		} finally {
			listener.sendFinishMessage();
		}
	}


	/**
	 * Converts the HTTP response into listener messages while still on the executor thread.
	 */
	private class RedirectionResponseHandler implements
			ResponseHandler<String>{

		private String mUrl = null;
		private BaseHttpResListener mHttpResListener = null;

		public RedirectionResponseHandler(String url,
				BaseHttpResListener listener) {
			ILog.d("RedirectionResponseHandler","RedirectionResponseHandler");
			this.mUrl = url;
			this.mHttpResListener = listener;
		}

		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			ILog.d("RedirectionResponseHandler","handleResponse");
			String result = null;
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// Only status 200 counts as success. Any other status sends a failure with that status
			// and null content and error.
			if (HttpStatus.SC_OK == statusCode ) {// 请求成功
				if (entity != null) {
					// A 200 response whose listener is neither String nor Image type sends no
					// result message, so that listener only receives start and finish.
					if (this.mHttpResListener instanceof StringHttpResListener) {
						String charset = null;
						// The charset comes from the entity's Content-Type and falls back to
						// encode (UTF-8).
						if( EntityUtils.getContentCharSet(entity) == null)
							charset = encode;
						else
							charset = EntityUtils.getContentCharSet(entity);
						result = new String(EntityUtils.toByteArray(entity),charset);
						((StringHttpResListener) this.mHttpResListener)
								.sendSuccessMessage(statusCode, result);
					} else if (this.mHttpResListener instanceof ImageHttpResListener) {
						InputStream instream = entity.getContent();
						// BitmapFactory.decodeStream returns null for data it cannot decode, and
						// that null is still passed on as the success result. The URL is sent back
						// with the bitmap.
						Bitmap bmp = BitmapFactory.decodeStream(instream);
						instream.close();
						((ImageHttpResListener) this.mHttpResListener)
								.sendSuccessMessage(statusCode, bmp, this.mUrl);
					}
					try {
						// consumeContent releases the entity's remaining content once it has been
						// read. A failure here is only printed, so the success already sent
						// stands.
						entity.consumeContent();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				this.mHttpResListener
						.sendFailureMessage(statusCode,null,null);
			}
			// Returns the decoded string for String listeners and null otherwise. doGet and doPost
			// ignore this value.
			return result;
		}
	}

	/**
	 * 获取httpClient
	 */
	public DefaultHttpClient getHttpClient() {
		// Returns mHttpClient when it is set, otherwise a new DefaultHttpClient.
		return (null != this.mHttpClient) ? this.mHttpClient
				: new DefaultHttpClient();
	}

	/**
	 * Runs on the Looper of the thread that created it and unpacks the Object[] payloads built by
	 * the listeners' send methods.
	 */
	private static class ResponderHandler extends Handler {
		private BaseHttpResListener listener;
		private Object[] response;

		public ResponderHandler(BaseHttpResListener listener) {
			ILog.d("ResponderHandler","ResponderHandler");
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			ILog.d("ResponderHandler","handleMessage");
			switch (msg.what) {
			case SUCCESS_MESSAGE:
				response = (Object[]) msg.obj;
				if (response != null) {
					if (this.listener instanceof StringHttpResListener) {
						// String success needs at least two elements, status and content. The
						// image branch reads status, bitmap and URL from indices 0 to 2, as packed
						// by ImageHttpResListener.sendSuccessMessage.
						if (response.length >= 2)
							((StringHttpResListener) this.listener).onSuccess(
									(Integer) response[0], (String) response[1]);
					} else if (this.listener instanceof ImageHttpResListener) {
						((ImageHttpResListener) this.listener).onSuccessImage(
								(Integer) response[0], (Bitmap) response[1],
								(String) response[2]);
					}
				}
				break;
			case FAILURE_MESSAGE:
				response = (Object[]) msg.obj;
				// Failure payloads are status, content and error, matching the order packed by
				// sendFailureMessage.
				if (response != null && response.length >= 3) {
					this.listener.onFailure((Integer) response[0],
							(String) response[1], (Throwable) response[2]);
				}
				break;
			case START_MESSAGE:
				listener.onStart();
				break;
			case FINISH_MESSAGE:
				listener.onFinish();
			}
		}
	}
}
