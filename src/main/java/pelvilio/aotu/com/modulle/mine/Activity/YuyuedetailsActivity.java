/*
 * Shows the details of one booking. onCreate sets the status bar and a shared Glide
 * placeholder/error option, hands the activity to the application object's addActivity_, then
 * calls initView. initView binds every view, reads the order number from the launching Intent and
 * starts appointmentDetail. The request returns asynchronously, and its success callback fills the
 * house summary, counters, tags and keeper fields and stores the house id in fangyuanid. The top
 * block reads fangyuanid only when it is tapped, so a tap before the response arrives opens
 * GoodDetailsActivity with an empty id.
 */
package pelvilio.aotu.com.modulle.mine.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.home.Activity.GoodDetailsActivity;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;

public class YuyuedetailsActivity extends AppCompatActivity {
    private PelvilioApp application;

    private Toolbar toolbar;
    private TextView tvTitle;

    TextView tv_yuyuedetails_mianji;
    TextView tv_yuyuedetails_dingdanhao;
    TextView tv_yuyuedetails_jiage;
    TextView tv_yuyuedetails_dizhi;

    ImageView iv_yuyuedetails_zhutu;
    TextView tv_yuyuedetails_tile;
    ImageView iv_yuyuedetails_zhuantu;
    /**
     * Holds exactly three tag labels, filled by index in appointmentDetail, so the array length
     * caps how many tags can show.
     */
    TextView[] tv_shuxing;
    TextView tv_yuyuedetails_yuyueshu;
    TextView tv_yuyuedetails_yuyue;
    TextView tv_yuyuedetails_yuyuexianshi;

    TextView tv_yuyuedetails_time;
    TextView tv_yuyuedetails_fgjxingming;
    TextView tv_yuyuedetails_fgjdianhua;
    TextView tv_yuyuedetails_yuyuetime;

    /**
     * Comes from the launching Intent's "orderNo" extra and is the only field sent in the detail
     * request; it is null when the extra is absent.
     */
    String orderNo;

    ConstraintLayout cl_yuyuedetails_top;
    /**
     * The house id from the last successful response. It stays empty until then and is passed as
     * the "id" extra when the top block is tapped.
     */
    String fangyuanid = "";

