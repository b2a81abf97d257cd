/*
 * Runs the last step of a password reset. It takes the account id and reset code handed over by
 * the previous screen and checks that the two entered passwords are filled, at least six
 * characters long and equal. It then posts them with the code through a request object that
 * reports back to mHandler with 200 for a reply and 201 for a failure. A reply with status 1 opens
 * a dialog and starts a three-second timer that opens MainActivity and finishes this screen. The
 * dialog button does the same at once, and onDestroy cancels the timer.
 */
package com.et.wochegang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.dialog.CommitDialog;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang_test.activity.R;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "CommitPrefEdits", "HandlerLeak" })
public class FindPasswordThreeActivity extends BaseActivity implements View.OnClickListener{
	// Reset code from the "reset_code" extra, sent back unchanged as the reset_code parameter.
	private String mCode;
	private LinearLayout find3_back;
	private EditText find3_first,find3_again;
	private Button find3_done,find3_dialog;
	private Intent intent;
	private String id;
	// Created only in showDialog, so it stays null until a reset succeeds; onDestroy checks for
	// that.
	private Timer timer;
	// Has no Looper argument, so it runs on the thread that builds the activity. A 200 message
	// carries the raw reply under "result". JSON status 1 means success, 0 and 2 show the server's
	// "info" text, and any other status does nothing.
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(FindPasswordThreeActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						showDialog();
						break;
					case 2:
						Toast.makeText(FindPasswordThreeActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is only logged, and the user sees nothing.
					e.printStackTrace();
				}
				break;
			case 201:
				// 201 is the failure code handed to the request in onClick.
				Toast.makeText(FindPasswordThreeActivity.this,"请求失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			
			default:
				break;
			}
			
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaohui_mima_three_activity);
		initView();
	}
	private void initView() {
		find3_back = (LinearLayout) findViewById(R.id.find3_back);
		find3_first = (EditText) findViewById(R.id.find3_first);
		find3_again = (EditText) findViewById(R.id.find3_again);
		find3_done = (Button) findViewById(R.id.find3_done);
		Intent i = getIntent();
		id = i.getStringExtra("id");
		mCode = i.getStringExtra("reset_code");
		
		
		find3_back.setOnClickListener(this);
		find3_done.setOnClickListener(this);
	}
	private void showDialog() {
		final View vi = View.inflate(FindPasswordThreeActivity.this, R.layout.dialog_mima, null);
		CommitDialog cd = new CommitDialog(FindPasswordThreeActivity.this, vi);
		cd.setCanceledOnTouchOutside(false);
		cd.show();
		find3_dialog = (Button) vi.findViewById(R.id.change_dialog_back);
		// Built before the button listener and the timer task so both can use the same intent.
		intent = new Intent(vi.getContext(),MainActivity.class);
		// CLEAR_TOP removes activities above an existing MainActivity, so the reset screens are
		// not left on the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		find3_dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the pending task so MainActivity is not started a second time after the
				// manual tap.
				timer.cancel();
				startActivity(intent);
				finish();
			}
		});
		// Return to the main screen automatically after three seconds
		timer = new Timer();
		TimerTask task = new TimerTask(){
            public void run() {
            	startActivity(intent);
            	finish();
            }
        };
        // Runs once after 3000 ms.
        timer.schedule(task,3000);
        return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find3_back:
			finish();
			break;
		case R.id.find3_done:
			try {
				String first = find3_first.getText().toString();
				String again = find3_again.getText().toString();
				// The checks run in order: empty, then too short, then mismatched. Each failure
				// shows a toast and breaks out of the switch, so no request is sent. For example,
				// "abc12" twice fails the length check (5 < 6), and "abcdef" against "abcdeg"
				// passes length but fails the match.
				if ("".equals(first) || "".equals(again)||first == null || again ==null){
					Toast.makeText(FindPasswordThreeActivity.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
					break;
				}
				if (first.length()<6||again.length()<6) {
					Toast.makeText(FindPasswordThreeActivity.this, "密码不能小于六位!", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!first.equals(again)) {
					Toast.makeText(FindPasswordThreeActivity.this, "两次密码不一致!", Toast.LENGTH_SHORT).show();
					break;
				}
				String url = "http://api.example/api.php?m=Public&a=resetPassword";
				AjaxParams params = new AjaxParams();
				params.put("reset_code", mCode);
				params.put("id", id);
				params.put("password", first);
				// Both copies are sent even though they have already been checked as equal.
				params.put("re_password", again);
				LoadDialogDao dial = new LoadDialogDao(FindPasswordThreeActivity.this, "加载中...");
				// 200 and 201 pick the handler cases used for the reply and for a failure.
				BaseDatePostThread thread = new BaseDatePostThread(this, mHandler, dial, params, 200, 201);
				thread.thread(url);
			} catch (Exception e) {
				// Any exception while building the request shows the same message as a 201
				// failure.
				Toast.makeText(FindPasswordThreeActivity.this, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}
}
