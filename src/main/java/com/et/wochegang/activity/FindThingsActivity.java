/*
 * Builds a form for posting a goods shipment request. The user picks start and end places through
 * linked province, city and county spinners, types weight, volume, addresses and freight, picks a
 * departure date, a vehicle number and a payment method, then submits it to a web API. onCreate
 * fills the province spinners and requests the vehicle-number list. Each network thread reports
 * back through mHandler with a pair of success and failure codes: 400/401 for the vehicle list,
 * 60/61 for vehicle details, 200/201 for the submit. Spinner listeners keep the chosen ids in
 * fields; getData copies the text inputs, and done() posts everything.
 */
package com.et.wochegang.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.bean.GetCarsNumBean;
import com.et.wochegang.bean.GetCityBean;
import com.et.wochegang.constants.PublicData;
import com.et.wochegang.constants.StaticDatas;
import com.et.wochegang.dialog.CommitDialog;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang_test.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and submit buttons and as the touch listener that
 * opens the date picker on the departure-time field.
 */
public class FindThingsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private EditText wtzh_zhongliang, wtzh_tiji, wtzh_start_free, wtzh_end_free, payMoney;
	private String getWeight, getBulk, getStart, getEnd, getTime, getToken, getMoney, getType,
	getStart_sheng,getStart_shi,getStart_xian,getEnd_sheng,getEnd_shi,getEnd_xian;
	private TextView txt_sheng, txt_shi, txt_xian, txt_end_sheng, txt_end_shi, txt_end_xian, time, carsType;
	private Spinner carsNum, paysType;
	private Spinner wtzh_start_sheng, wtzh_start_shi, wtzh_start_xian,wtzh_end_sheng,wtzh_end_shi,wtzh_end_xian;
	/**
	 * Saved reference to this activity, used where a Context is needed, such as the stored-token
	 * lookup.
	 */
	Context context = this;
	/**
	 * Reused for every spinner; each set*Adapter method replaces it, so it only holds the most
	 * recently built adapter.
	 */
	private ArrayAdapter<String> adapter;
	private LinearLayout wtzh_back;
	private Button wtzh_commit;
	private String nowTime;
	/**
	 * Vehicle entries from the 400 response, in spinner order; the carsNum listener indexes it by
	 * the selected position to find the id and number.
	 */
	private List<GetCarsNumBean>list=new ArrayList<GetCarsNumBean>();
	/**
	 * Entry with an empty id and the label "请选择". It is put in a child list when a parent spinner
	 * shows that label, so the child spinner has one row to show and sends an empty id.
	 */
	GetCityBean placeholderBean;
	/**
	 * Cities under the chosen start province, filtered from PublicData.sCity; rebuilt on each
	 * province selection and read by position in the start-city listener.
	 */
	private List<GetCityBean> sCity = new ArrayList<GetCityBean>();// 始起城市列表
    /**
     * Counties under the chosen start city, filtered from PublicData.sXian and read by position in
     * the start-county listener.
     */
    private List<GetCityBean> sXian = new ArrayList<GetCityBean>();
	private List<GetCityBean> eXian = new ArrayList<GetCityBean>();// 终点县列表

	private List<GetCityBean> eCity = new ArrayList<GetCityBean>();// 终点市列表
	/**
	 * Codes sent as the "acc" parameter; done() picks one by comparing the payment spinner text.
	 */
	private final int PAY_CASH = 1;
	private final int PAY_ON_DELIVERY = 2;
	private final int PAY_ON_RECEIPT = 3;
	private final int PAY_MONTHLY = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weituo_zhaohuo_activity);
		getToken = null;
		// Reads the stored value under the key user_token. onClick checks it before submitting,
		// and every request URL appends it.
		getToken = LocationDatas.getShare(context, "user_token");
		// Built before initView so the cascade listeners can use it when the first spinner
		// selections arrive.
		placeholderBean=new GetCityBean();
		placeholderBean.setId("");
		placeholderBean.setName("请选择");

		initView();
		// Province spinners must have an adapter before selections can start the city and county
		// cascade.
		setStartShengAdapter();
		// Starts the vehicle-number request; its result fills list and the carsNum spinner in the
		// 400 branch of mHandler.
		firstConnect();
		paysTypeAdapter();
	}
	private void firstConnect() {
		// The token is joined into the query string without encoding.
		String url="http://freight.example/api.php?m=car&a=getCarNumber&user_token="+getToken;
		LoadDialogDao dial=new LoadDialogDao(this,"加载中...");
		// 400 and 401 are the message codes mHandler handles as this request's result and its
		// failure.
		BaseDatePostThread thread=new BaseDatePostThread(this, mHandler,dial, null, 400, 401);
		thread.thread(url);
		
	}
	/**
	 * Binds every form widget, then hooks up the touch, click and selection listeners. It must run
	 * before any adapter is set, because the adapter methods use these fields.
	 */
	private void initView() {

		wtzh_back = (LinearLayout) findViewById(R.id.wtzh_back);
		wtzh_start_sheng = (Spinner) findViewById(R.id.wtzh_start_sp_sheng);
		wtzh_start_shi = (Spinner) findViewById(R.id.wtzh_start_sp_shi);
		wtzh_start_xian = (Spinner) findViewById(R.id.wtzh_start_sp_xian);
		
		wtzh_end_sheng = (Spinner) findViewById(R.id.wtzh_end_sp_sheng);
		wtzh_end_shi = (Spinner) findViewById(R.id.wtzh_end_sp_shi);
		wtzh_end_xian = (Spinner) findViewById(R.id.wtzh_end_sp_xian);
		
		wtzh_start_free = (EditText) findViewById(R.id.wtzh_start_edit_free);
		wtzh_end_free = (EditText) findViewById(R.id.wtzh_end_edit_free);
		wtzh_commit = (Button) findViewById(R.id.wtzh_commit);
		wtzh_zhongliang=(EditText)findViewById(R.id.wtzh_sp_zhongliang);
		wtzh_tiji=(EditText)findViewById(R.id.wtzh_sp_tiji);
		txt_sheng = (TextView) findViewById(R.id.wtzh_start_txt_sheng);
		txt_shi = (TextView) findViewById(R.id.wtzh_start_txt_shi);
		txt_xian = (TextView) findViewById(R.id.wtzh_start_txt_xian);
		
		txt_end_sheng = (TextView) findViewById(R.id.wtzh_end_txt_sheng);
		txt_end_shi = (TextView) findViewById(R.id.wtzh_end_txt_shi);
		txt_end_xian = (TextView) findViewById(R.id.wtzh_end_txt_xian);
		
		time = (TextView) findViewById(R.id.wtzh_fache_time);
		carsNum = (Spinner) findViewById(R.id.wtzh_sp_leixing);
		carsType = (TextView) findViewById(R.id.wtzh_tx_cars_type);
		paysType = (Spinner) findViewById(R.id.wtzh_sp_payType);
		payMoney = (EditText) findViewById(R.id.wtzh_ed_money);
		// Touching the time field opens the date dialog instead of editing the text.
		time.setOnTouchListener(this);

		wtzh_back.setOnClickListener(this);
		wtzh_commit.setOnClickListener(this);
		
		setOnItemLitionner();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wtzh_back:
			finish();
			break;
		case R.id.wtzh_commit:
			// Copies the current text inputs and the current time into fields first, because the
			// checks below and done() read only those fields.
			getData();
			// Checks stop at the first failure and show one toast: login, then weight, then
			// volume, then the departure date.
			if(getToken==null||"".equals(getToken)){
				Toast.makeText(this, "未登录!", Toast.LENGTH_SHORT).show(); 
				return;
			}
			if(getWeight==null||"".equals(getWeight)){
				Toast.makeText(this, "请填写货物重量!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(getBulk==null||"".equals(getBulk)){
				Toast.makeText(this, "请填写货物体积!", Toast.LENGTH_SHORT).show();
				return;
			}
			// 验证时间
						if (!getTime.equals("点击选择时间")) {
							// The date is compared only when the field no longer shows its prompt
							// text. A negative result, meaning a date before today, blocks the
							// submit.
							int compare = TimeCheck.compareTime(getTime, nowTime);
							if (compare < 0) {
								Toast.makeText(this, "发车日期不能是当天日期之前!", Toast.LENGTH_SHORT).show();
								return;
							}
						}
			done();
			break;

		}
	}

	/**
	 * Posts the shipment form as POST parameters. Location ids are whatever the spinner listeners
	 * last stored; ids from placeholder selections are empty strings, and fields no listener has
	 * set yet stay null.
	 */
	private void done() {
		String url="http://freight.example/api.php?m=Goods&a=authGoods&user_token="+getToken;
		AjaxParams params=new AjaxParams();
		// 始发地
		params.put("start_pro", getStart_sheng);
		params.put("start_city", getStart_shi);
		params.put("start_area", getStart_xian);
		params.put("start_address", getStart);
		// 终点
		params.put("end_pro", getEnd_sheng);
		params.put("end_city", getEnd_shi);
		params.put("end_area", getEnd_xian);
		params.put("end_address", getEnd);
		// 货物重量，体积
		params.put("weight", getWeight);
		params.put("volume", getBulk);
		// 支付方式
		int getPay;
		// Matches the selected label to a code. For example, "货到付款" gives 2; any label other than
		// the first three gives PAY_MONTHLY (4).
		if (paysType.getSelectedItem().equals("现付")) {
			getPay = PAY_CASH;
		} else if (paysType.getSelectedItem().equals("货到付款")) {
			getPay = PAY_ON_DELIVERY;
		} else if (paysType.getSelectedItem().equals("回单付款")) {
			getPay = PAY_ON_RECEIPT;
		} else {
			getPay = PAY_MONTHLY;
		}
		params.put("acc", getPay+"");
		//运费
		params.put("freight", getMoney);
		params.put("number", getType);
		// expected_time is left out when no date was picked, so the field still shows its prompt.
		if (!getTime.equals("点击选择时间")) {
			params.put("expected_time", getTime);
		}
		// No loading dialog for the submit. 200 carries the server reply and 201 is treated as a
		// request failure.
		PostDateThreadNodialog thread=new PostDateThreadNodialog(this, mHandler, params, 200, 201);
		thread.thread(url);
	}

	/**
	 * Shows the success dialog, which a touch outside cannot close. A Timer task closes it and
	 * finishes the activity 3000 ms later, so the screen leaves by itself after about three
	 * seconds.
	 */
	private void showDialog() {
		View vi=View.inflate(this, R.layout.dialog_commit, null);
		final CommitDialog cd=new CommitDialog(this, vi);
		cd.show();
		cd.setCanceledOnTouchOutside(false);
		Timer timer=new Timer();
		TimerTask task=new TimerTask() {
			
			@Override
			public void run() {
				cd.dismiss();
				finish();
			}
		};
		timer.schedule(task, 3000);
		
	}

	/**
	 * Fills the vehicle spinner with numbers from list, in the same order, so a spinner position
	 * is also an index into list.
	 */
	private void setTypeAdapter() {
		String[] typeName = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			typeName[i]=list.get(i).getNum();
		}
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_two_layout, typeName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carsNum.setAdapter(adapter);

	}

	/**
	 * Reads text only. Spinner-based values come from the listener fields, and nowTime gives the
	 * reference for the past-date check.
	 */
	private void getData() {

		getWeight = wtzh_zhongliang.getText().toString();
		getBulk=wtzh_tiji.getText().toString();
		getStart = wtzh_start_free.getText().toString();
		getEnd = wtzh_end_free.getText().toString();
		getTime = time.getText().toString();
		getMoney = payMoney.getText().toString();
		nowTime = TimeCheck.getCurrentTime();
	}

	private void paysTypeAdapter() {
		// Labels come from StaticDatas.payType; done() matches three of them by exact text.
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_two_layout, StaticDatas.payType);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paysType.setAdapter(adapter);

	}

	/**
	 * Shows the end-city spinner for the cities now in eCity, hides its placeholder text view and
	 * makes the spinner tappable.
	 */
	private void setEndShiAdapter() {
		String[] getAllc = new String[eCity.size()];
		for (int j = 0; j < eCity.size(); j++) {
			getAllc[j] = eCity.get(j).getName();
		}
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAllc);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wtzh_end_shi.setAdapter(adapter);
		txt_end_shi.setVisibility(View.GONE);
		wtzh_end_shi.setClickable(true);
	}

	// 设置物流终点县适配器
	private void setEndXianAdapter() {
		String[] getAllx = new String[eXian.size()];
		for (int i = 0; i < eXian.size(); i++) {
			getAllx[i] = eXian.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAllx);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wtzh_end_xian.setAdapter(adapter);
		txt_end_xian.setVisibility(View.GONE);
		
		// When the list has exactly one entry (the placeholder or a single county), the spinner is
		// left as it was, so the placeholder branch's earlier setClickable(false) still holds.
		if (eXian.size() != 1) {
			wtzh_end_xian.setClickable(true);
		}
	}
	// 设置始发地省适配器
		private void setStartShengAdapter() {
			// Builds one adapter from PublicData.sSheng and gives it to both the start and end
			// province spinners. Position i in either spinner maps to PublicData.sSheng.get(i).
			String[] getAll = new String[PublicData.sSheng.size()];
			for (int i = 0; i < PublicData.sSheng.size(); i++) {
				getAll[i] = PublicData.sSheng.get(i).getName();
			}
			adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAll);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			wtzh_start_sheng.setAdapter(adapter);
			txt_sheng.setVisibility(View.GONE);
			wtzh_end_sheng.setAdapter(adapter);
			txt_end_sheng.setVisibility(View.GONE);

		}

		// 设置始发地市适配器
		private void setStartShiAdapter() {
			// Setting a new adapter makes the city spinner select and report its first row, which
			// rebuilds the county list in turn.
			String[] getAllc = new String[sCity.size()];
			for (int j = 0; j < sCity.size(); j++) {
				getAllc[j] = sCity.get(j).getName();
			}
			adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAllc);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			wtzh_start_shi.setAdapter(adapter);
			txt_shi.setVisibility(View.GONE);
			wtzh_start_shi.setClickable(true);
		}

		// 设置物流始发地县适配器
		private void setStartXianAdapter() {
			String[] getAllx = new String[sXian.size()];
			for (int i = 0; i < sXian.size(); i++) {
				getAllx[i] = sXian.get(i).getName();
			}
			adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAllx);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			wtzh_start_xian.setAdapter(adapter);
			txt_xian.setVisibility(View.GONE);
			// Same single-entry rule as the end-county spinner: one entry leaves the clickable
			// state unchanged.
			if (sXian.size() != 1) {
				wtzh_start_xian.setClickable(true);
			}
		}

		

		/**
		 * Wires the cascade: province picks filter cities by pid, city picks filter counties by
		 * pid, and county picks store the final id. Each level clears its child list and then
		 * rebuilds the child adapter.
		 */
		private void setOnItemLitionner() {
			carsNum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Stores the vehicle id for the submit, then asks the server for that
					// vehicle's type. The 60 branch shows the type in carsType.
					getType=list.get(position).getId();
					String getNum=list.get(position).getNum();
					String url="http://freight.example/api.php?m=car&a=getCarByNumber&user_token="+getToken+"&cars_number="+getNum;
					LoadDialogDao dial=new LoadDialogDao(FindThingsActivity.this,"加载中...");
					BaseDatePostThread thread=new BaseDatePostThread(FindThingsActivity.this, mHandler,dial, null, 60, 61);
					thread.thread(url);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			wtzh_start_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long rowId) {

					if (sCity != null) {
						sCity.clear();
					}

					// Choosing the placeholder sends an empty province id and leaves the city list
					// with only the placeholder, so city and county reset too.
					if (PublicData.sSheng.get(position).getName().equals("请选择")) {
						wtzh_start_shi.setClickable(false);
						getStart_sheng = placeholderBean.getId();
						// 空项
						sCity.add(placeholderBean);

					} else {
						getStart_sheng = PublicData.sSheng
								.get(position).getId();
						// Keeps cities whose pid number equals the province id. For example,
						// province id "11" keeps every city with pid "11". Ids are compared as
						// numbers, so "011" would also match.
						int id = Integer.parseInt(getStart_sheng);
						for (int i = 0; i < PublicData.sCity.size(); i++) {
							int pid = Integer.parseInt(PublicData.sCity
									.get(i).getPid());
							if (id == pid) {
								sCity.add(PublicData.sCity.get(i));
							}

						}
					}

					setStartShiAdapter();

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			wtzh_start_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long rowId) {
					if (sXian != null) {
						sXian.clear();
					}

					// Same filtering one level down: counties whose pid number equals the chosen
					// city id.
					if (sCity.get(position).getName().equals("请选择")) {
						wtzh_start_xian.setClickable(false);
						getStart_shi = placeholderBean.getId();
						// 空项
						sXian.add(placeholderBean);

					} else {
						getStart_shi = sCity.get(position)
								.getId();
						int id = Integer.parseInt(getStart_shi);

						for (int i = 0; i < PublicData.sXian.size(); i++) {
							int pid = Integer.parseInt(PublicData.sXian.get(i)
									.getPid());
							if (id == pid) {
								sXian.add(PublicData.sXian.get(i));
							}

						}
					}

					setStartXianAdapter();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			wtzh_start_xian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					// The county id is stored straight from the current list; the placeholder row
					// gives an empty id.
					getStart_xian = sXian.get(position).getId();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			wtzh_end_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long rowId) {

					// Mirrors the start-province listener for the end side, writing into eCity and
					// getEnd_sheng.
					if (eCity.size() != 0) {
						eCity.clear();
					}

					if (PublicData.sSheng.get(position).getName().equals("请选择")) {
						wtzh_end_shi.setClickable(false);
						getEnd_sheng = placeholderBean.getId();

						eCity.add(placeholderBean);

					} else {
						getEnd_sheng = PublicData.sSheng
								.get(position).getId();
						int id = Integer.parseInt(getEnd_sheng);
						for (int i = 0; i < PublicData.sCity.size(); i++) {
							int pid = Integer.parseInt(PublicData.sCity
									.get(i).getPid());
							if (id == pid) {
								eCity.add(PublicData.sCity.get(i));
							}

						}
					}

					setEndShiAdapter();

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			wtzh_end_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long rowId) {

					if (eXian.size() != 0) {
						eXian.clear();
					}

					// The placeholder check runs first. The size test in the next branch is always
					// true here, because get(position) has already succeeded.
					if (eCity.get(position).getName().equals("请选择")) {
						wtzh_end_xian.setClickable(false);
						getEnd_shi = placeholderBean.getId();
						eXian.add(placeholderBean);
					}

					else if (eCity.size() != 0) {
						getEnd_shi = eCity.get(position)
								.getId();
						int id = Integer.parseInt(getEnd_shi);

						for (int i = 0; i < PublicData.sXian.size(); i++) {
							int pid = Integer.parseInt(PublicData.sXian.get(i)
									.getPid());
							if (id == pid) {
								eXian.add(PublicData.sXian.get(i));
							}

						}
					}

					setEndXianAdapter();

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			wtzh_end_xian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					// Final level of the end cascade; stores the id that done() sends as end_area.
					getEnd_xian = eXian.get(position).getId();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN opens the dialog. Returning true for every event keeps the field from
		// handling touches itself.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = View.inflate(this, R.layout.time_dialog, null);
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
			builder.setView(view);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// The picker starts on today's date.
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
			if (v.getId() == R.id.wtzh_fache_time) {
				// The field's input type is set to TYPE_NULL only while the event is passed on,
				// then restored.
				int inType = time.getInputType();
				time.setInputType(InputType.TYPE_NULL);
				time.onTouchEvent(event);
				time.setInputType(inType);
				// The OK button is added only for the time field; a dialog from any other view
				// gets no button.
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						StringBuffer sb = new StringBuffer();
						// getMonth is zero-based, hence the +1. For example, month index 2 and day
						// 5 give "-03-05". The result is the format that onClick later compares
						// with nowTime.
						sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
						time.setText(sb);
						dialog.cancel();
					}
				});
			}
			Dialog dialog = builder.create();
			dialog.show();
		}

		return true;
	}
	/**
	 * Runs on the main thread, where the request threads send their results. msg.what tells which
	 * request and whether it succeeded, and the JSON body is read from the "result" bundle key.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 60:
				String carInfoResult=msg.getData().getString("result");
				
				try {
					JSONObject jo=new JSONObject(carInfoResult);
					// For all three JSON replies, status 0 shows the server's info message and
					// status 1 means success. Status 2 also shows info for the 60 and 200 replies,
					// while the 400 reply has no status-2 case.
					int status=jo.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(FindThingsActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						JSONObject json=jo.getJSONObject("data");
						// Shows the type name of the selected vehicle under the vehicle spinner.
						carsType.setText(json.getString("cars_type_name"));
						break;
					case 2:
					    Toast.makeText(FindThingsActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				break;
			case 61:
				Toast.makeText(FindThingsActivity.this, "车辆信息获取失败!", Toast.LENGTH_SHORT).show();
				break;
				
			case 200:
				String result=msg.getData().getString("result");
				
				try {
					JSONObject jo=new JSONObject(result);
					int status =jo.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(FindThingsActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// Only a status of 1 counts as a successful post and starts the closing
						// countdown.
						showDialog();
						break;
					case 2:
					    Toast.makeText(FindThingsActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 201:
				Toast.makeText(FindThingsActivity.this, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
				
			case 400:
				String carsResult=msg.getData().getString("result");
				
				try {
					JSONObject jo=new JSONObject(carsResult);
					int status=jo.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(FindThingsActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						JSONArray array=jo.getJSONArray("data");
						// Appends to list; it is not cleared first, so entries would add up if
						// this reply came more than once. Building the adapter afterwards then
						// triggers the first vehicle's details request.
						for(int i=0;i<array.length();i++){
							GetCarsNumBean bean=new GetCarsNumBean();
							JSONObject jj=array.getJSONObject(i);
							bean.setId(jj.getString("cars_id"));
							bean.setNum(jj.getString("cars_number"));
							list.add(bean);
						}
						setTypeAdapter();

						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 401:
				Toast.makeText(FindThingsActivity.this, "车型获取失败!", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}
