/*
 * Collects a freight request and posts it to a server that messages drivers. The user enters goods
 * name, weight, volume, vehicle type and a date, and picks an origin and a destination from linked
 * province, city and county spinners. Picking a province filters PublicData.sCity by parent id
 * into sCity or eCity and rebuilds the city spinner. That spinner's selection then filters
 * PublicData.sXian into the county list in the same way. On submit, onClick calls callCar, which
 * snapshots the inputs through getMessage, validates them and calls callcarUrl; the background
 * thread reports back to mHandler, whose success path opens a dialog that returns to MainActivity.
 */
package com.et.wochegang.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.et.wochegang.bean.GetCityBean;
import com.et.wochegang.constants.PublicData;
import com.et.wochegang.constants.StaticDatas;
import com.et.wochegang.dialog.CommitDialog;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang_test.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 消息提交页面
 *
 */
public class ZcyMessageCallCar extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
    /**
     * The activity itself, kept as a Context for reading the stored token in onCreate.
     */
    Context context=this;
    private Button zcy_dialog_done;
    private Button zcy_message_done;
    private LinearLayout zcy_message_back;
    private Spinner start_sheng;
    private Spinner start_shi;
    private Spinner start_xian;
    private Spinner end_sheng;
    private Spinner end_shi;
    private Spinner end_xian;
    private TextView txt_sheng;
    private TextView txt_shi;
    private TextView txt_xian;
    private TextView txt_end_sheng;
    private TextView txt_end_shi;
    private TextView txt_end_xian;
    private EditText start_free;//发货自由地址文本
    private EditText end_free;//目的自由地址文本
    /**
     * Current time taken by getMessage on each submit; callCar compares the chosen date against
     * it.
     */
    private String nowTime;
    //六个spinner选定项id
    private String getStart_sheng;
    private String getStart_shi;
    private String getStart_xian;
    private String getEnd_sheng;
    private String getEnd_shi;
    private String getEnd_xian;

    /**
     * Read once in onCreate and appended to the request URL in callcarUrl.
     */
    private String getToken;//获取TOKEN
    private EditText classify;//货物名称
    private EditText weight;//货物重量
    private EditText bulk;//货物体积
    private TextView time;//要求时间
    private Spinner type;//车型
    private String getPhone;//电话

    /**
     * Snapshot of the form fields, refreshed by getMessage right before validation and read later
     * by callcarUrl.
     */
    private String getClassify;
    private String getWeight;
    private String getBulk;
    private String getTime;
    /**
     * Built by sb() as "province-city", with "-county" and "-free text" appended when present.
     */
    private String getStart;
    private String getEnd;
    /**
     * Set only by the type spinner listener, so it stays null until that spinner reports a
     * selection.
     */
    private String getType;

    /**
     * Single entry with an empty id and the prompt name "请选择". It is put into a city or county
     * list when the parent level is on its prompt, so the child spinner shows the prompt and
     * callCar's text checks match it.
     */
    GetCityBean placeholderBean;

    /**
     * Shared by every set*Adapter method; each call replaces it, and each spinner keeps the
     * adapter it was given.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Filtered child lists. A spinner position indexes straight into the matching list, and the
     * listeners rely on that to look up ids.
     */
    private List<GetCityBean> sCity=new ArrayList<GetCityBean>();//始发城市
    private List<GetCityBean> sXian=new ArrayList<GetCityBean>();//始发县
    private List<GetCityBean> eXian=new ArrayList<GetCityBean>();//目的县
    private List<GetCityBean> eCity=new ArrayList<GetCityBean>();//目的城市
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcy_message_call_car);
        getToken=null;
        // Token stored under the key "user_token"; it goes into the query string of every submit.
        getToken=LocationDatas.getShare(context, "user_token");
        // Must exist before setStartShengAdapter, because the province listeners that run after
        // that adapter is set can add this bean.
        placeholderBean=new GetCityBean();
        placeholderBean.setId("");
        placeholderBean.setName("请选择");
        initView();
        // Filling the province spinners starts the province, city and county callback chain for
        // both origin and destination.
        this.setStartShengAdapter();
    }
    private void initView(){
        txt_sheng=(TextView)findViewById(R.id.msg_start_txt_sheng);
        txt_shi=(TextView)findViewById(R.id.msg_start_txt_shi);
        txt_xian=(TextView)findViewById(R.id.msg_start_txt_xian);
        txt_end_sheng=(TextView)findViewById(R.id.msg_end_txt_sheng);
        txt_end_shi=(TextView)findViewById(R.id.msg_end_txt_shi);
        txt_end_xian=(TextView)findViewById(R.id.msg_end_txt_xian);

        start_sheng=(Spinner)findViewById(R.id.msg_sp_start_sheng);
        start_shi=(Spinner)findViewById(R.id.msg_sp_start_shi);
        start_xian=(Spinner)findViewById(R.id.msg_sp_start_xian);

        end_sheng=(Spinner)findViewById(R.id.msg_sp_end_sheng);
        end_shi=(Spinner)findViewById(R.id.msg_sp_end_shi);
        end_xian=(Spinner)findViewById(R.id.msg_sp_end_xian);

        start_free=(EditText)findViewById(R.id.msg_sp_start_free);
        end_free=(EditText)findViewById(R.id.msg_sp_end_free);

        zcy_message_back=(LinearLayout)findViewById(R.id.zcy_message_back);
        zcy_message_done=(Button)findViewById(R.id.zcy_message_done);
        classify=(EditText)findViewById(R.id.message_callcar_classify);//货物名称

        weight=(EditText)findViewById(R.id.message_callcar_weight);//重量
        bulk=(EditText)findViewById(R.id.message_callcar_bulk);//体积
        type=(Spinner)findViewById(R.id.message_callcar_type);//车型
        time=(TextView)findViewById(R.id.message_callcar_time);
        zcy_message_back.setOnClickListener(this);
        zcy_message_done.setOnClickListener(this);
        // With an empty vehicle-type list the type spinner gets no adapter, so its listener never
        // sets getType.
        if(StaticDatas.car_type.size()!=0){
            this.setTypeAdapter();
        }
        this.setOnItemListener();
        time.setOnTouchListener(this);
        // The position maps back into StaticDatas.car_type, which works because setTypeAdapter
        // builds the names in the same order.
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                getType=StaticDatas.car_type.get(position).getCars_type_id();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

    }
    /**
     * Copies vehicle type names in list order, so spinner position i is car_type entry i.
     */
    private void setTypeAdapter() {//车型适配器
        String[] typeName=new String[StaticDatas.car_type.size()];
        for (int i = 0; i < StaticDatas.car_type.size(); i++) {
            typeName[i]=StaticDatas.car_type.get(i).getCars_type_name();
        }
        adapter = new ArrayAdapter<String>(ZcyMessageCallCar.this, R.layout.spinner_text_two_layout, typeName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type.setAdapter(adapter);
    }
    /**
     * Rebuilds the destination city spinner from eCity after the destination province listener
     * refills it. It hides the txt_end_shi label and re-enables clicks. Setting the adapter makes
     * the spinner report a selection again, which refreshes the county list.
     */
    private void setEndShiAdapter() {
        String[] getAllc=new String[eCity.size()];
        for (int j = 0; j < eCity.size(); j++) {
            getAllc[j]=eCity.get(j).getName();
        }
        adapter = new ArrayAdapter<String>(ZcyMessageCallCar.this, R.layout.spinner_text_layout, getAllc);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        end_shi.setAdapter(adapter);
        txt_end_shi.setVisibility(View.GONE);
        end_shi.setClickable(true);
    }

    /**
     * Clicks are enabled only when the list does not have exactly one entry. With a single entry,
     * for example just the placeholder, the clickable state set earlier by the city listener stays
     * as it was.
     */
    private void setEndXianAdapter() {
        String[] getAllx=new String[eXian.size()];
        for (int i = 0; i < eXian.size(); i++) {
            getAllx[i]=eXian.get(i).getName();
        }
        adapter = new ArrayAdapter<String>(ZcyMessageCallCar.this, R.layout.spinner_text_layout, getAllx);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        end_xian.setAdapter(adapter);
        txt_end_xian.setVisibility(View.GONE);
        if (eXian.size()!=1) {
            end_xian.setClickable(true);
        }
    }

    /**
     * One adapter over PublicData.sSheng serves both province spinners. The same position
     * therefore indexes sSheng in both the origin and destination listeners, which treat an entry
     * named "请选择" as the prompt.
     */
    private void setStartShengAdapter() {
        String[] getAll=new String[PublicData.sSheng.size()];
        for (int i = 0; i < PublicData.sSheng.size(); i++) {
            getAll[i]=PublicData.sSheng.get(i).getName();
        }
        adapter = new ArrayAdapter<String>(ZcyMessageCallCar.this, R.layout.spinner_text_layout, getAll);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        start_sheng.setAdapter(adapter);
        txt_sheng.setVisibility(View.GONE);
        end_sheng.setAdapter(adapter);
        txt_end_sheng.setVisibility(View.GONE);

    }
    /**
     * Same steps as setEndShiAdapter, applied to the origin city spinner and the sCity list.
     */
    private void setStartShiAdapter() {
        String[] getAllc=new String[sCity.size()];
        for (int j = 0; j < sCity.size(); j++) {
            getAllc[j]=sCity.get(j).getName();
        }
        adapter = new ArrayAdapter<String>(ZcyMessageCallCar.this, R.layout.spinner_text_layout, getAllc);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        start_shi.setAdapter(adapter);
        txt_shi.setVisibility(View.GONE);
        start_shi.setClickable(true);
    }

    /**
     * The origin county spinner becomes clickable only when sXian has other than exactly one
     * entry.
     */
    private void setStartXianAdapter() {
        String[] getAllx=new String[sXian.size()];
        for (int i = 0; i < sXian.size(); i++) {
            getAllx[i]=sXian.get(i).getName();
        }
        adapter = new ArrayAdapter<String>(ZcyMessageCallCar.this, R.layout.spinner_text_layout, getAllx);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        start_xian.setAdapter(adapter);
        txt_xian.setVisibility(View.GONE);
        if (sXian.size()!=1) {
            start_xian.setClickable(true);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zcy_message_back: //退出
                finish();
                break;
            case R.id.zcy_message_done: //提交
                this.callCar();
                break;
            default:
                break;
        }
    }
    /**
     * The checks run in order: name, weight, date, origin province and city, then destination
     * province and city. The first one that fails shows its toast and stops. County and volume are
     * optional. Everything runs inside a try whose catch does nothing, so any exception ends the
     * submit without a message.
     */
    private void callCar() {
        try {
            this.getMessage();
            // getMessage fills these fields from getText().toString(), so they are non-null and
            // the comparisons against "" work.
            if (getClassify.equals("")) {
                Toast.makeText(ZcyMessageCallCar.this, "填写货物名称!", Toast.LENGTH_LONG).show();
            }else{
                if (getWeight.equals("")) {
                    Toast.makeText(ZcyMessageCallCar.this, "填写货物重量!", Toast.LENGTH_LONG).show();
                }else{
                    // Text still equal to the prompt "点击选择时间" counts as no date picked through the
                    // dialog.
                    if (getTime.equals("点击选择时间")) {
                        Toast.makeText(ZcyMessageCallCar.this, "选择发货时间!", Toast.LENGTH_LONG).show();
                    }else{
                        if (start_sheng.getSelectedItem().toString().equals("请选择")) {
                            Toast.makeText(ZcyMessageCallCar.this, "选择出发省!", Toast.LENGTH_LONG).show();
                        }else{
                            if (start_shi.getSelectedItem().toString().equals("请选择")) {
                                Toast.makeText(ZcyMessageCallCar.this, "选择出发市!", Toast.LENGTH_LONG).show();
                            }else{
                                if (end_sheng.getSelectedItem().toString().equals("请选择")) {
                                    Toast.makeText(ZcyMessageCallCar.this, "选择目的省!", Toast.LENGTH_LONG).show();
                                }else{
                                    if (end_shi.getSelectedItem().toString().equals("请选择")) {
                                        Toast.makeText(ZcyMessageCallCar.this, "选择目的市!", Toast.LENGTH_LONG).show();
                                    }else{
                                        // A negative result means the picked date falls before
                                        // today and is rejected. Zero, meaning today, passes.
                                        int a=TimeCheck.compareTime(getTime, nowTime);//返回日期选择比当天日期小的量
                                        if (a<0) {
                                            Toast.makeText(ZcyMessageCallCar.this, "发货日期不能是当天日期之前!", Toast.LENGTH_LONG).show();
                                        }else{
                                            callcarUrl();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }
    /**
     * Example: origin province P, city C, county on its prompt gives "P-C", and any free text is
     * dropped. With county X and free text F it gives "P-C-X-F". The destination string is built
     * the same way.
     */
    private  void sb(){
        StringBuffer sb=new StringBuffer();
        sb.append(start_sheng.getSelectedItem().toString()+"-");
        sb.append(start_shi.getSelectedItem().toString());
        // Free text is appended only inside this branch, so it needs a real county to be included.
        if (!start_xian.getSelectedItem().toString().equals("请选择")) {
            sb.append("-" + start_xian.getSelectedItem().toString());
            if (!start_free.getText().toString().equals("")) {
                sb.append("-" + start_free.getText().toString());
            }
        }
        getStart=sb.toString();
        StringBuffer sb2=new StringBuffer();
        sb2.append(end_sheng.getSelectedItem().toString()+"-");
        sb2.append(end_shi.getSelectedItem().toString());
        if(!end_xian.getSelectedItem().toString().equals("请选择")){
            sb2.append("-"+end_xian.getSelectedItem().toString());
            if (!end_free.getText().toString().equals("")) {
                sb2.append("-"+end_free.getText().toString());
            }
        }
        getEnd=sb2.toString();
    }
    /**
     * sb() must run first so that getStart and getEnd reflect the current spinners. The other
     * fields come from the snapshot callCar just took.
     */
    private void callcarUrl(){
        this.sb();
        // String concatenation turns a null token into the text "null" in the query.
        String url="http://freight-api.example/api.php?m=car&a=SMSToDriver&user_token="+getToken;
        AjaxParams params=new AjaxParams();
        params.put("start", getStart);
        params.put("end", getEnd);
        params.put("cate", getClassify);
        params.put("weight", getWeight);
        // The volume entered in bulk is sent under the key "area".
        params.put("area", getBulk);
        params.put("type", getType);
        params.put("datetime", getTime);
        params.put("phone", getPhone);

        // The handler and the two codes are passed in. mHandler reads 200 as a reply carrying
        // "result" text and 201 as a failed request.
        PostDateThreadNodialog thread=new PostDateThreadNodialog(ZcyMessageCallCar.this, mHandler, params, 200,201);
        thread.thread(url);
    }
    /**
     * Built during activity construction on the main thread, so handleMessage runs on that thread
     * and may touch views.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200://联系司机返回消息正常
                    String result=msg.getData().getString("result");
                    try {
                        JSONObject jo=new JSONObject(result);
                        // Status 0 and 2 show the server's "info" text, status 1 opens the success
                        // dialog, and any other status does nothing. Malformed JSON is only
                        // printed.
                        int status=jo.getInt("status");
                        switch (status) {
                            case 0:
                                Toast.makeText(ZcyMessageCallCar.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                showDialog();
                                break;
                            case 2:
                                Toast.makeText(ZcyMessageCallCar.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 201://联系司机返回消息异常
                    Toast.makeText(ZcyMessageCallCar.this, "提交失败,请重试!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }

    };
    /**
     * Called at the start of every submit, so validation and the request always see current
     * values. The phone number comes from the launching intent's "phone" extra and is null if that
     * extra is absent.
     */
    public void getMessage(){
        getClassify=classify.getText().toString();
        getWeight=weight.getText().toString();
        getBulk=bulk.getText().toString();
        getTime=time.getText().toString();
        nowTime=TimeCheck.getCurrentTime();
        getPhone=getIntent().getStringExtra("phone");
    }
    /**
     * Outside touches cannot close the dialog, so its button is the way out. Pressing it clears
     * the activities above MainActivity, brings MainActivity forward and finishes this screen.
     */
    public void showDialog() {
        final View dialogView = View.inflate(ZcyMessageCallCar.this,
                R.layout.dialog_zcy_message, null);
        final CommitDialog commitDialog = new CommitDialog(ZcyMessageCallCar.this, dialogView);
        commitDialog.setCanceledOnTouchOutside(false);
        commitDialog.show();
        zcy_dialog_done = (Button) dialogView
                .findViewById(R.id.zcy_dialog_done);
        zcy_dialog_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                commitDialog.dismiss();
                Intent intent=new Intent(ZcyMessageCallCar.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ZcyMessageCallCar.this);

            // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
            View view = View.inflate(ZcyMessageCallCar.this,
                    R.layout.time_dialog, null);

            // 设置我们自己定义的布局文件作为弹出框的Content
            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
            builder.setView(view);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), null);

            switch (v.getId()) {
                case R.id.message_callcar_time: //预约时间
                    // The input type is set to TYPE_NULL while the touch is forwarded, so the
                    // view's own handling does not bring up the soft keyboard, and then it is
                    // restored.
                    int inType = time.getInputType();  // backup the input type
                    time.setInputType(InputType.TYPE_NULL); // disable soft input
                    time.onTouchEvent(event);  // call native handler
                    time.setInputType(inType); // restore input type
                    // The confirm button is added only for the time view, which is the only view
                    // given this listener.
                    builder.setPositiveButton("确  定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    StringBuffer sb = new StringBuffer();
                                    // DatePicker months are zero-based, hence the +1. For example,
                                    // year Y, month index 2 and day 5 format as "Y-03-05", the
                                    // text that callCar later passes to TimeCheck.
                                    sb.append(String.format("%d-%02d-%02d",
                                            datePicker.getYear(),
                                            datePicker.getMonth() + 1,
                                            datePicker.getDayOfMonth()));
                                    time.setText(sb);
                                    dialog.cancel();
                                }
                            });
                    break;
            }
            Dialog dialog = builder.create();
            dialog.show();
        }
        return true;

    }
    //出发地、目的地省市县联动选择事件
    private void setOnItemListener() {
        // Each province selection refills sCity from scratch. The prompt entry yields only the
        // placeholder and disables the city spinner; otherwise the cities whose pid equals the
        // province id are kept.
        start_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//发货 省选择事件
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (sCity!=null) {
                    sCity.clear();
                }
                if (PublicData.sSheng.get(position).getName().equals("请选择")) {
                    start_shi.setClickable(false);
                    sCity.add(placeholderBean);
                }else{
                    getStart_sheng=PublicData.sSheng.get(position).getId();
                    // Ids and pids are parsed as integers, so a non-numeric value throws inside
                    // the callback. Example: province id "5" keeps every city whose pid parses to
                    // 5.
                    int id2=Integer.parseInt(getStart_sheng);
                    for (int i = 0; i < PublicData.sCity.size(); i++) {
                        int pid=Integer.parseInt(PublicData.sCity.get(i).getPid());
                        if (id2==pid) {
                            sCity.add(PublicData.sCity.get(i));
                        }
                    }
                }
                // Setting the new adapter makes the city spinner report a selection, which runs
                // the city listener and refreshes the county list.
                ZcyMessageCallCar.this.setStartShiAdapter();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        start_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//发货 市选择事件
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (sXian!=null) {
                    sXian.clear();
                }
                // This mirrors the province step one level down: the placeholder city yields only
                // the placeholder county, and otherwise counties are matched on pid.
                if (sCity.get(position).getName().equals("请选择")) {
                    start_xian.setClickable(false);
                    sXian.add(placeholderBean);
                }else{
                    getStart_shi=sCity.get(position).getId();
                    int id2=Integer.parseInt(getStart_shi);
                    for (int i = 0; i < PublicData.sXian.size(); i++) {
                        int pid2=Integer.parseInt(PublicData.sXian.get(i).getPid());
                        if (id2==pid2) {
                            sXian.add(PublicData.sXian.get(i));
                        }
                    }
                }
                ZcyMessageCallCar.this.setStartXianAdapter();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        start_xian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//发货 县选择事件
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The placeholder gives an empty id here.
                getStart_xian=sXian.get(position).getId();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        end_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//到货 省选择事件
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Mirrors the origin province listener, but fills eCity and drives the destination
                // spinners.
                if (eCity.size()!=0) {
                    eCity.clear();
                }
                if (PublicData.sSheng.get(position).getName().equals("请选择")) {
                    end_shi.setClickable(false);
                    eCity.add(placeholderBean);
                }else{
                    getEnd_sheng=PublicData.sSheng.get(position).getId();
                    int id2=Integer.parseInt(getEnd_sheng);
                    for (int i = 0; i < PublicData.sCity.size(); i++) {
                        int pid=Integer.parseInt(PublicData.sCity.get(i).getPid());
                        if (id2==pid) {
                            eCity.add(PublicData.sCity.get(i));
                        }
                    }
                }
                ZcyMessageCallCar.this.setEndShiAdapter();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        end_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//到货 市选择事件
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (eXian.size()!=0) {
                    eXian.clear();
                }
                // The position indexes eCity as it was after the destination province listener
                // last rebuilt it.
                if (eCity.get(position).getName().equals("请选择")) {
                    end_xian.setClickable(false);
                    eXian.add(placeholderBean);
                }else if (eCity.size() != 0) {
                    getEnd_shi=eCity.get(position).getId();
                    int id2=Integer.parseInt(getEnd_shi);
                    for (int i = 0; i < PublicData.sXian.size(); i++) {
                        int pid2=Integer.parseInt(PublicData.sXian.get(i).getPid());
                        if (id2==pid2) {
                            eXian.add(PublicData.sXian.get(i));
                        }
                    }
                }
                ZcyMessageCallCar.this.setEndXianAdapter();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        end_xian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//到货 县选择事件
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Records the destination county id, which is empty for the placeholder.
                getEnd_xian=eXian.get(position).getId();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

}
