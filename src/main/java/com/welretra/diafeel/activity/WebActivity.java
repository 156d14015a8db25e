package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welretra.diafeel.R;

/**
 * Shows the web page of the "url" extra under the common top bar titled with the "title" extra
 * (or "titleFirst" when there is no "title", as the wallet's financial link sends). Links open
 * in the same view; back goes back in the page history first.
 */
public class WebActivity extends BaseActivity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initTopView();
		setTopViewTitleBack(getPageTitle());
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/** The top bar's title: the "title" extra, else "titleFirst", else the app's name. */
	protected String getPageTitle() {
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = getIntent().getStringExtra("titleFirst");
		}
		return TextUtils.isEmpty(title) ? getString(R.string.app_name) : title;
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
