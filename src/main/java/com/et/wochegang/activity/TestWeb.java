/*
 * Opens a WebView and loads whatever address arrives in the intent's "url" extra, using the
 * WebView's default settings.
 */
package com.et.wochegang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang_test.activity.R;

public class TestWeb extends BaseActivity {
	
	private WebView wv;
	private String getUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_webview);
		
		wv = (WebView) findViewById(R.id.test_web);
		
		Intent i = getIntent();
		getUrl = i.getStringExtra("url");
		wv.loadUrl(getUrl);
	}	
}
