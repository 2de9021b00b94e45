package nick.common.util;

import android.content.Context;
import android.content.ContextWrapper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 网络请求
 * 
 * All requests go through one AsyncHttpClient. The callbacks run on the thread that made the
 * request (the UI thread), through a Handler on its Looper.
 */
public class HttpUtil {

	static AsyncHttpClient client = new AsyncHttpClient();

	/** The screen last passed to cancelRequests. GETs carry no Context, so they are filed under it. **/
	private static WeakReference<Context> _lastContext = new WeakReference<Context>(null);

	/** Requests of each screen that were neither cancelled nor finished yet **/
	private static WeakHashMap<Context, List<Request>> _requests = new WeakHashMap<Context, List<Request>>();

	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		get(url, null, responseHandler);
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		Context context = _lastContext.get();
		client.get(context, url, params, request(context, responseHandler));
	}

	/** The body is JSON text. **/
	public static void post(Context context, String url, HttpEntity entity,
			AsyncHttpResponseHandler responseHandler) {
		context = key(context);
		client.post(context, url, entity, "application/json",
				request(context, responseHandler));
	}

	/**
	 * Cancels the pending requests of this screen. An answer that has already arrived but not
	 * been handed over yet is dropped too, so it cannot land under the screen's newer _what.
	 */
	public static void cancelRequests(Context context) {
		context = key(context);
		_lastContext = new WeakReference<Context>(context);
		List<Request> list = _requests.remove(context);
		if (list != null) {
			for (Request request : list) {
				request.cancelled = true;
			}
		}
		client.cancelRequests(context, true);
	}

	/** Sent with every later request. **/
	public static void setMyHeader(String userId, String token) {
		client.addHeader("userId", userId);
		client.addHeader("token", token);
	}

	/** An Activity and its getBaseContext() are the same screen. **/
	private static Context key(Context context) {
		while (context instanceof ContextWrapper
				&& ((ContextWrapper) context).getBaseContext() != null) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context;
	}

	private static Request request(Context context,
			AsyncHttpResponseHandler responseHandler) {
		Request request = new Request(responseHandler);
		if (context != null) {
			List<Request> list = _requests.get(context);
			if (list == null) {
				list = new ArrayList<Request>();
				_requests.put(context, list);
			}
			list.add(request);
			request.list = list;
		}
		return request;
	}

	/** Hands the answer to the caller's handler unless the request was cancelled. **/
	private static class Request extends AsyncHttpResponseHandler {

		private AsyncHttpResponseHandler handler;

		private boolean cancelled = false;

		/** The list this request is filed in, if any **/
		private List<Request> list;

		public Request(AsyncHttpResponseHandler handler) {
			this.handler = handler;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (!cancelled)
				handler.onSuccess(statusCode, headers, responseBody);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			if (!cancelled)
				handler.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onFinish() {
			if (list != null)
				list.remove(this);
		}
	}

}