    RequestOptions requestOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyuedetails);
        StatusBarUtil.setStatusBar(YuyuedetailsActivity.this, true, false);
        // One options object is reused for the main image: the same mipmap shows while the image
        // loads and again if loading fails.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.fangyuankong);
        requestOptions.error(R.mipmap.fangyuankong);

        // getApplication is cast to PelvilioApp, so the manifest's application class must be that
        // type or this cast throws.
        if (application == null) application = (PelvilioApp) getApplication();
        application.addActivity_(this);

        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //判断被点击的是哪一个菜单项
        switch (item.getItemId()) {
            case android.R.id.home://返回键的id
                this.onBackPressed();
                break;
        }
        // Returns true for every item, so any selection counts as handled, but only the home arrow
        // acts, by routing to onBackPressed.
        return true;
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        tv_yuyuedetails_mianji = (TextView) findViewById(R.id.tv_yuyuedetails_mianji);
        tv_yuyuedetails_dingdanhao = (TextView) findViewById(R.id.tv_yuyuedetails_dingdanhao);
        tv_yuyuedetails_jiage = (TextView) findViewById(R.id.tv_yuyuedetails_jiage);
        tv_yuyuedetails_dizhi = (TextView) findViewById(R.id.tv_yuyuedetails_dizhi);

        iv_yuyuedetails_zhutu = (ImageView) findViewById(R.id.iv_yuyuedetails_zhutu);
        tv_yuyuedetails_tile = (TextView) findViewById(R.id.tv_yuyuedetails_tile);
        iv_yuyuedetails_zhuantu = (ImageView) findViewById(R.id.iv_yuyuedetails_zhuantu);
        // The three slots are filled out of order below, but all must be set before the response
        // arrives, because the tag loops index up to 2.
        tv_shuxing = new TextView[3];
        tv_shuxing[0] = (TextView) findViewById(R.id.tv_yuyuedetails_shuxing1);
        tv_shuxing[1] = (TextView) findViewById(R.id.tv_yuyuedetails_shuxing2);
        tv_yuyuedetails_yuyueshu = (TextView) findViewById(R.id.tv_yuyuedetails_yuyueshu);
        tv_yuyuedetails_yuyue = (TextView) findViewById(R.id.tv_yuyuedetails_yuyue);
        tv_yuyuedetails_yuyuexianshi = (TextView) findViewById(R.id.tv_yuyuedetails_yuyuexianshi);
        tv_shuxing[2] = (TextView) findViewById(R.id.tv_yuyuedetails_shuxing3);

        tv_yuyuedetails_time = (TextView) findViewById(R.id.tv_yuyuedetails_time);
        tv_yuyuedetails_fgjxingming = (TextView) findViewById(R.id.tv_yuyuedetails_fgjxingming);
        tv_yuyuedetails_fgjdianhua = (TextView) findViewById(R.id.tv_yuyuedetails_fgjdianhua);
        tv_yuyuedetails_yuyuetime = (TextView) findViewById(R.id.tv_yuyuedetails_yuyuetime);
        // The title shows through the layout's own TextView, and the action bar's built-in title
        // is set to empty below.
        tvTitle.setText("预约详情");
        //设置标题和Toolbar
        setSupportActionBar(toolbar);
        //设置在标题栏显示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //设置Title为""
        getSupportActionBar().setTitle("");

        orderNo = getIntent().getStringExtra("orderNo");

        cl_yuyuedetails_top = (ConstraintLayout) findViewById(R.id.cl_yuyuedetails_top);
        // The listener reads fangyuanid when the click happens, not when it is registered, so it
        // picks up the id stored by the response.
        cl_yuyuedetails_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("id", fangyuanid);
                intent.setClass(YuyuedetailsActivity.this, GoodDetailsActivity.class);
                startActivity(intent);
            }
        });

        // The request runs last because its callback writes into every view looked up above.
        appointmentDetail();
    }

    //订单详情
    private void appointmentDetail() {
        // The request body carries one field, orderNo, which is passed to HttpMethods together
        // with the callback.
        Map<String, Object> m = new HashMap<>();
        m.put("orderNo", orderNo);
        HttpMethods.getInstance().appointmentDetail(new retrofit2.Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, retrofit2.Response<Data<Map<String, Object>>> response) {
                // Only status 1 updates the screen; any other status leaves every view as laid
                // out. Every key read below must be present in info, because toString is called on
                // each value.
                if (response.body().getStatus() == 1) {
                    fangyuanid = response.body().getInfo().get("houseId").toString();

                    tv_yuyuedetails_dingdanhao.setText("订单号：" + response.body().getInfo().get("orderNo").toString());
                    // Area and level are joined by a slash; for example 80 and 3 give "80/3".
                    tv_yuyuedetails_mianji.setText(response.body().getInfo().get("houseArea").toString() + "/" + response.body().getInfo().get("houseLevel").toString());
                    // Rent gets a currency prefix and a per-month suffix; for example 2500 gives
                    // "￥2500/月".
                    tv_yuyuedetails_jiage.setText("￥" + response.body().getInfo().get("houseRent").toString() + "/月");
                    tv_yuyuedetails_dizhi.setText(response.body().getInfo().get("pruductDescription").toString());

                    // The image path from houseImg is appended to a fixed host prefix, and
                    // requestOptions supplies the placeholder and error image.
                    Glide.with(YuyuedetailsActivity.this).load("http://house.example/" + response.body().getInfo().get("houseImg")).apply(requestOptions).into(iv_yuyuedetails_zhutu);
                    // isSublet "0" hides the sublet icon; any other value leaves it as the layout
                    // sets it. The title text is the same in both branches.
                    if ("0".equals(response.body().getInfo().get("isSublet").toString())) {
                        tv_yuyuedetails_tile.setText(response.body().getInfo().get("houseTitle").toString());
                        iv_yuyuedetails_zhuantu.setVisibility(View.GONE);
                    } else {
                        tv_yuyuedetails_tile.setText(response.body().getInfo().get("houseTitle").toString());
                    }
                    // Counts above 999 collapse to "999+": 1200 shows "999+" and 999 shows "999".
                    // The value's string form must parse as an int, or parseInt throws inside the
                    // callback.
                    if (Integer.parseInt(response.body().getInfo().get("visitCount").toString()) > 999) {
                        tv_yuyuedetails_yuyueshu.setText("999+");
                    } else {
                        tv_yuyuedetails_yuyueshu.setText(response.body().getInfo().get("visitCount").toString());
                    }
                    if (Integer.parseInt(response.body().getInfo().get("appointCount").toString()) > 999) {
                        tv_yuyuedetails_yuyue.setText("999+");
                    } else {
                        tv_yuyuedetails_yuyue.setText(response.body().getInfo().get("appointCount").toString());
                    }
                    // is_lock "1" hides the booking count and puts the lock text in its label;
                    // other values leave both as the layout has them.
                    if (response.body().getInfo().get("is_lock").toString().equals("1")) {
                        tv_yuyuedetails_yuyue.setVisibility(View.GONE);
                        tv_yuyuedetails_yuyuexianshi.setText("已锁定");
                    }
                    // At most three tags are shown. With 2 tags, slots 0 and 1 get text and slot 2
                    // is hidden; with 5 tags, only the first 3 appear.
                    List<String> shuxing = (List) response.body().getInfo().get("houseTags");
                    int max = shuxing.size();
                    if (max > 3) max = 3;
                    for (int i = 0; i < max; i++) {
                        tv_shuxing[i].setText(shuxing.get(i).toString());
                    }
                    for (int i = max; i < 3; i++) {
                        tv_shuxing[i].setVisibility(View.GONE);
                    }

                    tv_yuyuedetails_time.setText(response.body().getInfo().get("subTime").toString());
                    tv_yuyuedetails_fgjxingming.setText(response.body().getInfo().get("keeperName").toString());
                    tv_yuyuedetails_fgjdianhua.setText(response.body().getInfo().get("keeperPhone").toString());
                    tv_yuyuedetails_yuyuetime.setText(response.body().getInfo().get("appointmentTime").toString());

                }
            }

            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                // A failed call only logs the stack trace, and the screen keeps its layout
                // defaults.
                t.printStackTrace();
            }
        }, m);
    }
}
