/*
 * Shows one listing so the user can book a viewing, then sends the booking. onCreate registers the
 * activity with the application object and runs initView, which reads the stored user id and the
 * listing id extra, sets up date and time pickers that write their choice into two text views,
 * binds the views and finally calls houseDetail. houseDetail posts the user and listing ids and
 * fills the image, counts, title, area, rent, up to three tags and address from the reply, and
 * keeps keeperId. houseOrder, run from the confirm button, checks the network and both picked
 * values, then posts them with keeperId and opens the success screen with the returned order
 * number.
 */
package pelvilio.aotu.com.modulle.home.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.addapp.pickers.picker.DatePicker;
import cn.addapp.pickers.picker.TimePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.utils.NetworkUtil;
import pelvilio.aotu.com.utils.ToastUtil;

/**
 * Dasc: 预约看房
 */

public class YuYuekanfangActivity extends AppCompatActivity implements View.OnClickListener{
    private PelvilioApp application;
    private Toolbar toolbar;
    private TextView tvTitle;
    private TextView tv_bar_right;
    Button bt_yuyuekanfang;
    TextView tv_yuyuekanfang_yuyue;
    TextView tv_yuyuekanfang_yuyuexianshi;
    TextView tv_yuyuekanfang_ruzhushijian;
    RequestOptions requestOptions;
    private TextView tv_yuyuekanfang_riqixuanze,tv_yuyuekanfang_timexuanze;
    Calendar calendar;
    DatePicker datePicker;
    TimePicker timePicker;
    /**
     * Launching intent, kept so houseOrder can reuse it for the success screen and carry its
     * extras along.
     */
    Intent intent;
    ImageView iv_yuyuekanfang_zhutu,iv_yuyuekanfang_zhuantu;
    TextView tv_yuyuekanfang_title,tv_yuyuekanfang_mianji,tv_yuyuekanfang_jiage;
    /**
     * Fixed three slots; houseDetail fills at most three tags and hides the rest.
     */
    TextView[] tv_yuyuekanfang_shuxing;//1精装，2拎包入住....
    TextView tv_yuyuekanfang_dizhi;//房源地址
    TextView tv_yuyuekanfang_yuyueshu;
    /**
     * Listing id from the launching intent, sent as houseId in both requests.
     */
    String fangyuanid;
    /**
     * Read from preferences; an empty string when nothing is stored, and sent as is.
     */
    String userid;
    /**
     * Set only by a successful detail reply; until then it is null and goes into the booking
     * request that way.
     */
    String keeperId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yu_yuekanfang);
        if (application == null) {
            application = (PelvilioApp) getApplication();
        }
        application.addActivity_(this);
       initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The Up arrow enabled in initView lands here and acts as back.
                onBackPressed();
                break;
        }
        // Returns true for every item, so each selection counts as handled.
        return true;
    }
    private void initView() {
        requestOptions=new RequestOptions();
        requestOptions.placeholder(R.mipmap.fangyuankong);//加载成功之前占位图
        requestOptions.error(R.mipmap.fangyuankong); //加载错误之后的错误图
        SharedPreferences sharedPreferences = getSharedPreferences("PelvilioUser",
                Context.MODE_PRIVATE);
        // A missing entry yields "" rather than null.
        userid=sharedPreferences.getString("userid","");
        intent=getIntent();
        fangyuanid=intent.getStringExtra("fangyuanid");//传入房源id
        calendar=Calendar.getInstance();
        datePicker=new DatePicker(this);
        timePicker=new TimePicker(this);
        tv_yuyuekanfang_yuyueshu=(TextView) findViewById(R.id.tv_yuyuekanfang_yuyueshu);//查看量的文字
        // Calendar.MONTH is zero-based, so +1 gives the 1 to 12 month number; e.g. March reads 2
        // and is passed as 3. Starting at today keeps past dates out of the picker.
        datePicker.setRangeStart(calendar.get(calendar.YEAR),calendar.get(calendar.MONTH)+1,calendar.get(calendar.DATE));  //设置范围,起始日期
        datePicker.setRangeEnd(2029,12,31);
        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // This view is bound later in initView, but the listener only fires after show()
                // from a click, so it is set by then. The year-month-day text is exactly what
                // houseOrder sends as orderDate and replaces the placeholder it checks for.
                tv_yuyuekanfang_riqixuanze.setText(year+"-"+month+"-"+day);
            }
        });//监听时间
        // Whole day allowed, 00:00 through 23:59.
        timePicker.setRangeStart(0,0);
        timePicker.setRangeEnd(23,59);
        timePicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override public void onTimePicked(String hour, String minute) {
                Log.i("booking","==="+hour+minute);
                // Hour and minute joined by a colon become orderTime in houseOrder.
                tv_yuyuekanfang_timexuanze.setText(hour+":"+minute);
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tv_bar_right = (TextView) findViewById(R.id.tv_bar_right);
        tvTitle.setText("预约看房");
        tv_bar_right.setText("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Clears the toolbar title so only tvTitle shows the heading.
        getSupportActionBar().setTitle("");
        tv_yuyuekanfang_riqixuanze=(TextView)findViewById(R.id.tv_yuyuekanfang_riqixuanze);
        tv_yuyuekanfang_riqixuanze.setOnClickListener(this);
        tv_yuyuekanfang_timexuanze=(TextView)findViewById(R.id.tv_yuyuekanfang_timexuanze);
        tv_yuyuekanfang_timexuanze.setOnClickListener(this);
        iv_yuyuekanfang_zhutu=(ImageView)findViewById(R.id.iv_yuyuekanfang_zhutu);
        iv_yuyuekanfang_zhuantu=(ImageView)findViewById(R.id.iv_yuyuekanfang_zhuantu);
        tv_yuyuekanfang_title=(TextView)findViewById(R.id.tv_yuyuekanfang_title);//标题
        tv_yuyuekanfang_mianji=(TextView)findViewById(R.id.tv_yuyuekanfang_mianji);//面积
        tv_yuyuekanfang_jiage=(TextView)findViewById(R.id.tv_yuyuekanfang_jiage);//价格
        tv_yuyuekanfang_shuxing=new TextView[3];
        tv_yuyuekanfang_shuxing[0]=(TextView)findViewById(R.id.tv_yuyuekanfang_shuxing1);//1精装，2拎包入住....
        tv_yuyuekanfang_shuxing[1]=(TextView)findViewById(R.id.tv_yuyuekanfang_shuxing2);//1精装，2拎包入住....
        tv_yuyuekanfang_shuxing[2]=(TextView)findViewById(R.id.tv_yuyuekanfang_shuxing3);//1精装，2拎包入住....
        tv_yuyuekanfang_dizhi=(TextView)findViewById(R.id.tv_yuyuekanfang_dizhi);//地址
        tv_yuyuekanfang_yuyue=(TextView)findViewById(R.id.tv_yuyuekanfang_yuyue);//在这里为预约量
        bt_yuyuekanfang=(Button)findViewById(R.id.bt_yuyuekanfang);
        tv_yuyuekanfang_yuyuexianshi=(TextView)findViewById(R.id.tv_yuyuekanfang_yuyuexianshi);
        bt_yuyuekanfang.setOnClickListener(this);
        // Called last so every view and requestOptions exist before the reply can arrive.
        houseDetail();
    }
    @Override
    public void onClick(View v) {
        // Clicks are routed by view id: the date and time views open their pickers, the button
        // sends the booking.
        switch (v.getId()){
            case R.id.tv_yuyuekanfang_riqixuanze://选择日期
                datePicker.show();
                break;
            case R.id.tv_yuyuekanfang_timexuanze://选择时间
                timePicker.show();
                break;
            case R.id.bt_yuyuekanfang://确认预约
               houseOrder();
                break;
        }
    }
    //房源详情
    private void  houseDetail(){
        Map<String,Object> jsonParams=new HashMap<>();
        jsonParams.put("userId",userid);
        jsonParams.put("houseId",fangyuanid);
        Callback<Data<Map<String, Object>>> callback=new Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
                // The reply can arrive after the screen is closed; Glide.with rejects a destroyed
                // activity, so nothing is drawn then.
                if (isDestroyed()) return;
                // Only status 1 fills the views; any other status leaves the layout defaults and
                // keeperId unset.
                if (response.body().getStatus()==1){
                    // The reply holds a relative image path appended to the base address;
                    // requestOptions shows the placeholder while loading and on error.
                    Glide.with(YuYuekanfangActivity.this)
                            .load("http://housing.example/"+response.body().getInfo().get("houseImg"))
                            .apply(requestOptions)
                            .into(iv_yuyuekanfang_zhutu);
                    // Counts above 999 are capped; e.g. 1500 shows "999+", 42 shows "42".
                    if(Integer.parseInt(response.body().getInfo().get("visitCount").toString())>999){
                        tv_yuyuekanfang_yuyueshu.setText("999+");
                    }else{
                        tv_yuyuekanfang_yuyueshu.setText(response.body().getInfo().get("visitCount").toString());
                    }
                    // Same cap for the appointment count, shown in tv_yuyuekanfang_yuyue.
                    if(Integer.parseInt(response.body().getInfo().get("appointCount").toString())>999){
                        tv_yuyuekanfang_yuyue.setText("999+");
                    }else{
                        tv_yuyuekanfang_yuyue.setText(response.body().getInfo().get("appointCount").toString());
                    }
                    // "0" hides the second image; any other value shows it.
                    if(response.body().getInfo().get("isSublet").toString().equals("0")){
                        iv_yuyuekanfang_zhuantu.setVisibility(View.GONE);
                    }else {
                        iv_yuyuekanfang_zhuantu.setVisibility(View.VISIBLE);
                    }
                    tv_yuyuekanfang_title.setText(response.body().getInfo().get("houseTitle").toString());
                    // Area, "m2", a bar, then level; e.g. area 45 and level 3 give "45m2|3".
                    tv_yuyuekanfang_mianji.setText(response.body().getInfo().get("houseArea").toString()+"m2"
                            +"|"+response.body().getInfo().get("houseLevel").toString());
                    tv_yuyuekanfang_jiage.setText("￥"+response.body().getInfo().get("houseRent")+"/月");
                    List<String> shuxinglist=null;
                    int n=0;
                    shuxinglist=(List<String>)response.body().getInfo().get("houseTags");
                    // n is the smaller of the tag count and 3; e.g. five tags show the first
                    // three, one tag fills slot 0.
                    if(shuxinglist.size()>3){
                        n=3;
                    }else {
                        n=shuxinglist.size();
                    }
                    for (int y=0;y<n;y++){
                        tv_yuyuekanfang_shuxing[y].setText(shuxinglist.get(y));
                    }
                    // Slots with no tag are hidden rather than left with their layout text; with
                    // one tag, slots 1 and 2 go.
                    for (int y=n;y<3;y++){
                        tv_yuyuekanfang_shuxing[y].setVisibility(View.GONE);
                    }
                    // The address view takes its text from the pruductDescription key.
                    tv_yuyuekanfang_dizhi.setText(response.body().getInfo().get("pruductDescription").toString());
                    // Kept for houseOrder, which sends it as keeperId.
                    keeperId=response.body().getInfo().get("keeperId").toString();
                }
            }
            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                // Failure is only logged; the screen keeps its layout defaults and keeperId stays
                // null.
                t.printStackTrace();
            }
        };
        // The HttpMethods singleton sends the request and calls back on the callback above.
        HttpMethods.getInstance().appointmentInterface(callback,jsonParams);
    }
    //预约看房
    private void houseOrder(){
        //判断网络是否可用
        if (!NetworkUtil.isConnected(YuYuekanfangActivity.this)){
            // Stops before any request is built when there is no connection.
            ToastUtil.shortToast("网络不可用");
            return;
        }
        // The check relies on the view still holding this exact text until a date is picked; any
        // other text passes.
        if(tv_yuyuekanfang_riqixuanze.getText().toString().equals("请选择日期")) {
            ToastUtil.shortToast("请选择预约日期");
            return;
        }
        if(tv_yuyuekanfang_timexuanze.getText().toString().equals("请选择时间")){
            ToastUtil.shortToast("请选择预约时间");
            return;
        }
        Map<String,Object> jsonParams=new HashMap<>();
        jsonParams.put("userId",userid);
        jsonParams.put("houseId",fangyuanid);
        jsonParams.put("orderDate",tv_yuyuekanfang_riqixuanze.getText().toString());
        jsonParams.put("orderTime",tv_yuyuekanfang_timexuanze.getText().toString());
        // Null here when the detail reply has not succeeded.
        jsonParams.put("keeperId",keeperId);
        Callback<Data<Map<String, Object>>> callback=new Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
               // Status 1 opens the success screen; otherwise the server's message is shown.
               if(response.body().getStatus()==1){
                  // Reuses the launching intent, so its extras, fangyuanid among them, go along
                  // with orderNo.
                  intent.setClass(YuYuekanfangActivity.this,YuyuechenggongActivity.class);
                   intent.putExtra("orderNo",response.body().getInfo().get("orderNo").toString());
                   startActivity(intent);
               }else {
                   ToastUtil.shortToast(response.body().getMsg());
               }
            }
            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                // Only logged; the user sees no message.
                t.printStackTrace();
            }
        };
        HttpMethods.getInstance().houseOrder(callback,jsonParams);
    }
}
