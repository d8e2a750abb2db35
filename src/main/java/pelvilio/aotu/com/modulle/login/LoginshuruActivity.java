/*
 * Shows the phone-and-password login screen, checks the input on the device and posts phone,
 * password and a device identifier through HttpMethods. On a status of 1, the returned userId and
 * is_audit values are written to the "PelvilioUser" preferences together with the typed
 * credentials, and is_audit picks the next screen. onResume reads the same stored status, so a
 * returning user is forwarded again without logging in. The register, forgot-password and two
 * WebActivity links only start other activities. The WeChat icon sends an authorization request
 * through the app-wide mWxApi object.
 */
package pelvilio.aotu.com.modulle.login;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.MainActivity;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.utils.NetworkUtil;
import pelvilio.aotu.com.utils.ToastUtil;

/**
 * This activity is the click listener for every tappable view bound in initView, so onClick tells
 * the taps apart by view id.
 */
public class LoginshuruActivity extends AppCompatActivity implements View.OnClickListener {

    Button bt_loginshuru;
    ImageView iv_loginshuru_weixin;
    TextView tv_loginshuru_register;
    TextView tv_loginshuru_wjmm;
    EditText et_loginshuru_username;
    EditText et_loginshuru_password;
    TextView tv_loginshuru_kefu;
    TextView tv_yonghushiyong;
    TextView tv_yinsishuoming;

