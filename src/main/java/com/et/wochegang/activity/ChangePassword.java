/*
 * Lets a signed-in user change their password. The two new entries are checked locally, then the
 * old, new and repeated passwords are posted with the saved user token, and the reply comes back
 * through mHandler. A status of 1 updates the locally saved password and shows a dialog that leads
 * to MainActivity, either from its button or after three seconds. Statuses 0 and 2 show the
 * server's info text.
 */
package com.et.wochegang.activity;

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
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity implements View.OnClickListener {
	private EditText old,news,again;
	private LinearLayout change_back;
	private Button done;
	/**
	 * Snapshots that getData takes just before posting. getNews is reused in change() when the
	 * reply arrives, so it must hold the value that was sent.
	 */
	private String getOld,getNews,getAgain;
	String getToken;
	/**
	 * Receives the result of the post thread started in onClick, which is given 200 and 201 as its
	 * success and failure codes. On 200 the reply body is read from the "result" entry of the
	 * message data.
	 */
	Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String str=msg.getData().getString("result");
				try {
					change(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(ChangePassword.this, "修改密码失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		getToken=null;
		// The token is read once here and appended to the request URL.
		getToken=LocationDatas.getShare(this, "user_token");


		initView();
	}
	private void initView() {
		change_back=(LinearLayout) findViewById(R.id.change_password_back);
		old=(EditText) findViewById(R.id.change_old);
		news=(EditText) findViewById(R.id.change_new);
		again=(EditText) findViewById(R.id.change_again);
		done=(Button) findViewById(R.id.change_done);
		
		change_back.setOnClickListener(this);
		done.setOnClickListener(this);
		
	}
	private void change(String str) throws JSONException  {
		JSONObject jo=new JSONObject(str);
		int status=jo.getInt("status");
		switch (status) {
		case 0:
				Toast.makeText(this, jo.getString("info"), Toast.LENGTH_SHORT).show();
			break;
		case 1:	
			// The stored password is replaced only when the saved entry is non-empty, so nothing
			// is saved when no password was stored before.
			if (!"".equals(LocationDatas.getShare(this, "user_password"))) {
				LocationDatas.setShare(this, "user_password", getNews);
			}
			showDialog();
			break;
		case 2:
			Toast.makeText(this, jo.getString("info"), Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_password_back://返回键
			this.finish();
			break;
		case R.id.change_done://确认修改
			try {
				// Both new entries must be at least 6 characters; for example "abc123" passes and
				// "abc12" shows the length message. The old password is not checked here.
				if(news.getText().toString().length()>=6&&again.getText().toString().length()>=6
						){
					if(!news.getText().toString().equals(again.getText().toString())){
						Toast.makeText(this, "两次密码不一致!", Toast.LENGTH_SHORT).show();
						return;
					}
					// getData must run before the params are built, since the params are read from
					// the snapshots and not from the EditTexts.
					getData();
					String url="http://app.example/api.php?m=Member&a=changePassword&user_token="+getToken;
					AjaxParams params=new AjaxParams();
					params.put("old_password",getOld);
					params.put("password", getNews);
					params.put("re_password", getAgain);
					LoadDialogDao dial=new LoadDialogDao(this, "加载中...");
					BaseDatePostThread thread=new BaseDatePostThread(this, mHandler, dial, params, 200, 201);
					thread.thread(url);
					
				}
				else{
					Toast.makeText(this, "密码不能小于六位", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(this, "修改密码失败,请重试!", Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
			break;
		}
		
	}
	private void showDialog() {
		View vi;
		vi=View.inflate(this, R.layout.dialog_changemima, null);
		CommitDialog commitdialog=new CommitDialog(this, vi);
		commitdialog.setCanceledOnTouchOutside(false);
		commitdialog.show();
		
		Button dialog_back=(Button) vi.findViewById(R.id.change_dialog_back_two);
		// CLEAR_TOP brings an existing MainActivity in the task to the front and removes the
		// activities above it.
		final Intent intent=new Intent(vi.getContext(),MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		dialog_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
				ChangePassword.this.finish();					
			}
		});
		Timer timer=new Timer();
		TimerTask task=new TimerTask() {
			@Override
			public void run() {
				startActivity(intent);
				ChangePassword.this.finish();
			}
		};
		// The timer fires after 3000 ms whether or not the dialog button was pressed.
		timer.schedule(task, 3000);
		
	}
	private void getData() {
		getAgain=again.getText().toString();
		getNews=news.getText().toString();
		getOld=old.getText().toString();
	}

}
