/*
 * Confirms a finished booking. initView sets up the toolbar with an Up arrow, binds two buttons
 * and reads orderNo from the launching intent; onClick sends the user either to MainActivity or to
 * YuyuedetailsActivity with that orderNo.
 */
package pelvilio.aotu.com.modulle.home.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.MainActivity;
import pelvilio.aotu.com.modulle.mine.Activity.YuyuedetailsActivity;

/**
 * Dasc:预约成功页面
 */

public class YuyuechenggongActivity extends AppCompatActivity implements View.OnClickListener{
    private PelvilioApp application;
    private Toolbar toolbar;
    private TextView tvTitle;
    private TextView tv_bar_right;
    Button bt_fanhuishouye,bt_chakanyueyue;
    /**
     * Order number from the booking screen; null if the extra is missing, and passed on unchanged.
     */
    String orderNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyuechenggong);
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
                onBackPressed();
                break;
        }
        // Returns true for every item, so each selection counts as handled.
        return true;
    }
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tv_bar_right = (TextView) findViewById(R.id.tv_bar_right);
        tvTitle.setText("预约看房");
        tv_bar_right.setText("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        bt_fanhuishouye=(Button)findViewById(R.id.bt_fanhuishouye);
        bt_fanhuishouye.setOnClickListener(this);
        bt_chakanyueyue=(Button)findViewById(R.id.bt_chakanyueyue);
        bt_chakanyueyue.setOnClickListener(this);
      // Read after the buttons get listeners, but clicks are only handled after onCreate returns,
      // so it is set before any click uses it.
      orderNo=getIntent().getStringExtra("orderNo");
    }

    @Override
    public void onClick(View v) {
        // A fresh intent per click; an unmatched id starts nothing.
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.bt_fanhuishouye:
                // Started with no flags or extras.
                intent.setClass(YuyuechenggongActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_chakanyueyue:
                intent.setClass(YuyuechenggongActivity.this, YuyuedetailsActivity.class);
                // Passes on the order number received from the booking screen.
                intent.putExtra("orderNo",orderNo);
                startActivity(intent);
                break;
        }
    }
}
