/*
 * Shows a full-screen, title-less dialog with a dimmed background that holds a WebView, and
 * exposes that WebView so callers can load content into it once the dialog is created.
 */
package com.jalsalix.plusgps.running.gui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.jalsalix.plusgps.R;

public class ConnectionExternalNetworksDialog extends Dialog {
	
	private WebView	webView;
	
	public ConnectionExternalNetworksDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connection_external_network);
		// webView stays null until onCreate runs, so getWebView returns null before the dialog has
		// been created or shown.
		webView = (WebView)findViewById(R.id.webview_external);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 0.8f;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		// This flag lets touches outside the dialog window reach the windows behind it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	}
	
	public WebView getWebView(){
		return webView;
	}
}
