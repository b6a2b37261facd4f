/*
 * start puts the url and title into an intent. onCreate reads them back, makes a WebView the whole
 * content and loads the url.
 */
package com.selvivex.kroneimmo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (the Impressum) under the given title; links open in the same view.
 */
public class WebViewActivity extends AbstractActivity {

	/**
	 * The extra keys used by both start and onCreate, which must agree on them.
	 */
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps links in this view instead of passing them to another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	public static void start(Context ctx, String url, String title) {
		Intent i = new Intent(ctx, WebViewActivity.class);
		i.putExtra(EXTRA_URL, url);
		i.putExtra(EXTRA_TITLE, title);
		ctx.startActivity(i);
	}
}
