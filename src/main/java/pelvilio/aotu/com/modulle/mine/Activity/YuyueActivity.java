/*
 * Shows the user's appointment list in pages. orderList posts the stored userid and the current
 * page, appends the returned maps to yuyuelist and refreshes the adapter. Pull-to-refresh resets
 * to page 1 and clears the list; load-more advances the page. An empty first page, a non-success
 * status on page 1 or a failure on page 1 swaps the list frame for the empty-state frame. Tapping
 * a row opens YuyuedetailsActivity with that row's orderNo.
 */
package pelvilio.aotu.com.modulle.mine.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.mine.Adapter.YuyueAdapter;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;

public class YuyueActivity extends AppCompatActivity implements OnRefreshLoadmoreListener {

    private Toolbar toolbar;
    private TextView tvTitle;
    private PelvilioApp application;
    SmartRefreshLayout refreshLayout;
    RecyclerView yuyueview;
    /**
     * The adapter holds this same list instance, so the list is changed in place and then
     * notifyDataSetChanged is called. page is 1-based.
     */
    List<Map<String, Object>> yuyuelist;
    YuyueAdapter yuyueAdapter;
    int page = 1;
    FrameLayout fl_itinerary, fl_kong;
    TextView tv_wu_tishi;
    String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, true, false);
        if (application == null) {
            application = (PelvilioApp) getApplication();
        }
        application.addActivity_(this);
        setContentView(R.layout.activity_yuyue);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void initView() {
        SharedPreferences sp = getSharedPreferences("PelvilioUser", Context.MODE_PRIVATE);
        // userid defaults to an empty string when absent and is sent as "userId" in every request.
        userid = sp.getString("userid", "");
        tv_wu_tishi = findViewById(R.id.tv_wu_tishi);
        tv_wu_tishi.setText("亲，你还没有预约哦～");
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        fl_itinerary = findViewById(R.id.fl_itinerary);
        fl_kong = findViewById(R.id.fl_kong);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        tvTitle.setText("我的预约");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        yuyueview = findViewById(R.id.rv_common);
        yuyueview.setLayoutManager(new LinearLayoutManager(this));
        yuyuelist = new ArrayList<>();
        yuyueAdapter = new YuyueAdapter(this, yuyuelist);
        yuyueview.setAdapter(yuyueAdapter);
        yuyueAdapter.setItemClickListener(new YuyueAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // The row's map must contain "orderNo"; its value is passed as a string extra to
                // the details screen.
                intent.putExtra("orderNo", yuyuelist.get(position).get("orderNo").toString());
                intent.setClass(YuyueActivity.this, YuyuedetailsActivity.class);
                startActivity(intent);
            }
        });
        orderList();
    }

    private void orderList() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userid);
        map.put("page", page);
        HttpMethods.getInstance().orderList(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                Log.i("liming", "=============" + page);
                // On status 1 each element of info is appended as a map. A first page with zero
                // items shows fl_kong instead of the list.
                if (response.body().getStatus() == 1) {
                    List list = (List) response.body().getInfo();
                    for (int i = 0; i < list.size(); i++) {
                        yuyuelist.add((Map<String, Object>) list.get(i));
                    }
                    if (page == 1 && list.size() == 0) {
                        fl_itinerary.setVisibility(View.GONE);
                        fl_kong.setVisibility(View.VISIBLE);
                    }
                    yuyueAdapter.notifyDataSetChanged();
                } else {
                    // A non-success status on page 1 shows the empty state. On later pages it
                    // marks load-more as finished, so no more pages are requested until a refresh.
                    if (page == 1) {
                        fl_itinerary.setVisibility(View.GONE);
                        fl_kong.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setLoadmoreFinished(true);
                    }
                    Log.i("liming", "=============" + page);
                }
                // The same callback serves both refresh and load-more, so both indicators are
                // stopped after every response.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                t.printStackTrace();
                if (page < 2) {
                    fl_itinerary.setVisibility(View.GONE);
                    fl_kong.setVisibility(View.VISIBLE);
                } else {
                    // Stepping page back after a failed load-more makes the next attempt request
                    // the same page. For example, if page 3 fails, page returns to 2 and the next
                    // load-more asks for 3 again.
                    page--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        }, map);
    }

    @Override
    public void onLoadmore(RefreshLayout layout) {
        // page is raised before the request, so orderList fetches the next page and appends it.
        page++;
        orderList();
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // Refresh restarts from page 1 with an emptied list and re-enables load-more, which a
        // non-success status on a later page may have turned off.
        page = 1;
        yuyuelist.clear();
        yuyueAdapter.notifyDataSetChanged();
        refreshLayout.setLoadmoreFinished(false);
        orderList();
    }
}
