package com.et.wochegang.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang_test.activity.R;

/**
 * 帮助界面
 * 
 */
public class Wd_help_Activity extends BaseActivity {
	private LinearLayout back;
	private WebView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_help_layout);

		initView();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.wd_help_back);
		content = (WebView) findViewById(R.id.wd_help_webview);
		
		WebSettings webSettings = content.getSettings();
		 // JavaScript is enabled for the help page, while access to local files stays off.
		 webSettings.setJavaScriptEnabled(true);    
		 webSettings.setAllowFileAccess(false);   
		 webSettings.setBuiltInZoomControls(true);   
		 content.loadUrl("http://logistics.example/apph5/step-wuliugongsi-app.html");
		 content.setWebViewClient(new webViewClient());
		 
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the BACK key and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && content.canGoBack()) {
        	content.goBack();
            return true;
        }
        // Otherwise close the activity on back; other keys (e.g. volume) keep their usual handling
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // The activity finishes, and false is returned so the back event is not marked as
            // handled.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private class webViewClient extends WebViewClient {
   	 
        // Load the URL
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {		
           // Every link is loaded in this same WebView, so navigation stays in-app and the back
           // key can step through its history.
           view.loadUrl(url);
           return true;
        }
    }

}
