/*
 * Gives HTTP callers a callback that parses the response on the calling thread and then runs
 * onSucceed or onError on the main thread. A static Handler on the main Looper does the posting.
 * Two ready subclasses either pass the body text through or decode the body bytes as a Bitmap.
 */
package com.torrerio.onlineservices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public abstract class OnlineCallBack<T> {

	public static Handler mMainHandler = new Handler(Looper.getMainLooper());

	public abstract void onError(final String reason);

	public abstract void onSucceed(final T info);

	abstract T onParseResponse(final String httpString,
			final HttpResponse response);

	void postError(final String reason) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				onError(reason);
			}
		});
	}

	void postSuccess(final String httpString, final HttpResponse response) {
		// Parsing runs here, before the post, so work such as bitmap decoding stays off the main
		// thread, and only the finished value crosses over.
		final T t = onParseResponse(httpString, response);

		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				onSucceed(t);
			}
		});
	}

	public static abstract class CallBackString extends
			OnlineCallBack<String> {

		@Override
		public String onParseResponse(String httpString, HttpResponse response) {
			return httpString;
		}
	}

	public static abstract class CallBackBitmap extends
			OnlineCallBack<Bitmap> {

		@Override
		public Bitmap onParseResponse(String httpString, HttpResponse response) {
			byte[] responseBody = null;

			try {
				// A read failure leaves the bytes null, so onSucceed receives null. BitmapFactory
				// also returns null for bytes it cannot decode.
				responseBody = EntityUtils.toByteArray(response.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (responseBody == null) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0,
					responseBody.length);
			return bitmap;

		}

	}
}
