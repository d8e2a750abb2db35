/*
 * Runs a two-step password change. First the user asks the server to send a code to the phone
 * number read from the "PelvilioUser" preferences and types that code back. If it matches the code
 * returned by sendCode, the second panel opens, where the new password is typed twice, checked
 * locally and sent with forgetpassword. On success the phone and new password are saved to the
 * same preferences and the activity finishes. changeVcodeButton runs a one-second Timer countdown,
 * and its static flag blocks new code requests until the countdown ends.
 */
package pelvilio.aotu.com.modulle.mine.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import pelvilio.aotu.com.utils.ResUtils;
import pelvilio.aotu.com.utils.ToastUtil;

public class XiugaimimaActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView tvTitle;
    private PelvilioApp application;
    private ImageView iv_xiugaimama_top;
    TextView tv_xiugaimima_yanzhengshenfen, tv_xiugaimima_shezhixinmima, tv_xiugaimima_yzm, et_xiugai_shoujiphone;
    EditText et_xiugaimima_xinmima, et_xiugaimima_qrxinmima, et_xiugaimima_yzm;
    ConstraintLayout cl_xiugai_yanzheng, cl_xiugai_xinmima;
    Button bt_xiugaimima_xiayibu, bt_xiugaimima_queding;
    /**
     * phone is loaded from preferences in initView. yanzhengma holds the code from the last
     * successful sendCode and stays empty until one arrives, which keeps the next-step button from
     * advancing.
     */
    String phone = "", yanzhengma = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, true, false);
        setContentView(R.layout.activity_xiugaimima);
        if (application == null) {
            application = (PelvilioApp) getApplication();
        }
        application.addActivity_(this);
        setContentView(R.layout.activity_xiugaimima);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow enabled in initView arrives as android.R.id.home and acts as back;
        // every item reports handled by returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void initView() {
        bt_xiugaimima_queding = findViewById(R.id.bt_xiugaimima_queding);
        et_xiugaimima_xinmima = findViewById(R.id.et_xiugaimima_xinmima);
        et_xiugaimima_qrxinmima = findViewById(R.id.et_xiugaimima_qrxinmima);
        et_xiugaimima_yzm = findViewById(R.id.et_xiugaimima_yzm);
        et_xiugai_shoujiphone = findViewById(R.id.et_xiugai_shoujiphone);
        // Missing values default to an empty string. The requests read the phone from
        // et_xiugai_shoujiphone's text rather than from the phone field, so the displayed text is
        // what gets sent.
        SharedPreferences sp = getSharedPreferences("PelvilioUser", Context.MODE_PRIVATE);
        phone = sp.getString("phone", "");
        et_xiugai_shoujiphone.setText(phone);
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("修改密码");
        // setSupportActionBar must run before getSupportActionBar, which otherwise returns null.
        // The built-in title is blanked so only tvTitle shows the heading.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        iv_xiugaimama_top = findViewById(R.id.iv_xiugaimama_top);
        tv_xiugaimima_yanzhengshenfen = findViewById(R.id.tv_xiugaimima_yanzhengshenfen);
        tv_xiugaimima_yanzhengshenfen.setOnClickListener(this);
        tv_xiugaimima_shezhixinmima = findViewById(R.id.tv_xiugaimima_shezhixinmima);
        tv_xiugaimima_shezhixinmima.setOnClickListener(this);
        cl_xiugai_yanzheng = findViewById(R.id.cl_xiugai_yanzheng);
        cl_xiugai_xinmima = findViewById(R.id.cl_xiugai_xinmima);
        tv_xiugaimima_yzm = findViewById(R.id.tv_xiugaimima_yzm);
        bt_xiugaimima_xiayibu = findViewById(R.id.bt_xiugaimima_xiayibu);
        bt_xiugaimima_xiayibu.setOnClickListener(this);
        tv_xiugaimima_yzm.setOnClickListener(this);
        bt_xiugaimima_queding.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The two ConstraintLayout panels, cl_xiugai_yanzheng and cl_xiugai_xinmima, are swapped
        // by visibility, and the top image and tab colors mark which step is active.
        switch (view.getId()) {
            case R.id.tv_xiugaimima_yanzhengshenfen:
                iv_xiugaimama_top.setBackgroundResource(R.mipmap.gerenxinxi);
                tv_xiugaimima_yanzhengshenfen.setTextColor(Color.parseColor("#FF9F00"));
                tv_xiugaimima_shezhixinmima.setTextColor(Color.parseColor("#666666"));
                cl_xiugai_yanzheng.setVisibility(View.VISIBLE);
                cl_xiugai_xinmima.setVisibility(View.GONE);
                break;
            case R.id.bt_xiugaimima_xiayibu:
                // The typed text must equal the code last stored by sendCode. Before any code
                // arrives yanzhengma is still its initial empty value, so the second panel cannot
                // be opened.
                if (yanzhengma.equals(et_xiugaimima_yzm.getText().toString()) && yanzhengma != "") {
                    iv_xiugaimama_top.setBackgroundResource(R.mipmap.xiugaimima_xinmima);
                    tv_xiugaimima_yanzhengshenfen.setTextColor(Color.parseColor("#666666"));
                    tv_xiugaimima_shezhixinmima.setTextColor(Color.parseColor("#FF9F00"));
                    cl_xiugai_yanzheng.setVisibility(View.GONE);
                    cl_xiugai_xinmima.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.shortToast("验证码不正确");
                }
                break;
            case R.id.tv_xiugaimima_yzm:
                // notClick is true while the countdown runs, so taps on the code label are ignored
                // during that time.
                if (!notClick) {
                    sendCode();
                }
                break;
            case R.id.bt_xiugaimima_queding:
                // Checks run in order: empty, shorter than 8 characters, then the pattern. The
                // pattern accepts only letters and digits and rejects all-letter or all-digit
                // input, so "abcd1234" passes but "abcdefgh" and "12345678" fail.
                if (et_xiugaimima_xinmima.getText().toString().length() < 1) {
                    ToastUtil.shortToast("密码不能为空");
                } else if (et_xiugaimima_xinmima.getText().toString().length() < 8) {
                    ToastUtil.shortToast("密码不能少于8位");
                } else if (!et_xiugaimima_xinmima.getText().toString().matches("(?i)^(?!([a-z]*|\\d*)$)[a-z\\d]+$")) {
                    ToastUtil.shortToast("密码必须由字母和数字组成");
                } else if (et_xiugaimima_xinmima.getText().toString().equals(et_xiugaimima_qrxinmima.getText().toString())) {
                    xiugaimima();
                }
            default:
        }
    }

    private void sendCode() {
        Map<String, Object> map = new HashMap<>();
        // The request sends the displayed phone with type 2; a successful reply carries the code
        // inside info.
        map.put("phone", et_xiugai_shoujiphone.getText().toString());
        map.put("type", 2);
        HttpMethods.getInstance().sendCode(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                Log.i("liming", response.body().getStatus() + "==");
                // Status 1 counts as success: info is read as a Map, its "code" value is stored as
                // a string and the countdown starts. Any other status shows the server's msg.
                if (response.body().getStatus() == 1) {
                    Map info = (Map) response.body().getInfo();
                    yanzhengma = info.get("code").toString();
                    changeVcodeButton();
                } else {
                    ToastUtil.shortToast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                // On a network failure the countdown is not started and notClick stays false, so
                // the user can tap again right away.
                ToastUtil.shortToast("网络连接失败");
                t.printStackTrace();
            }
        }, map);
    }

    private void xiugaimima() {
        Map<String, Object> map = new HashMap<>();
        // The request carries the typed code from et_xiugaimima_yzm, not the stored yanzhengma,
        // together with the phone and the new password.
        map.put("phone", et_xiugai_shoujiphone.getText().toString());
        map.put("newpassword", et_xiugaimima_xinmima.getText().toString());
        map.put("code", et_xiugaimima_yzm.getText().toString());
        HttpMethods.getInstance().forgetpassword(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                Log.i("liming", response.body().getStatus() + "==");
                // On status 1 the new credentials are written under "username" and "password" in
                // "PelvilioUser". apply saves them asynchronously before finish closes the screen.
                // Any other status leaves the screen open with the server's message.
                if (response.body().getStatus() == 1) {
                    SharedPreferences.Editor editor = getSharedPreferences("PelvilioUser", Context.MODE_PRIVATE).edit();
                    editor.putString("username", et_xiugai_shoujiphone.getText().toString());
                    editor.putString("password", et_xiugaimima_xinmima.getText().toString());
                    editor.apply();
                    ToastUtil.shortToast(response.body().getMsg());
                    finish();
                } else {
                    ToastUtil.shortToast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                ToastUtil.shortToast("网络连接失败");
                t.printStackTrace();
            }
        }, map);
    }

    /**
     * Both fields are static, so the countdown value and the blocking flag are shared by every
     * instance of this activity for as long as the process lives.
     */
    private static int time = 60;
    private static boolean notClick;
    private TimerTask task;
    private Timer timer;


    /**
     * Each tick runs on the UI thread and first decrements time. Starting from 60, the label shows
     * 59 down to 0 over successive seconds. On the next tick time reaches -1, and the label, color
     * and clickability are restored.
     */
    private void changeVcodeButton() {
        notClick = true;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    time--;
                    // The null checks keep a tick from touching the label if the view has not been
                    // bound.
                    if (null != tv_xiugaimima_yzm && time >= 0) {
                        tv_xiugaimima_yzm.setText(time + "秒");
                    } else if (null != tv_xiugaimima_yzm && time < 0) {
                        tv_xiugaimima_yzm.setText("获取验证码");
                        tv_xiugaimima_yzm.setTextColor(ResUtils.getColor(R.color.maincs));
                        tv_xiugaimima_yzm.setClickable(true);
                        time = 60;
                        notClick = false;
                        // Inside the lambda, this still refers to the enclosing TimerTask, so
                        // cancel stops further ticks. Resetting time to 60 and clearing notClick
                        // lets the next tap start a fresh request.
                        this.cancel();
                    }
                });
            }
        };
        // A delay of 0 makes the first tick fire at once, so 59 appears immediately, followed by
        // one tick every 1000 ms.
        timer.schedule(task, 0, 1000);
    }
}
