/*
 * Shows one WebView that loads a bundled page with JavaScript on and registers a jsapi under the
 * name jsapi. Key presses go first to that jsapi's executor, which decides whether the page takes
 * them, and the executor's media players are released when the activity is destroyed.
 */
package com.am.js;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * Opens the page in a WebView and hands it a jsapi, through which its scripts reach JavaExecutor.
 */
public class MainActivity extends Activity {

	protected WebView webView;
	protected jsapi api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		api = new jsapi(this);
		// Registered before loadUrl, so the page's scripts can find jsapi when they first run.
		webView.addJavascriptInterface(api, "jsapi");
		setContentView(webView);
		webView.loadUrl("file:///android_asset/index.html");
	}

	/**
	 * Keys that the page asked for with setButtonHandler go to the page; the rest are handled as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (api.getJavaExecutor().onKeyDown(keyCode, webView))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		api.getJavaExecutor().releaseMP();
		super.onDestroy();
	}
}
