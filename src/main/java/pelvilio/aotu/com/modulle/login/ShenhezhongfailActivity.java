/*
 * Shows a screen that WeixinActivity opens when the server's is_audit value is "2". It shows a
 * contact line built from the "tel" entry in the "PelvilioUser" preferences, and its button opens
 * GongsirenzhenActivity. The activity registers itself with the application object, and the back
 * key exits only on a second press within two seconds.
 */
package pelvilio.aotu.com.modulle.login;

import android.content.Intent;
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

public class ShenhezhongfailActivity extends AppCompatActivity {

    Button bt_shenhefail;
    TextView tv_shenhefail_lianxi;
    private PelvilioApp application;
    private long firstTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, false, true);
        setContentView(R.layout.activity_shenhezhongfail);
        if (application == null) {
            application = (PelvilioApp) getApplication();
        }
        // Registers with the application object, whose removeALLActivity_ is what a quick second
        // back press calls.
        application.addActivity_(this);
        tv_shenhefail_lianxi = (TextView) findViewById(R.id.tv_shenhefail_lianxi);
        SharedPreferences user = getSharedPreferences("PelvilioUser", MODE_PRIVATE);
        // If no "tel" entry was saved, the line ends with an empty number.
        tv_shenhefail_lianxi.setText("如有疑问请联系客服：" + user.getString("tel", ""));
        bt_shenhefail = (Button) findViewById(R.id.bt_shenhefail);
        bt_shenhefail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShenhezhongfailActivity.this, GongsirenzhenActivity.class);
                startActivity(intent);
            }
        });
    }




    @Override
    public void onBackPressed() {
        // firstTime starts at 0, so the first press always shows the toast; a second press 1500 ms
        // later is under 2000 and calls removeALLActivity_, while one 2500 ms later shows the
        // toast again and restarts the window. super.onBackPressed is never called, so back never
        // just closes this screen.
        if (System.currentTimeMillis() - firstTime < 2000) {
            application.removeALLActivity_();
        } else {
            ToastUtil.shortToast("再按一次退出程序");
            firstTime = System.currentTimeMillis();
        }
    }

}
