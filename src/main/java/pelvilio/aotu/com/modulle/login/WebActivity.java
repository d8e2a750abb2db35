/*
 * Shows either the user agreement or the privacy note. onCreate picks the title from the "state"
 * extra and then calls userAgreement with that same state. userAgreement writes the reply's
 * "content" into the body view. A status other than 1 shows the server message as a toast, and a
 * network failure shows a fixed toast. A missing extra, or any value except "2", gets the
 * agreement title.
 */
package pelvilio.aotu.com.modulle.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;
import pelvilio.aotu.com.utils.ToastUtil;

/**
 * 描述： 用户协议（state "1"）与隐私说明（state "2"）
 */
public class WebActivity extends AppCompatActivity {
    TextView tv_web_title, tv_web_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // false then true gives a white status bar with dark icons, on Android M and later only.
        StatusBarUtil.setStatusBar(this, false, true);
        setContentView(R.layout.activity_web);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_web);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        tv_web_title = (TextView) findViewById(R.id.tv_web_title);
        tv_web_content = (TextView) findViewById(R.id.tv_web_content);
        String state = getIntent().getStringExtra("state");
        // The constant comes first, so a null extra cannot throw here.
        tv_web_title.setText("2".equals(state) ? "隐私说明" : "用户协议");
        userAgreement(state);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取协议内容
     */
    private void userAgreement(String state) {
        Map<String, Object> map = new HashMap<>();
        // The state is passed through unchanged, so a missing extra is sent as null.
        map.put("state", state);
        HttpMethods.getInstance().userAgreement(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                // This runs on the main thread because of the executor set in PelvilioApp, so the
                // views can be updated here.
                if (response.body().getStatus() == 1) {
                    // Data is raw here, so Gson parses info as a generic object into a Map.
                    Map info = (Map) response.body().getInfo();
                    tv_web_content.setText(info.get("content").toString());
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
}
