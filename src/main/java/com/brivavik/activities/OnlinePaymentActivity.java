/*
 * Opens the payment URL in a full-screen WebView with JavaScript on and checks each URL the page
 * moves to. paymentEnded sets the result and finishes when a success or failure marker appears;
 * any other URL loads as usual.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The backend's wallet payment page for the "url" extra. The page ends on a URL with
 * /payment/success?booking_id=N (RESULT_OK with "booking_id") or /payment/failure
 * (RESULT_CANCELED, as is leaving with back).
 */
public class OnlinePaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True stops the WebView loading the end page, as the activity is finishing.
				return paymentEnded(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Also checked here because the first loadUrl does not go through
				// shouldOverrideUrlLoading.
				paymentEnded(url);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	private boolean paymentEnded(String url) {
		// Matches the marker anywhere in the URL.
		if (url.contains("/payment/success")) {
			String bookingId = Uri.parse(url).getQueryParameter("booking_id");
			Intent result = new Intent();
			// Falls back to the intent's booking_id when the URL has none; that may be null.
			result.putExtra("booking_id", bookingId != null ? bookingId : getIntent().getStringExtra("booking_id"));
			setResult(RESULT_OK, result);
		} else if (url.contains("/payment/failure")) {
			setResult(RESULT_CANCELED);
		} else {
			return false;
		}
		finish();
		return true;
	}
}
