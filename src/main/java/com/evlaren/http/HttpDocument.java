package com.evlaren.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evlaren.activity.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

/**
 * Posts form fields (and files, as multipart) to a URL off the UI thread and hands the parsed XML
 * answer to a callback on the UI thread. Requests run one after another in the order they were made
 * (as AsyncTask runs them), so a screen's later request is answered after its earlier ones.
 */
public class HttpDocument {

	public interface HttpCallBack {
		void onHttpCallBackListener(Document doc);
	}

	private final Context mCtx;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();
	private Future<?> thread;
	private volatile boolean stopped;

	public HttpDocument(Context ctx) {
		mCtx = ctx;
	}

	public void getDocument(final String url, final Hashtable<String, String> params,
			final Hashtable<String, File> files, final HttpCallBack callBack, boolean showProgress) {
		stopped = false;
		// Each request closes its own dialog, also when a screen has two requests under way.
		final ProgressDialog progress = showProgress ? ProgressDialog.show(mCtx, null, mCtx.getString(R.string.load), true, true) : null;
		thread = QUEUE.submit(new Runnable() {
			public void run() {
				final HttpData result = post(url, params, files);
				handler.post(new Runnable() {
					public void run() {
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
						if (stopped) {
							return;
						}
						if (result.data == null) {
							Toast.makeText(mCtx, R.string.http_null_error, Toast.LENGTH_SHORT).show();
							return;
						}
						callBack.onHttpCallBackListener(Jsoup.parse(result.data, url, Parser.xmlParser()));
					}
				});
			}
		});
	}

	private HttpData post(String url, Hashtable<String, String> params, Hashtable<String, File> files) {
		HttpData result = new HttpData();
		try {
			HttpPost post = new HttpPost(url);
			post.setHeader(HttpConst.HEADDER_KEY, HttpConst.HEADDER_VALUE);
			Charset utf8 = Charset.forName("UTF-8");
			if (files != null) {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8);
				if (params != null) {
					for (Map.Entry<String, String> e : params.entrySet()) {
						entity.addPart(e.getKey(), new StringBody(e.getValue(), utf8));
					}
				}
				for (Map.Entry<String, File> e : files.entrySet()) {
					entity.addPart(e.getKey(), new FileBody(e.getValue()));
				}
				post.setEntity(entity);
			} else if (params != null) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> e : params.entrySet()) {
					pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			}
			result.response = new DefaultHttpClient().execute(post);
			result.data = EntityUtils.toString(result.response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** The answer of a request still running is dropped. */
	public void threadStop() {
		stopped = true;
		if (thread != null) {
			thread.cancel(true);
		}
	}
}
