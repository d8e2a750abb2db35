/*
 * A waiting screen for an account whose audit is pending: it shows the stored support number and
 * offers no path back into the app. The button, or two back presses within two seconds, calls
 * removeALLActivity_ on the application, which closes the activities registered with it, including
 * this one.
 */
package pelvilio.aotu.com.modulle.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;
import pelvilio.aotu.com.utils.ToastUtil;

public class ShenhezhongActivity extends AppCompatActivity {
    private PelvilioApp application;
    /**
     * Holds the time of the previous back press. Starting at 0 makes the very first press show the
     * hint.
     */
    private long firstTime = 0;
    TextView tv_shenhezhong_lianxi;
    Button bt_shenhefail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, false, true);
        setContentView(R.layout.activity_shenhezhong);
        if (application == null) {
            application = (PelvilioApp) getApplication();
        }
        application.addActivity_(this);
        tv_shenhezhong_lianxi = findViewById(R.id.tv_shenhezhong_lianxi);
        SharedPreferences preferences= getSharedPreferences("PelvilioUser", MODE_PRIVATE);
        tv_shenhezhong_lianxi.setText("如有疑问请联系客服："+preferences.getString("tel",""));
        bt_shenhefail = findViewById(R.id.bt_shenhefail);
        bt_shenhefail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.removeALLActivity_();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Presses at t and t+1500 ms close everything. A second press at t+2500 only shows the
        // hint again and starts a new two-second window.
        if ((System.currentTimeMillis() - firstTime) < 2000) {

            application.removeALLActivity_();
        } else {

            ToastUtil.shortToast("再按一次退出程序");
            firstTime = System.currentTimeMillis();
        }
    }
}
