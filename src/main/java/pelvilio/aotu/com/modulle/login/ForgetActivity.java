/*
 * Resets a forgotten password using a phone number and an SMS code. Tapping the code label checks
 * the network and an 11-character number, then asks HttpMethods.sendCode for a code. It stores the
 * returned code in yzm and starts a one-second countdown that blocks new requests until it ends.
 * The submit button checks the typed code against yzm and the password rules, then calls
 * HttpMethods.forgetpassword. On success it saves the phone, new password and device id in shared
 * preferences and starts LoginshuruActivity.
 */
package pelvilio.aotu.com.modulle.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;
import pelvilio.aotu.com.utils.NetworkUtil;
import pelvilio.aotu.com.utils.ResUtils;
import pelvilio.aotu.com.utils.ToastUtil;

public class ForgetActivity extends AppCompatActivity implements View.OnClickListener {

    //忘记密码
    private Toolbar toolbar;
    private TextView tvTitle;
    private PelvilioApp application;

    EditText et_forget_username;
    EditText et_forget_yzm;
    TextView tv_forget_yzm;
    /**
     * Code from the last successful sendCode reply; it is null before then, and equals(null) is
     * false, so no input passes the check until a code arrives.
     */
    String yzm;
    EditText et_forget_password;
    Button bt_forget;
    //倒计时
    private static boolean notClick = false;
    private static int time = 60;
    private TimerTask task;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this,true,false);
        if (application == null) {
            application = (PelvilioApp) getApplication();
        }
        application.addActivity_(this);
        setContentView(R.layout.activity_forget);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //返回按钮
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back key; returning true marks every menu item
            // as handled.
            ForgetActivity.this.onBackPressed();
        }
        return true;
    }

    private void initView(){
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        tvTitle=findViewById(R.id.tvTitle);
        tvTitle.setText("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        et_forget_username=findViewById(R.id.et_forget_username);
        et_forget_yzm=findViewById(R.id.et_forget_yzm);
        et_forget_password=findViewById(R.id.et_forget_password);
        tv_forget_yzm=findViewById(R.id.tv_forget_yzm);
        tv_forget_yzm.setOnClickListener(this);
        bt_forget=findViewById(R.id.bt_forget);
        bt_forget.setOnClickListener(this);

        tv_forget_yzm.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_forget:
                forgetpassword();
                break;
            case R.id.tv_forget_yzm:
                //忘记密码获取验证码
                if (notClick) {
                    return;
                }
                if (!NetworkUtil.isConnected(ForgetActivity.this)) {
                    ToastUtil.shortToast("网络不可用");
                    return;
                }
                if (et_forget_username.getText().toString().length()==0){
                    ToastUtil.shortToast("手机号不能为空");
                    return;
                }
                // Length is the only format check here: any 11 characters pass.
                if (et_forget_username.getText().toString().length()!=11){
                    ToastUtil.shortToast("手机号格式不正确");
                    return;
                }
                sendCode();
                break;
        }
    }

    private void forgetpassword() {
        if (!NetworkUtil.isConnected(ForgetActivity.this)) {
            ToastUtil.shortToast("网络不可用");
            return;
        }
        // The typed code is compared on the device first, and is still sent to the server as code
        // below.
        if (!et_forget_yzm.getText().toString().equals(yzm)){
            ToastUtil.shortToast("验证码不正确");
            return;
        }
        if (et_forget_username.getText().toString().length()==0){
            ToastUtil.shortToast("手机号不能为空");
            return;
        }
        if (et_forget_username.getText().toString().length()!=11){
            ToastUtil.shortToast("手机号格式不正确");
            return;
        }
        if (et_forget_password.getText().toString().length()<1){
            ToastUtil.shortToast("密码不能为空");
            return;
        }
        if (et_forget_password.getText().toString().length()<8){
            ToastUtil.shortToast("密码不能少于8位");
            return;
        }
        // Case-insensitive; the lookahead rejects strings of only letters or only digits, and the
        // main part allows nothing but letters and digits. For example abcd1234 passes, abcdefgh
        // and 12345678 fail, and abc_1234 fails on the underscore.
        String creg="(?i)^(?!([a-z]*|\\d*)$)[a-z\\d]+$";
        if (!et_forget_password.getText().toString().matches(creg)){
            ToastUtil.shortToast("密码必须由字母和数字组成");
            return;
        }
        Map<String,Object>map=new HashMap<>();
        map.put("phone",et_forget_username.getText().toString());
        map.put("newpassword",et_forget_password.getText().toString());
        map.put("code",et_forget_yzm.getText().toString());
        HttpMethods.getInstance().forgetpassword(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data>call, Response<Data> response) {
                // bodyOrFailure in HttpMethods sends bodiless replies to onFailure, so body() is
                // non-null here; status 1 means success, and any other value shows the server's
                // msg.
                if(response.body().getStatus()==1) {
                    ToastUtil.shortToast("修改成功");
                    SharedPreferences pref = getSharedPreferences("PelvilioUser", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    //添加数据
                    editor.putString("username", et_forget_username.getText().toString());
                    editor.putString("password", et_forget_password.getText().toString());
                    // getIMEI never returns null, so this key is always written, possibly as an
                    // empty string.
                    editor.putString("equipmentID", getIMEI(ForgetActivity.this));
                    //提交数据
                    editor.apply();
                    Intent intent =new Intent();
                    intent.setClass(ForgetActivity.this,LoginshuruActivity.class);
                    startActivity(intent);
                }else{
                    ToastUtil.shortToast(response.body().getMsg());
                }
            }
            @Override
            public void onFailure(Call<Data>call, Throwable t) {
                ToastUtil.shortToast("网络连接失败");
                t.printStackTrace();
            }

        }, map);
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is not granted, when the device id is null or
     * empty, or when the lookup throws, since imeicode still holds "" in that case.
     */
    public static String getIMEI(Context context) {
        String imeicode = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return imeicode;
            }
            imeicode = telephonyManager.getDeviceId();
            if (imeicode == null || imeicode.isEmpty()) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imeicode;
    }

    private void sendCode() {

        Map<String,Object>map=new HashMap<>();
        map.put("phone",et_forget_username.getText().toString());
        map.put("type",2);

        HttpMethods.getInstance().sendCode(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data>call, Response<Data> response) {
                Log.i("ForgetActivity",response.body().getStatus()+"==");
                if(response.body().getStatus()==1) {
                    // The cast is unchecked: the info payload is read as a map, and its code entry
                    // is turned into text.
                    Map<String,Object> map= (Map<String,Object>)(response.body().getInfo());
                    yzm=map.get("code").toString();
                    // The countdown starts only after the server reports success, so a failed
                    // request leaves the label free for another tap.
                    changeVcodeButton();
                }else{
                    ToastUtil.shortToast(response.body().getMsg());

                }
            }

            @Override
            public void onFailure(Call<Data>call, Throwable t) {


                ToastUtil.shortToast("网络连接失败");
                t.printStackTrace();
            }

        }, map);

    }

    private void changeVcodeButton() {
        notClick = true;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Timer ticks arrive on the timer's own thread; each tick moves to the UI thread,
                // where both time and the label are changed.
                runOnUiThread(() -> {
                    time--;
                    if (tv_forget_yzm != null && 0 <= time) {
                        tv_forget_yzm.setText(time + "秒");


                    } else if (tv_forget_yzm != null && time < 0) {
                        tv_forget_yzm.setText("获取验证码");
                        tv_forget_yzm.setTextColor(ResUtils.getColor(R.color.maincs));
                        tv_forget_yzm.setClickable(true);
                        time = 60;
                        notClick = false;
                        // Inside the lambda, cancel refers to the enclosing TimerTask, so this
                        // task runs no further ticks.
                        cancel();
                    }
                });
            }
        };
        // The first tick runs at once, then one every 1000 ms. Trace: time drops from 60 to 59 and
        // 59秒 shows right away; the 60th tick shows 0秒; the 61st makes time -1, which restores the
        // label, resets time to 60 and clears notClick about a minute after the tap.
        timer.schedule(task, 0, 1000);
    }
}
