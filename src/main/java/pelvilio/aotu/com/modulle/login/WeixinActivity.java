/*
 * Binds a WeChat account, given by the openId and access extras, to a phone number and password.
 * On creation it fetches the WeChat profile with those extras and keeps the nickname and head
 * image URL for the bind request. The code link requests an SMS code for an 11-character phone
 * number, stores the returned code in yzm and starts a 60-second countdown that blocks more
 * requests. The bind button checks phone, password and code locally, posts them with a device
 * identifier, saves the returned user data to the "PelvilioUser" preferences and opens a screen
 * chosen by is_audit.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.MainActivity;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;
import pelvilio.aotu.com.utils.NetworkUtil;
import pelvilio.aotu.com.utils.ResUtils;
import pelvilio.aotu.com.utils.ToastUtil;

public class WeixinActivity extends AppCompatActivity implements View.OnClickListener {

    EditText et_weixin_username, et_weixin_yzm, et_weixin_password;
    TextView tv_weixin_yzm, tv_weixin_tile;
    Button bt_weixin;
    /**
     * nickname and userPhoto start empty, so the bind request still sends strings if the profile
     * lookup fails or has not returned yet.
     */
    String openId, access, nickname = "", userPhoto = "";
    private Toolbar toolbar;
    private TextView tvTitle;
    private PelvilioApp application;
    /**
     * Holds the code returned by sendCode; while it is empty, wxBindUser skips the code
     * comparison.
     */
    String yzm = "";
    //倒数计时获取验证码
    private static boolean notClick;
    private TimerTask task;
    private Timer timer;
    /**
     * Static like notClick, so one countdown value is shared by every instance of this activity;
     * changeVcodeButton lowers it once per second and resets it to 60 after it drops below zero.
     */
    private static int time = 60;//初始时间60秒
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, true, false);
        setContentView(R.layout.activity_weixin);
        if (application == null) {
            application = (PelvilioApp) getApplication();
        }
        application.addActivity_(this);
        initView();
    }

    /**
     * 菜单、返回键响应
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is acted on, but true is returned for every item.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return true;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        tv_weixin_tile = (TextView) findViewById(R.id.tv_weixin_tile);
        et_weixin_username = (EditText) findViewById(R.id.et_weixin_username);
        et_weixin_yzm = (EditText) findViewById(R.id.et_weixin_yzm);
        tv_weixin_yzm = (TextView) findViewById(R.id.tv_weixin_yzm);
        tv_weixin_yzm.setOnClickListener(this);
        bt_weixin = (Button) findViewById(R.id.bt_weixin);
        bt_weixin.setOnClickListener(this);
        et_weixin_password = (EditText) findViewById(R.id.et_weixin_password);
        Intent intent = getIntent();
        openId = intent.getStringExtra("openId");
        access = intent.getStringExtra("access");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("");
        // The toolbar must be installed before getSupportActionBar is used, so the up arrow and
        // empty title apply to it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Runs only after the views are bound, because its callback writes into tv_weixin_tile.
        chakan(openId, access);
    }

    /**
     * 获取微信用户信息
     *
     * @param openid 微信openId
     * @param accessToken 微信accessToken
     */
    private void chakan(String openid, String accessToken) {
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("access_token", accessToken);
        para.put("openid", openid);

        HttpMethods.getInstance().weixinchaxun(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            //返回数据为String类型
                try {
                    // The body is a raw JSON string; a missing headimgurl or nickname throws
                    // JSONException, which is only printed, so fields not yet assigned keep their
                    // earlier values.
                    JSONObject msg = new JSONObject(response.body());
                    userPhoto = msg.getString("headimgurl");
                    nickname = msg.getString("nickname");
                    tv_weixin_tile.setText("你的微信账号“" + msg.getString("nickname") + "”通过验证 ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ToastUtil.shortToast("网络连接失败");
                t.printStackTrace();
            }
        }, para);

    }

    /**
     * 频繁点击事件控制
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_weixin:
                wxBindUser();
                break;
            case R.id.tv_weixin_yzm:
                //判断是否获取过验证码，获取验证码后60s内频繁点击的状态判断
                if(!notClick){
                    if (!NetworkUtil.isConnected(this)) {
                        ToastUtil.shortToast("网络不可用");
                        break;
                    }
                    if (et_weixin_username.getText().toString().length() == 0) {
                        ToastUtil.shortToast("手机号不能为空");
                        break;
                    }
                    // Only the length is checked here, not whether the characters are digits.
                    if (et_weixin_username.getText().toString().length() != 11) {
                        ToastUtil.shortToast("手机号格式不正确");
                        break;
                    }
                    sendCode();
                }
                break;
        }

    }

    /**
     * 获取验证码
     */
    private void sendCode(){
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("phone",et_weixin_username.getText().toString());
        para.put("type",2);
        HttpMethods.getInstance().sendCode(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                Log.i("lihua", response.body().getStatus() + "==");
                // Status 1 means info is a map holding the code; any other status shows the
                // server's msg, and the countdown then never starts.
                if (response.body().getStatus() == 1) {
                    Map<String, String> reg = (Map<String, String>) response.body().getInfo();
                    // Keeping the code here lets wxBindUser compare it before sending the bind
                    // request.
                    yzm = reg.get("code").toString();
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
        }, para);
    }
    /**
     * 获取验证码60s防止频繁点击
     */
    private void changeVcodeButton() {
        // Set before scheduling so taps are blocked from the first tick.
        notClick = true;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts this block; all reads and writes of time and of the
                // view happen on the UI thread.
                runOnUiThread(() -> {
                    // With delay 0 and period 1000 ms, the first tick shows 59秒 at once and tick
                    // 60 shows 0秒; tick 61, at about 60 s, takes time to -1 and restores the link
                    // text, color and clickability, resets time to 60 and clears notClick.
                    time--;
                    if (tv_weixin_yzm != null && time >= 0) {
                        tv_weixin_yzm.setText(time + "秒");
                    } else if (tv_weixin_yzm != null && time < 0) {
                        tv_weixin_yzm.setText("获取验证码");
                        tv_weixin_yzm.setTextColor(ResUtils.getColor(R.color.maincs));
                        tv_weixin_yzm.setClickable(true);
                        time = 60;
                        notClick = false;
                        // This cancel is the enclosing TimerTask's, so it stops further runs of
                        // this task.
                        cancel();
                    }
                });
            }
        };
        timer.schedule(task, 0, 1000);
    }
    /**
     * 绑定用户
     */
    private void wxBindUser() {
        // Checks run in order and stop at the first failure, so only one toast is shown.
        if (!NetworkUtil.isConnected(this)) {
            ToastUtil.shortToast("网络不可用");
            return;
        }
        if (et_weixin_username.getText().toString().length() == 0) {
            ToastUtil.shortToast("手机号不能为空");
            return;
        }
        if (et_weixin_username.getText().toString().length() != 11) {
            ToastUtil.shortToast("手机号格式不正确");
            return;
        }
        if (et_weixin_password.getText().toString().length() < 1) {
            ToastUtil.shortToast("密码不能为空");
            return;
        }
        // Only lengths 1 to 7 reach here, since empty input was caught above.
        if (et_weixin_password.getText().toString().length() < 8) {
            ToastUtil.shortToast("密码不能少于8位");
            return;
        }
        // Case-insensitive; the lookahead rejects input made only of letters or only of digits,
        // and the body allows only ASCII letters and digits: "abcd1234" passes, "abcdefgh" and
        // "12345678" fail, and "abcd123!" fails on the symbol.
        String patternString = "(?i)^(?!([a-z]*|\\d*)$)[a-z\\d]+$"; // 正则表达式
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(et_weixin_password.getText().toString());
        if (!matcher.matches()) {
            ToastUtil.shortToast("密码必须由字母和数字组成");
            return;
        }
        // The comparison applies only once yzm holds a code from sendCode; with yzm "1234", an
        // input of "1235" stops here.
        if ((!yzm.equals(et_weixin_yzm.getText().toString())) && !yzm.equals("")) {
            ToastUtil.shortToast("验证码不正确");
            return;
        }

        Map<String, Object> para = new HashMap<String, Object>();
        para.put("wxopenid", openId);
        // getIMEI returns an empty string when the phone-state permission is not granted.
        para.put("equipmentID", getIMEI(this));
        para.put("phone", et_weixin_username.getText().toString());
        para.put("password", et_weixin_password.getText().toString());
        para.put("code", et_weixin_yzm.getText().toString());
        para.put("nickname", nickname);
        para.put("userPhoto", userPhoto);
        HttpMethods.getInstance().wxBindUser(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                // On status 1 the info map must hold userId and is_audit, since toString is called
                // on both.
                if (response.body().getStatus() == 1) {
                    Intent intent = new Intent();
                    Map<String, Object> body = (Map<String, Object>) response.body().getInfo();
                    //保存账号密码
                    SharedPreferences settings = getSharedPreferences("PelvilioUser", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("userid", body.get("userId").toString());
                    editor.putString("renzheng", body.get("is_audit").toString());
                    editor.putString("username", et_weixin_username.getText().toString());
                    editor.putString("password", et_weixin_password.getText().toString());
                    //保存移动设备唯一标识码
                    editor.putString("equipmentID", getIMEI(WeixinActivity.this));
                    // apply writes in the background, so the next screen starts without waiting
                    // for the write.
                    editor.apply();

                    // Routes by the is_audit string: "0" opens GongsirenzhenActivity, "1"
                    // ShenhezhongActivity, "2" ShenhezhongfailActivity and "3" MainActivity; any
                    // other value saves the data but opens nothing.
                    if (body.get("is_audit").toString().equals("0")) {
                        //0：未认证  1：认证中  2：认证失败  3：认证成功
                        intent.setClass(WeixinActivity.this, GongsirenzhenActivity.class);
                        startActivity(intent);
                    } else if (body.get("is_audit").toString().equals("1")) {
                        intent.setClass(WeixinActivity.this, ShenhezhongActivity.class);
                        startActivity(intent);
                    } else if (body.get("is_audit").toString().equals("2")) {
                        intent.setClass(WeixinActivity.this, ShenhezhongfailActivity.class);
                        startActivity(intent);
                    } else if (body.get("is_audit").toString().equals("3")) {
                        intent.setClass(WeixinActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.shortToast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                ToastUtil.shortToast("网络连接失败");
                t.printStackTrace();
            }
        }, para);
    }
    //获取移动设备唯一标识码
    public String getIMEI(Context context) {
        //获取手机标识符,须添加下面权限
        //android.permission.READ_PHONE_STATE
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Without READ_PHONE_STATE it returns the initial empty string before asking for the
            // device ID.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return imei;
            }
            imei=tm.getDeviceId();
            // When getDeviceId gives null, the ANDROID_ID setting is used instead.
            if (imei==null){
                imei = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            // Both a null and an empty identifier come back as an empty string.
            if (imei == null || imei.isEmpty()){
                return "";
            }

        }catch (Exception e){
            // Any exception is printed, and imei is returned as it stood when the exception was
            // thrown.
            e.printStackTrace();
        }
        return imei;

    }

}
