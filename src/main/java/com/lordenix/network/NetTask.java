package com.lordenix.network;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lordenix.Helper;
import com.lordenix.dailog.CustomDialog;
import com.lordenix.dailog.PublicDailog;
import com.lordenix.util.L;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts the parameters as a form to the URL given to execute and hands the reply body to the
 * callback on the main thread; null when no reply came.
 */
public class NetTask extends AsyncTask<String, Void, String> {

	/** Receives the reply body, or null when the request failed. */
	public interface INetComplete {
		void complete(String stringMsg);
	}

	private static final int TIMEOUT = 15000;

	private final Context context;
	private final List<NameValuePair> params;
	private final INetComplete callback;
	private final boolean showLoading;
	private final int tries;
	private Dialog loadingDialog;

	/**
	 * @param showLoading 1 shows a loading dialog while the request runs, 0 runs it silently
	 */
	public NetTask(Context context, List<NameValuePair> params, INetComplete callback, int showLoading) {
		this(context, params, callback, showLoading, 1);
	}

	/**
	 * @param tries how often the request is sent when no reply comes
	 */
	public NetTask(Context context, List<NameValuePair> params, INetComplete callback, int showLoading, Integer tries) {
		this.context = context;
		this.params = params;
		this.callback = callback;
		this.showLoading = showLoading == 1;
		this.tries = tries == null || tries < 1 ? 1 : tries;
	}

	@Override
	protected void onPreExecute() {
		if (showLoading) {
			loadingDialog = PublicDailog.createLoadingDialog(CustomDialog.getWindowContext(context), "加载中...");
			loadingDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... urls) {
		for (int i = 0; i < tries; i++) {
			try {
				return post(urls[0]);
			} catch (IOException e) {
				L.e("NetTask", urls[0] + ": " + e);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (callback != null) {
			callback.complete(result);
		}
	}

	private String post(String url) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return Helper.readBody(conn);
		} finally {
			conn.disconnect();
		}
	}
}
