/*
 * Shows the signed-in user's vehicles in a pull-to-refresh, load-more list, with a total count, a
 * plate-number search and long-press deletion. Each request runs on a background post thread and
 * reports back to mHandler with a pair of message codes: 10/11 for the count, 200/201 for the
 * first page, 20/21 for further pages and 30/31 for deletion. The token and user id are read in
 * onActivityCreated before onStart triggers the first refresh. Every list request sends the
 * current search text and the shared mCount offset.
 */
package com.et.wochegang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.et.wochegang.activity.SetCarsActivity;
import com.et.wochegang.adapter.CheyuanAdapter;
import com.et.wochegang.bean.MyCarsBean;
import com.et.wochegang.dialog.CommitDialog;
import com.et.wochegang.listtools.XListView;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener{
	private CheyuanAdapter mAdapter;
	private List<MyCarsBean> mList = new ArrayList<MyCarsBean>(); // 我的车辆数据容器
	private XListView mListView;
	/**
	 * Static, so all instances share it. It is reset to 0 for a refresh and set to the current
	 * list size before loading more.
	 */
	private static int mCount=0; //下按刷新开始条数
	private static final int mLimit=10; //长度
	private EditText carsNum;
	private Button sendNum;
	private TextView carsTotal; // 车辆总数
	/**
	 * Sent as the search parameter with every list request, including later refreshes and page
	 * loads, until the search button is pressed again.
	 */
	private String getCarsNum = ""; // 获取用户输入的车牌号
	private Button done;
	private Button cancel;
	private TextView info;
	/**
	 * Kept in a field so the confirm button's listener, created inside the long-click handler, can
	 * read which car to delete.
	 */
	private String id; // 某一个车的id(删除的时候用到)
	private String getToken;
	private String user_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 返回一个View对象
		return inflater.inflate(R.layout.mycar_car, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The token and id must be read before initView and before onStart's refresh, because
		// every request URL and parameter set uses them.
		super.onActivityCreated(savedInstanceState);
		//获取登录令牌和用户id
		getToken = null;
		user_id = null;
		getToken= LocationDatas.getShare(getActivity(), "user_token");
		user_id = LocationDatas.getShare(getActivity(), "id");
		initView();
	}
	@Override
	public void onStart() {
		super.onStart();
		//获取我的车辆数据
		this.onRefresh();
	}
	/**
	 * Looks views up through the activity rather than the fragment's own view, so these ids must
	 * be reachable from the activity's hierarchy by the time onActivityCreated runs.
	 */
	private void initView() {
		// 车辆总数
		carsTotal = (TextView) getActivity().findViewById(R.id.mycars_num);
		// 车牌号输入 及 发送按钮
		sendNum = (Button) getActivity().findViewById(
				R.id.mycars_carsnum_done);
		carsNum = (EditText) getActivity().findViewById(
				R.id.mycars_carsnum);
		sendNum.setOnClickListener(this);
		// 车辆列表
		mListView = (XListView) getActivity().findViewById(R.id.mycars_list);
		mListView.setPullLoadEnable(true); 
		mListView.setXListViewListener(this);
		// 点击进入修改
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// List positions are one higher than mList indices, so position 1 is mList.get(0).
				// Out-of-range positions are clamped to the first or last car. For example, with 5
				// cars, position 0 opens car 1 and position 6 opens car 5.
				if (arg2 < 1) {
					arg2 = 1;
				} else if (arg2 > mList.size()) {
					arg2 = mList.size();
				}
				String get_id = mList.get(arg2 - 1).getCars_id();
				String get_num = mList.get(arg2 - 1).getCars_number();
				String get_bulk = mList.get(arg2 - 1).getCars_area();
				String get_weight = mList.get(arg2 - 1).getCars_weight();
				String get_type = mList.get(arg2 - 1).getCars_type_name();
				String get_length = mList.get(arg2 - 1).getCars_length();
				String get_width = mList.get(arg2 - 1).getCars_width();
				String get_city = mList.get(arg2 - 1).getCars_city();
				String get_phone = mList.get(arg2 - 1).getCars_phone();
				String get_name = mList.get(arg2 - 1).getCars_driver();
				String cars_logo=mList.get(arg2 - 1).getCars_logo();
				String cars_driving_img=mList.get(arg2 - 1).getCars_driving_img();
				String cars_driving=mList.get(arg2 - 1).getCars_driving();
				// 启动下个activity去修改车辆信息
				Intent intent = new Intent(getActivity(), SetCarsActivity.class);
				intent.putExtra("id", get_id);
				intent.putExtra("num", get_num);
				intent.putExtra("bulk", get_bulk);
				intent.putExtra("weight", get_weight);
				intent.putExtra("length", get_length);
				intent.putExtra("width", get_width);
				intent.putExtra("city", get_city);
				intent.putExtra("cars_type_name", get_type);
				intent.putExtra("phone", get_phone);
				intent.putExtra("name", get_name);
				intent.putExtra("cars_logo", cars_logo);
				intent.putExtra("cars_driving_img", cars_driving_img); // 行驶证
				intent.putExtra("cars_driving", cars_driving);
				startActivity(intent);
			}
		});
		// 长按对车辆进行删除
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				 // Unlike the click handler, this uses arg2 - 1 without clamping.
				 id = mList.get(arg2 - 1).getCars_id();
				 //自定义的删除确认对话框
					View vi=View.inflate(getActivity(), R.layout.dialog_delete_cars, null);
					final CommitDialog cd=new CommitDialog(getActivity(), vi);
					// With outside touches disabled, the dialog closes only through the done or
					// cancel buttons.
					cd.setCanceledOnTouchOutside(false); // 点击外部不可取消
					cd.show();
					info=(TextView) vi.findViewById(R.id.mycars_delete_info);
					info.setText("是否删除我的车辆?");
					done=(Button) vi.findViewById(R.id.mycars_delete_done);
					done.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url="http://freight-api.example/api.php?m=car&a=deleteCar&user_token="+getToken;
							AjaxParams params=new AjaxParams();
							params.put("car_id", id);
							// The delete result arrives on mHandler as 30, or as 31 on failure.
							// The dialog is dismissed straight away, without waiting for that
							// result.
							PostDateThreadNodialog thread=new PostDateThreadNodialog(getActivity(), mHandler, params, 30, 31);
							thread.thread(url);
							cd.dismiss();
						}
					});
					
					cancel=(Button) vi.findViewById(R.id.mycars_delete_cancel);
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							cd.dismiss();
						}
					});
				// Returning true consumes the long press, so the item's ordinary click does not
				// fire as well.
				return true;
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击对车辆号进行过滤
		case R.id.mycars_carsnum_done:
			// 获取过滤的车牌号
			getCarsNum = carsNum.getText().toString();
			if (getCarsNum==null||"".equals(getCarsNum)) {
				Toast.makeText(getActivity(), "请输入车牌号!", Toast.LENGTH_SHORT).show();
			}else {
				Log.e("关键字", getCarsNum+"-----");
				// The loading dialog is used only for a search. A pull refresh calls getMyCars
				// with null instead.
				LoadDialogDao dial = new LoadDialogDao(getActivity(), "加载中...");
				// 获取我的车辆
				this.getMyCars(dial);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 加载集合
	 */
	private void SetMyCars(String result) throws JSONException {
		// Appends to mList and never clears it; a refresh clears the list beforehand in case 200.
		// A missing key makes getString throw a JSONException, which ends the loop, and the beans
		// already added stay in the list.
		JSONObject jo = new JSONObject(result);
		JSONArray array = jo.getJSONArray("data");
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject2 = array.getJSONObject(i);
			MyCarsBean bean2 = new MyCarsBean();
			bean2.setCars_phone(jsonObject2.getString("cars_phone"));
			bean2.setCars_area(jsonObject2.getString("cars_area"));
			bean2.setCars_driver(jsonObject2.getString("cars_driver"));
			bean2.setCars_length(jsonObject2.getString("cars_length"));
			bean2.setCars_number(jsonObject2.getString("cars_number"));
			bean2.setCars_type_name(jsonObject2.getString("cars_type_name"));
			bean2.setCars_weight(jsonObject2.getString("cars_weight"));
			bean2.setCars_width(jsonObject2.getString("cars_width"));
			bean2.setCars_city(jsonObject2.getString("cars_city"));
			bean2.setCars_id(jsonObject2.getString("cars_id"));
			bean2.setCars_logo(jsonObject2.getString("cars_logo"));
			bean2.setCars_driving_img(jsonObject2.getString("cars_driving_img"));
			bean2.setCars_driving(jsonObject2.getString("cars_driving"));
			bean2.setCars_status(jsonObject2.getString("cars_status"));
			mList.add(bean2);
		}
	}

	/**
	 * Responses may arrive after the fragment has left its activity. The null check stops the
	 * Toasts and view updates in that case.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
					//操作车辆开始
			case 30:
				String result5 =msg.getData().getString("result"); 
				try {
					JSONObject jo=new JSONObject(result5);
					switch (jo.getInt("status")) {
					case 0:
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					// A status of 1 means the delete succeeded. The list and total are then
					// reloaded through onRefresh.
					case 1:
						CarFragment.this.onRefresh(); //刷新数据列表
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "未找到车辆!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 31:
				Toast.makeText(getActivity(), "请求失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
				//操作车辆结束
			case 10:
				String result2=msg.getData().getString("result");
				try {
					JSONObject jo=new JSONObject(result2);
					switch (jo.getInt("status")) {
					case 0:
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						if (jo.getString("data")!=null) {
							// The count response's data field is shown as the vehicle total as it
							// stands.
							carsTotal.setText(jo.getString("data"));
						}else {
							carsTotal.setText("0");
						}
						break;
					case 2:
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
						
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 11:
				Toast.makeText(getActivity(), "总车辆数获取失败!", Toast.LENGTH_SHORT).show();
				break;
				//刷新数据
			case 200: 
				String result = msg.getData().getString("result");
				// 初始化数据
				mList.clear();
				// 加载数据
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						Log.d("tag", "成功....");
						SetMyCars(result);
						break;
					case 0:
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;
					case 2:
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					carsTotal.setText("0");
					e.printStackTrace();
				}
				// A new adapter is built on every first-page load. The load-more path in case 20
				// relies on that adapter already existing.
				mAdapter=new CheyuanAdapter(getActivity(), mList);
				mListView.setAdapter(mAdapter);
				// onLoad runs whatever the outcome, so the pull-to-refresh header always stops
				// spinning.
				CarFragment.this.onLoad();
				Log.d("tag", "我的车辆首次登陆连接陈功....");
				break;
			case 201:
				Toast.makeText(getActivity(), "数据获取失败!", Toast.LENGTH_SHORT).show();
				CarFragment.this.onLoad();
				break;
				//加载数据
			case 20:
				String result4 = msg.getData().getString("result");
				// 加载数据
				JSONObject jo3;
				try {
					jo3 = new JSONObject(result4);
					int status1 = jo3.getInt("status");
					switch (status1) {
					case 1:
						Log.d("tt", "成功....");
						// The next page is appended to the existing list, and the current adapter
						// is notified rather than replaced.
						SetMyCars(result4);
						mAdapter.notifyDataSetChanged();
						CarFragment.this.onLoad();
						break;
					case 0:
						Toast.makeText(getActivity(), jo3.getString("info"), Toast.LENGTH_SHORT)
								.show();
						CarFragment.this.onLoad();
						break;
					case 2:
						Toast.makeText(getActivity(), jo3.getString("info"), Toast.LENGTH_SHORT)
								.show();
						CarFragment.this.onLoad();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					CarFragment.this.onLoad();
					Toast.makeText(getActivity(), "没有更多数据!", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
				break;
			case 21:
				Toast.makeText(getActivity(), "加载失败,请重试!", Toast.LENGTH_SHORT).show();
				CarFragment.this.onLoad();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Stops both list indicators and stamps the header with the current time. The hh pattern is a
	 * 12-hour clock with no AM/PM marker, so 14:05 shows as 02:05.
	 */
	private void onLoad() { // 停止加载并更新刷新时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd  hh:mm:ss");
		String date = sDateFormat.format(new Date());
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime(date);
	}
	@Override
	public void onRefresh() {
		getMyCars(null);
	}

	@Override
	public void onLoadMore() {
		// The page offset is the number of cars already loaded. With 20 loaded, the request asks
		// for count=20&limit=10, which is the next ten.
		mCount=mList.size();
		String url="http://freight-api.example/api.php?m=car&a=listCar&user_token="+
				getToken+"&count="+mCount+"&limit="+mLimit;
		AjaxParams params=new AjaxParams();
		params.put("user_id", user_id);
		params.put("search", getCarsNum);
		PostDateThreadNodialog postThread = new PostDateThreadNodialog(getActivity(), mHandler, params, 20, 21);
		postThread.thread(url);
	}
	/*
	 * 获取我的车辆及总数
	 */
	private void getMyCars(LoadDialogDao dial) {
		// A refresh always restarts from the first page. The count request and the first-page
		// request are then sent one after the other without waiting, so their responses may arrive
		// in either order. Each is handled on its own.
		mCount=0;
		String url2="http://freight-api.example/api.php?m=car&a=getMyCarsCount&user_token="+getToken;
		// The count request carries no post parameters, only the token in the URL.
		PostDateThreadNodialog thread = new PostDateThreadNodialog(getActivity(), mHandler, 10, 11);
		thread.thread(url2); // 获取车辆总数
		String url="http://freight-api.example/api.php?m=car&a=listCar&user_token="+getToken+
				"&count="+mCount+"&limit="+mLimit;
		AjaxParams params=new AjaxParams();
		params.put("user_id", user_id);
		params.put("search", getCarsNum);
		// The first page goes through BaseDatePostThread together with the loading dialog, which
		// may be null. Its result comes back as 200, or as 201 on failure.
		BaseDatePostThread postThread=new BaseDatePostThread(getActivity(), mHandler, dial, params, 200, 201);
		postThread.thread(url);
	}
	
}
