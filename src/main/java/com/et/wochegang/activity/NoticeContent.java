/*
 * Shows a single notice whose title, text and image come from the launching Intent, and closes
 * when its back bar is tapped.
 */
package com.et.wochegang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang_test.activity.R;

public class NoticeContent extends BaseActivity {
	private LinearLayout back;
	private TextView title;
	private TextView content;
	private ImageView img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ptgg_content);
		// The Intent must carry extras; title and content fill the two text views, and img is a
		// drawable resource id used as the image view's background.
		String mTitle = getIntent().getExtras().getString("title");
		String mContent = getIntent().getExtras().getString("content");
		int mImg = getIntent().getExtras().getInt("img");
		title = (TextView) findViewById(R.id.ptgg_content_title);
		content = (TextView) findViewById(R.id.ptgg_content_content);
		img = (ImageView) findViewById(R.id.ptgg_content_img);
		title.setText(mTitle);
		content.setText(mContent);
		img.setBackgroundResource(mImg);
		back = (LinearLayout) findViewById(R.id.ptgg_content_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Finishing returns to whichever screen started this one.
				finish();
			}
		});
		
	}
}
