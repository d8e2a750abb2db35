/*
 * Registers a new account from a phone number, password and SMS code. Tapping the code label
 * checks the phone and calls sendCode, which stores the code returned by the server in yzm and
 * starts a one-second countdown on the label. appRequest later compares the typed code with yzm
 * before posting the registration. A successful registration stores the new userId in the
 * "PelvilioUser" preferences and opens GongsirenzhenActivity with the id as an extra. The
 * countdown state is static, so every instance of this screen shares it.
 */
package pelvilio.aotu.com.modulle.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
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

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private PelvilioApp application;
    Button bt_register;
    EditText et_register_password;
    EditText et_register_username;
    EditText et_register_yzm;
    /**
     * Holds the id from the last successful registration, which is also passed on to
     * GongsirenzhenActivity.
     */
    String uid;
    /**
     * Holds the code from the latest sendCode response. appRequest checks the typed code against
     * it, so registration needs a code received by this activity instance.
     */
    String yzm = "";
    private Toolbar toolbar;
    private TextView tvTitle;
    TextView tv_register_yzm;
    TextView tv_yonghushiyong;
    TextView tv_yinsishuoming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, true, false);
        setContentView(R.layout.activity_register);
        if (application == null) {
            application = (PelvilioApp) getApplication();
        }
        // Adding this activity to the application's list lets removeALLActivity_ close it with the
        // rest.
        application.addActivity_(this);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back key. Returning true for every item marks all
        // menu selections as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        // The title is cleared both on the custom tvTitle view and on the support action bar, so
        // only the up arrow shows.
        tvTitle.setText("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        tv_register_yzm = findViewById(R.id.tv_register_yzm);
        tv_register_yzm.setOnClickListener(this);
        et_register_username = findViewById(R.id.et_register_username);
        bt_register = findViewById(R.id.bt_register);
        bt_register.setOnClickListener(this);
        et_register_password = findViewById(R.id.et_register_password);
        et_register_yzm = findViewById(R.id.et_register_yzm);
        tv_yonghushiyong = findViewById(R.id.tv_yonghushiyong);
        tv_yonghushiyong.setOnClickListener(this);
        tv_yinsishuoming = findViewById(R.id.tv_yinsishuoming);
        tv_yinsishuoming.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bt_register:
                appRequest();
                break;
            case R.id.tv_register_yzm:
                // notClick stays true while a countdown runs, so taps during those seconds are
                // silently ignored. The phone checks are the same as on the login screen and are
                // repeated in appRequest.
                if (!notClick) {
                    if (!NetworkUtil.isConnected(this)) {
                        ToastUtil.shortToast("网络不可用");
                        return;
                    }
                    if (et_register_username.getText().toString().length() == 0) {
                        ToastUtil.shortToast("手机号不能为空");
                        return;
                    }
                    if (et_register_username.getText().toString().length() != 11) {
                        ToastUtil.shortToast("手机号格式不正确");
                        return;
                    }
                    sendCode();
                }

                break;
            // Both legal links open WebActivity and differ only in the "state" extra, "1" or "2".
            case R.id.tv_yonghushiyong:
                intent.setClass(this, WebActivity.class);
                intent.putExtra("state", "1");
                startActivity(intent);
                break;
            case R.id.tv_yinsishuoming:
                intent.setClass(this, WebActivity.class);
                intent.putExtra("state", "2");
                startActivity(intent);
                break;
        }
    }

    // 注册
    private void appRequest() {
        if (!NetworkUtil.isConnected(this)) {
            ToastUtil.shortToast("网络不可用");
            return;
        }
        // The code is checked first, so a wrong code is reported even when the phone or password
        // is also invalid. The comparison is an exact, case-sensitive match against yzm.
        if (!yzm.equals(et_register_yzm.getText().toString())) {
            ToastUtil.shortToast("验证码不正确");
            return;
        }
        if (et_register_username.getText().toString().length() == 0) {
            ToastUtil.shortToast("手机号不能为空");
            return;
        }
        if (et_register_username.getText().toString().length() != 11) {
            ToastUtil.shortToast("手机号格式不正确");
            return;
        }
        if (et_register_password.getText().toString().length() < 1) {
            ToastUtil.shortToast("密码不能为空");
            return;
        }
        if (et_register_password.getText().toString().length() < 8) {
            ToastUtil.shortToast("密码不能少于8位");
            return;
        }
        // This is the same pattern as the login screen: only letters and digits, with at least one
        // of each. "pass1234" passes and "password" fails.
        if (!et_register_password.getText().toString().matches("(?i)^(?!([a-z]*|\\d*)$)[a-z\\d]+$")) {
            ToastUtil.shortToast("密码必须由字母和数字组成");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", et_register_username.getText().toString());
        map.put("password", et_register_password.getText().toString());
        // The typed code is sent to the server as well, together with the device id from getIMEI.
        map.put("code", et_register_yzm.getText().toString());
        map.put("equipmentID", getIMEI(this));
        HttpMethods.getInstance().appRequest(new Callback<Data>() {
                                                 @Override
                                                 public void onResponse(Call<Data> call, Response<Data> response) {
                                                     // On success only userid is stored. Unlike login, no
                                                     // renzheng status, credentials or device id are
                                                     // saved here.
                                                     if (response.body().getStatus()==1) {
                                                         Map datas=(Map) response.body().getInfo();
                                                         SharedPreferences.Editor editor = getSharedPreferences("PelvilioUser", MODE_PRIVATE).edit();
                                                         editor.putString("userid", datas.get("userId").toString());

                                                         editor.apply();
                                                         uid = datas.get("userId").toString();
                                                         Intent intent = new Intent();
                                                         // The id goes both to preferences and to this Intent
                                                         // extra, so GongsirenzhenActivity can read it from
                                                         // either place.
                                                         intent.putExtra("userid", uid);
                                                         intent.setClass(RegisterActivity.this, GongsirenzhenActivity.class);
                                                         startActivity(intent);

                                                     } else {
                                                         ToastUtil.shortToast(response.body().getMsg());
                                                     }
                                                 }

                                                 @Override
                                                 public void onFailure(Call<Data> call, Throwable t) {
                                                     // Unlike the login screen, this screen shows a
                                                     // transport failure to the user as well as printing
                                                     // it.
                                                     ToastUtil.shortToast("网络连接失败");
                                                     t.printStackTrace();
                                                 }
                                             },
                map
        );
    }

    /**
     * Works the same way as the login screen's getIMEI: it returns the device id, falls back to
     * ANDROID_ID when that is null, and returns "" when the permission is missing or nothing is
     * found.
     */
    public String getIMEI(Context context) {
        String deviceId = "";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            deviceId = mTelephonyMgr.getDeviceId();
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(
                        getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            if (deviceId == null || deviceId.isEmpty()) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    // 发送验证码
    private void sendCode() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", et_register_username.getText().toString());
        // The request body is the phone number plus a fixed type value of 1.
        map.put("type", 1);
        HttpMethods.getInstance().sendCode(new Callback<Data>() {
                                               @Override
                                               public void onResponse(Call<Data> call, Response<Data> response) {
                                                   Log.i("zhangcongcong",response.body().getStatus()+"==");
                                                   // A successful response stores the returned code in
                                                   // yzm and starts the countdown. With any other
                                                   // status the countdown never starts, so the label
                                                   // stays tappable.
                                                   if (response.body().getStatus()==1) {
                                                       Map datas=(Map) response.body().getInfo();
                                                       yzm=datas.get("code").toString();
                                                       changeVcodeButton();
                                                   } else {
                                                       ToastUtil.shortToast(response.body().getMsg());
                                                   }
                                               }

                                               @Override
                                               public void onFailure(Call<Data> call, Throwable t) {
                                                   ToastUtil.shortToast("网络连接失败");
                                                   t.printStackTrace();
                                               }
                                           },
                map
        );
    }

    /**
     * Because this is static, the flag is shared by all instances and lasts as long as the process
     * does. A RegisterActivity created during a countdown therefore ignores taps on its code label
     * until the running task resets the flag.
     */
    private static boolean notClick = false;
    /**
     * Seconds left: the count drops by one per tick and is reset to 60 once it goes below zero.
     */
    private static int time = 60;
    private Timer timer;
    private TimerTask task;

    /**
     * The timer fires immediately and then every 1000 ms, and each tick posts its work through
     * runOnUiThread so the label is changed only on the main thread. The first tick sets time to
     * 59 and shows "59秒". The tick that reaches 0 shows "0秒". The next tick takes time to -1,
     * restores the label text and colour, resets time to 60 and notClick to false, and stops the
     * task: 61 ticks, about 60 seconds.
     */
    private void changeVcodeButton() {
        notClick = true;
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                runOnUiThread(() -> {
                    time--;
                    if (tv_register_yzm != null && time >= 0) {
                        tv_register_yzm.setText(time + "秒");
                    } else if (tv_register_yzm != null && time < 0) {
                        tv_register_yzm.setText("获取验证码");
                        tv_register_yzm.setTextColor(ResUtils.getColor(R.color.maincs));
                        tv_register_yzm.setClickable(true);
                        time = 60;
                        notClick = false;

                        // Inside the lambda, cancel resolves to the enclosing TimerTask's cancel,
                        // so no further ticks run.
                        cancel();
                    }
                });
            }
        };
        timer.schedule(task, 0, 1000);
    }
}