    /**
     * The application instance whose activity list this screen joins; ShenhezhongActivity calls
     * removeALLActivity_ on the same object.
     */
    private PelvilioApp application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginshuru);
        if (application == null) {
            application = (PelvilioApp) getApplication();
        }
        // Adding this activity to the application's list lets a later removeALLActivity_ call
        // close it along with the others.
        application.addActivity_(this);
        initView();
    }

    private void initView() {
        iv_loginshuru_weixin = findViewById(R.id.iv_loginshuru_weixin);
        iv_loginshuru_weixin.setOnClickListener(this);
        bt_loginshuru = findViewById(R.id.bt_loginshuru);
        tv_loginshuru_register = findViewById(R.id.tv_loginshuru_register);
        tv_loginshuru_wjmm = findViewById(R.id.tv_loginshuru_wjmm);
        tv_loginshuru_wjmm.setOnClickListener(this);
        bt_loginshuru.setOnClickListener(this);
        tv_loginshuru_register.setOnClickListener(this);
        et_loginshuru_username = findViewById(R.id.et_loginshuru_username);
        et_loginshuru_password = findViewById(R.id.et_loginshuru_password);
        tv_loginshuru_kefu = findViewById(R.id.tv_loginshuru_kefu);
        // The support number comes from the shared "PelvilioUser" preferences under "tel". When
        // nothing is stored, the label ends with an empty number.
        SharedPreferences preferences= getSharedPreferences("PelvilioUser", MODE_PRIVATE);
        tv_loginshuru_kefu.setText("如有疑问请联系客服："+preferences.getString("tel",""));
        tv_yonghushiyong = findViewById(R.id.tv_yonghushiyong);
        tv_yonghushiyong.setOnClickListener(this);
        tv_yinsishuoming = findViewById(R.id.tv_yinsishuoming);
        tv_yinsishuoming.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click, and only the branches that navigate fill it in. The login
        // and WeChat branches leave it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bt_loginshuru:
                userLogin();
                break;
            case R.id.tv_loginshuru_register:
                intent.setClass(LoginshuruActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_loginshuru_wjmm:
                intent.setClass(LoginshuruActivity.this, ForgetActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_loginshuru_weixin:
                weixin();
                break;

            // Both legal links open WebActivity and differ only in the "state" extra: "1" here and
            // "2" in the next case.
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

    @Override
    protected void onResume() {
        super.onResume();
        // The task data gathered from here through numActivity is only written to the log line at
        // the end; it plays no part in navigation.
        Intent intent = new Intent();
        ActivityManager mactivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = mactivityManager.getRunningTasks(1).get(0);
        String pkgtopname = runningTaskInfo.topActivity.getPackageName();
        String ativityName = runningTaskInfo.topActivity.getClassName();
        String baseAtivityName = runningTaskInfo.baseActivity.getClassName();
        int numActivity = runningTaskInfo.numActivities;
        SharedPreferences preferences = getSharedPreferences("PelvilioUser", MODE_PRIVATE);

        // The stored audit status picks the screen. The default "9" matches no branch, so a user
        // who has never logged in stays here. "0" opens GongsirenzhenActivity, "1"
        // ShenhezhongActivity, "2" ShenhezhongfailActivity and "3" MainActivity, which is the same
        // mapping the login response uses. Because this runs on every resume, coming back to this
        // screen with a stored status forwards again at once.
        if (preferences.getString("renzheng", "9").equals("0")) {

            intent.setClass(LoginshuruActivity.this, GongsirenzhenActivity.class);
            startActivity(intent);
        } else if (preferences.getString("renzheng", "9").equals("1")) {
            intent.setClass(LoginshuruActivity.this, ShenhezhongActivity.class);
            startActivity(intent);

        } else if (preferences.getString("renzheng", "9").equals("2")) {
            intent.setClass(LoginshuruActivity.this, ShenhezhongfailActivity.class);
            startActivity(intent);
        } else if (preferences.getString("renzheng", "9").equals("3")) {
            intent.setClass(LoginshuruActivity.this, MainActivity.class);
            startActivity(intent);

        }
        Log.i("zhangcongcong", "=login==shuliang+" + pkgtopname + "topclassName" + ativityName + "baseclassname" + baseAtivityName + "acitivitynum" + numActivity + "==onResume=====");
    }

    // 微信登录
    private void weixin() {
        // Builds a WeChat OAuth request for the user-info scope; the state string comes back with
        // the result so it can be matched. Nothing in this class receives that result.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        PelvilioApp.mWxApi.sendReq(req);
    }

    // 登录
    private void userLogin() {
        // The checks run in order and stop at the first failure with a toast, so each tap shows at
        // most one message.
        if (!NetworkUtil.isConnected(this)) {
            ToastUtil.shortToast("网络不可用");
            return;
        }
        if (et_loginshuru_username.getText().toString().length() == 0) {
            ToastUtil.shortToast("手机号不能为空");
            return;
        }
        // The phone check tests only the length: "13800000000" (11 characters) passes and
        // "1380000000" (10) is rejected. No digit or prefix check happens here.
        if (et_loginshuru_username.getText().toString().length() != 11) {
            ToastUtil.shortToast("手机号格式不正确");
            return;
        }
        if (et_loginshuru_password.getText().toString().length() < 1) {
            ToastUtil.shortToast("密码不能为空");
            return;
        }
        if (et_loginshuru_password.getText().toString().length() < 8) {
            ToastUtil.shortToast("密码不能少于8位");
            return;
        }
        // The pattern is case-insensitive, allows only letters and digits, and its lookahead
        // rejects strings made only of letters or only of digits. "abcd1234" passes, while
        // "abcdefgh", "12345678" and "abcd-123" fail.
        if (!et_loginshuru_password.getText().toString().matches("(?i)^(?!([a-z]*|\\d*)$)[a-z\\d]+$")) {
            ToastUtil.shortToast("密码必须由字母和数字组成");
            return;
        }

        // The request body holds the keys phone, password and equipmentID. equipmentID is whatever
        // getIMEI returns, which may be an empty string.
        final Map<String, Object> map = new HashMap<>();
        map.put("phone", et_loginshuru_username.getText().toString());
        map.put("password", et_loginshuru_password.getText().toString());
        map.put("equipmentID", getIMEI(this));
        HttpMethods.getInstance().login(new Callback<Data>() {
                                            @Override
                                            public void onResponse(Call<Data> call, Response<Data> response) {
                                                // Status 1 means success. info is read as a Map, and
                                                // its userId and is_audit entries are converted with
                                                // toString before they are stored.
                                                if (response.body().getStatus()==1) {
                                                  Intent intent = new Intent();
                                                  Map datas=(Map) response.body().getInfo();
                                                    // This stores userid and renzheng from the response,
                                                    // the typed username and password, and the device id
                                                    // read again. apply writes to disk in the
                                                    // background, but the in-memory preferences already
                                                    // hold the new values, so the onResume check sees
                                                    // them when the user comes back here.
                                                    SharedPreferences.Editor editor = getSharedPreferences("PelvilioUser", MODE_PRIVATE).edit();
                                                    editor.putString("userid", datas.get("userId").toString());
                                                    editor.putString("renzheng", datas.get("is_audit").toString());
                                                    editor.putString("username", et_loginshuru_username.getText().toString());
                                                    editor.putString("password", et_loginshuru_password.getText().toString());
                                                    editor.putString("equipmentID", getIMEI(LoginshuruActivity.this));
                                                    editor.apply();
                                                    // This uses the same status-to-screen mapping as
                                                    // onResume. Any other is_audit value still stores
                                                    // the data but stays on this screen.
                                                    if (datas.get("is_audit").toString().equals("0")) {
                                                        intent.setClass(LoginshuruActivity.this, GongsirenzhenActivity.class);
                                                        startActivity(intent);
                                                    } else if (datas.get("is_audit").toString().equals("1")) {
                                                        intent.setClass(LoginshuruActivity.this, ShenhezhongActivity.class);
                                                        startActivity(intent);
                                                    } else if (datas.get("is_audit").toString().equals("2")) {
                                                        intent.setClass(LoginshuruActivity.this, ShenhezhongfailActivity.class);
                                                        startActivity(intent);
                                                    } else if (datas.get("is_audit").toString().equals("3")) {
                                                        intent.setClass(LoginshuruActivity.this, MainActivity.class);
                                                        startActivity(intent);
                                                    }
                                                } else {
                                                    // For any other status, the server's message text is
                                                    // shown as a toast.
                                                    ToastUtil.shortToast(response.body().getMsg());
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<Data> call, Throwable t) {
                                                // A transport failure is only printed to the stack
                                                // trace. The user gets no toast here, unlike in
                                                // RegisterActivity's failure handler.
                                                t.printStackTrace();
                                            }
                                        }, map
        );
    }

    /**
     * Returns the telephony device id, falling back to ANDROID_ID when that id is null. It returns
     * "" when READ_PHONE_STATE is not granted or when both sources give nothing. If an exception
     * is thrown, it is printed and the method returns whatever deviceId held at that point.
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
}
