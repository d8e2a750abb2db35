/*
 * Lists the user's browsing history as a paged list with pull-to-refresh and load-more, and can
 * clear it all. A single page counter links the callbacks: refresh resets it to 1 and empties the
 * list, load-more increments it, and browseRecord sends it with the user id and appends each
 * returned item. Two frames switch between the list and an empty-state view. Tapping an item opens
 * the detail screen with its houseId; the toolbar's right text asks for confirmation and then
 * clears the history on the server and on screen.
 */
package pelvilio.aotu.com.modulle.mine.Activity;

import android.app.Activity;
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
import pelvilio.aotu.com.modulle.home.Activity.GoodDetailsActivity;
import pelvilio.aotu.com.modulle.home.Adapter.GoodlistAdapter;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.IsNoDialog;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;

public class LulanActivity extends AppCompatActivity implements OnRefreshLoadmoreListener, View.OnClickListener {
    private PelvilioApp application;
    String userid;
    private Toolbar toolbar;
    private TextView tvTitle,tv_bar_right;
    RecyclerView liulanview;
    GoodlistAdapter liulanAdapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<Map<String, Object>> liulanlist;
    SmartRefreshLayout refreshLayout;
    /**
     * One-based page number, changed before each request and read again by the callback when the
     * reply arrives.
     */
    int page = 1;
    IsNoDialog isnodialog;
    TextView tv_wu_tishi;
    /**
     * fl_itinerary holds the list and fl_kong the empty-state view; initView shows the list and
     * the callbacks switch to the empty view.
     */
    FrameLayout fl_itinerary,fl_kong;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this,true,false);
        if (application == null) {
            // 得到Application对象
            application = (PelvilioApp) getApplication();
        }
        application.addActivity_(this);
        setContentView(R.layout.activity_lulan);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
            }
            break;
            default:
                break;
        }
        // Returns true for every item, so any selection is reported as handled.
        return true;
    }
    private void initView() {
        SharedPreferences sharedPreferences = getSharedPreferences("PelvilioUser",
                Activity.MODE_PRIVATE); //实例化SharedPreferences对象
        userid= sharedPreferences.getString("userid","");
        tv_wu_tishi= (TextView) findViewById(R.id.tv_wu_tishi);
        tv_wu_tishi.setText("亲，你还没有浏览哦～");
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        tvTitle= (TextView) findViewById(R.id.tvTitle);
        fl_itinerary=(FrameLayout) findViewById(R.id.fl_itinerary);
        fl_kong=(FrameLayout) findViewById(R.id.fl_kong);
        fl_itinerary.setVisibility(View.VISIBLE);
        fl_kong.setVisibility(View.GONE);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        tv_bar_right = (TextView) findViewById(R.id.tv_bar_right);
        // This activity itself receives both the pull-to-refresh and the load-more events.
        refreshLayout.setOnRefreshLoadmoreListener(this);
        tvTitle.setText("浏览记录");
        tv_bar_right.setText("一键删除");
        tv_bar_right.setOnClickListener(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        liulanview = (RecyclerView) findViewById(R.id.rv_common);
        liulanview.setLayoutManager(
                new LinearLayoutManager(this));
        liulanlist = new ArrayList<>();
        liulanAdapter = new GoodlistAdapter(this, liulanlist);
        liulanview.setAdapter(liulanAdapter);
        // First load with page still 1; the item click listener is attached afterwards, before any
        // reply can arrive.
        browseRecord();

        liulanAdapter.setItemClickListener(new GoodlistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                Intent intent=new Intent();
                // Passes the item's houseId, as a string, under the extra key id.
                intent.putExtra("id",liulanlist.get(position).get("houseId").toString());
                intent.setClass(LulanActivity.this,GoodDetailsActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        //加载更多
        page++;
        browseRecord();
    }
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // 刷新
        page = 1;
        // Re-enables load-more, which a non-1 status on a later page turns off.
        refreshLayout.setLoadmoreFinished(false);
        // Old rows are cleared before the request so the new first page is not appended after
        // them.
        liulanlist.clear();
        liulanAdapter.notifyDataSetChanged();
        browseRecord();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_bar_right:
                 // A new dialog is built on each tap; Yes clears the history and then dismisses,
                 // No only dismisses.
                 isnodialog=new IsNoDialog(LulanActivity.this,"确认要清除所有记录？");
                isnodialog.setIsnoonclicklistener(new IsNoDialog.IsNoOnClickListener() {
                    @Override
                    public void onYesClick() {
                        clearBrowseRecord();
                        isnodialog.dismiss();
                    }

                    @Override
                    public void onNoClick() {
                        isnodialog.dismiss();
                    }
                });
                isnodialog.show();
                break;
        }

    }

    private void browseRecord(){
        Log.i("browse_log","============="+page);
        Map<String, Object> browseRecord = new HashMap<>();
        browseRecord.put("userId",userid);
        browseRecord.put("page",page);
        HttpMethods.getInstance().browseRecord(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                Log.i("browse_log","============="+page);
                if(response.body().getStatus()==1){
                    // The info payload is cast to a list of row maps and appended in order, so
                    // each page adds to the end of what is shown.
                    List<Map<String, Object>>  pagelist= (List<Map<String, Object>>) response.body().getInfo();
                    for (int i=0; i< pagelist.size();i++){
                        liulanlist.add(pagelist.get(i));
                    }
                    // Only an empty first page switches to the empty view; an empty later page
                    // just refreshes the adapter and leaves load-more enabled.
                    if(page==1&&pagelist.size()==0){
                        fl_itinerary.setVisibility(View.GONE);
                        fl_kong.setVisibility(View.VISIBLE);
                    }
                    liulanAdapter.notifyDataSetChanged();
                }else {
                    // A non-1 status on page 1 means no history; on a later page it marks the end
                    // of data without rolling the page back, e.g. page 3 failing this way stays at
                    // 3.
                    if(page==1){
                        fl_itinerary.setVisibility(View.GONE);
                        fl_kong.setVisibility(View.VISIBLE);
                    }else {
                        refreshLayout.setLoadmoreFinished(true);
                    }
                }
                // Both finish calls run on every reply, so whichever spinner started the request
                // stops.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                t.printStackTrace();
                // page below 2 means the first page, so only a failed first load shows the empty
                // view. A failed later page is given back, so the next load-more asks for it again.
                if(page<2){
                    fl_itinerary.setVisibility(View.GONE);
                    fl_kong.setVisibility(View.VISIBLE);
                }else {
                    page--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        },browseRecord);
    }

    /**
     * Sends only the user id; on status 1 the local list is emptied and the empty view shown,
     * while page is left as it was; any other status or a failure changes nothing on screen.
     */
    private void clearBrowseRecord(){
        Map<String, Object> clearBrowseRecord = new HashMap<>();
        clearBrowseRecord.put("userId",userid);
        HttpMethods.getInstance().clearBrowseRecord(new Callback<Data<List<Map<String, Object>>>>() {
            @Override
            public void onResponse(Call<Data<List<Map<String, Object>>>> call, Response<Data<List<Map<String, Object>>>> response) {
                if(response.body().getStatus()==1){
                    liulanlist.clear();
                    liulanAdapter.notifyDataSetChanged();
                    fl_itinerary.setVisibility(View.GONE);
                    fl_kong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<Data<List<Map<String, Object>>>> call, Throwable t) {
                t.printStackTrace();
            }
        },clearBrowseRecord);
    }
}
