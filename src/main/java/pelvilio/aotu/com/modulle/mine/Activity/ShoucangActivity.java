/*
 * Favourites screen that pages the user's collected houses from HttpMethods.userCollection into
 * shoucanglist for a ShoucangAdapter, with pull-to-refresh and load-more from SmartRefreshLayout.
 * The toolbar's right text toggles an edit mode. Edit mode writes a "bianji" flag into every item,
 * shows the select-all and delete bar, and freezes paging. Selected items' collectionId values
 * build up in checkedIds, and the delete text asks for confirmation through IsNoDialog before
 * cancelCollection sends them. A successful cancel leaves edit mode, resets to page 1 and reloads.
 * The page, shoucanglist and checkedIds are shared by the callbacks and must be reset together.
 */
package pelvilio.aotu.com.modulle.mine.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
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
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.mine.Adapter.ShoucangAdapter;
import pelvilio.aotu.com.modulle.view.IsNoDialog;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;

public class ShoucangActivity extends AppCompatActivity implements OnRefreshLoadmoreListener ,View.OnClickListener{
    private Toolbar toolbar;
    private TextView tvTitle;
    //刷新加载
    SmartRefreshLayout refreshLayout;
    //展示
    RecyclerView shoucangview;

    ShoucangAdapter shoucangadapter;

    List<Map<String,Object>> shoucanglist;

    /**
     * One-based page number. Load-more increments it, refresh and a successful cancel reset it to
     * 1, and a failed later page decrements it.
     */
    int page=1;

    CheckBox ck_shoucang_quanxuan;

    /**
     * The collectionId strings of the selected items, sent as-is to cancelCollection.
     */
    List<String> checkedIds;

    /**
     * Read from preferences with a default of "". cancelCollection parses it as an int.
     */
    String userid;

    /**
     * fl_itinerary holds the list and fl_kong the empty-state view; loads switch between them.
     */
    FrameLayout fl_itinerary,fl_kong;

    ConstraintLayout cl_shanchu_quanxuan;
    //取消收藏
    TextView tv_shoucang_quxiao;

    private TextView tv_bar_right;

    private PelvilioApp application;

    IsNoDialog isnodialog;

    TextView tv_wu_tishi;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBar(this, true, false);
        if (application == null) {
            application = (PelvilioApp) getApplication();
        }

        application.addActivity_(this);
        setContentView(R.layout.activity_shoucang);

        initView();
    }

    /**
     * 监听返回按钮
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void initView()
    {
        // Created before the adapter listener is registered, because the selection callbacks add
        // to and remove from it.
        checkedIds=new ArrayList<>();

        ck_shoucang_quanxuan=findViewById(R.id.ck_shoucang_quanxuan);

        SharedPreferences sp = getSharedPreferences("PelvilioUser", Context.MODE_PRIVATE);
        userid = sp.getString("userid", "");

        tv_wu_tishi=findViewById(R.id.tv_wu_tishi);
        tv_wu_tishi.setText("亲，你还没有收藏哦～");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        fl_itinerary=findViewById(R.id.fl_itinerary);
        cl_shanchu_quanxuan=findViewById(R.id.cl_shanchu_quanxuan);
        fl_kong=findViewById(R.id.fl_kong);

        fl_itinerary.setVisibility(View.VISIBLE);
        fl_kong.setVisibility(View.GONE);

        refreshLayout=findViewById(R.id.refreshLayout);

        tv_bar_right=findViewById(R.id.tv_bar_right);

        refreshLayout.setOnRefreshLoadmoreListener(this);

        tvTitle.setText("我的收藏");
        tv_bar_right.setText("编辑");
        tv_bar_right.setOnClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");


        shoucangview = (RecyclerView)findViewById(R.id.rv_common);
        shoucangview.setLayoutManager(new LinearLayoutManager(this));
        shoucanglist=new ArrayList<>();
        shoucangadapter = new ShoucangAdapter(this,shoucanglist);
        shoucangview.setAdapter(shoucangadapter);

        shoucangadapter.setItemClickListener(new ShoucangAdapter.OnItemClickListener() {
            @Override
            public void onzhong(int position) {
                checkedIds.add(shoucanglist.get(position).get("collectionId").toString());
                // Select-all turns on only when the selected count reaches the list size. With
                // three items, selecting a second leaves it off, and selecting the third turns it
                // on.
                if(checkedIds.size()<shoucanglist.size())
                {
                    ck_shoucang_quanxuan.setChecked(false);
                }
                else
                {
                    ck_shoucang_quanxuan.setChecked(true);
                }
            }

            @Override
            public void onno(int position) {
                // remove(Object) drops one matching id string, and any deselection turns
                // select-all off.
                checkedIds.remove(shoucanglist.get(position).get("collectionId").toString());
                ck_shoucang_quanxuan.setChecked(false);
            }

            @Override
            public void xiangqing(int position) {
                Intent intent=new Intent();
                // The item's houseId is passed to GoodDetailsActivity as the "id" extra.
                intent.putExtra("id",shoucanglist.get(position).get("houseId").toString());
                intent.setClass(ShoucangActivity.this,GoodDetailsActivity.class);
                startActivity(intent);
            }
        });
        userCollection();

        ck_shoucang_quanxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs. Checked rebuilds checkedIds
                // from every item after initDatatr; unchecked empties the list and calls initData.
                if(ck_shoucang_quanxuan.isChecked())
                {
                    shoucangadapter.initDatatr();
                    shoucangadapter.notifyDataSetChanged();
                    checkedIds.clear();

                    for (int i=0;i<shoucanglist.size();i++)
                    {
                        checkedIds.add(shoucanglist.get(i).get("collectionId").toString());
                    }
                }
                else
                {
                    checkedIds.clear();

                    shoucangadapter.initData();
                    shoucangadapter.notifyDataSetChanged();
                }
            }
        });

        tv_shoucang_quxiao=findViewById(R.id.tv_shoucang_quxiao);
        tv_shoucang_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isnodialog=new IsNoDialog(ShoucangActivity.this,"确认取消收藏吗？");
                isnodialog.setIsnoonclicklistener(new IsNoDialog.IsNoOnClickListener() {
                    @Override
                    public void onYesClick() {
                        //取消收藏
                        cancelCollection();
                        isnodialog.dismiss();
                    }

                    @Override
                    public void onNoClick() {
                        isnodialog.dismiss();
                    }
                });
                isnodialog.show();

            }
        });
    }

    /**
     * 取消收藏
     */
    private void cancelCollection()
    {
        HttpMethods.getInstance().cancelCollection(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                // Assumes a non-null body. Only status 1 resets the list, the selection and edit
                // mode and then reloads page 1; any other status changes nothing.
                Log.i("appdevdev", "====00====" +response.body().getStatus()+"====");
                if (response.body().getStatus() == 1) {
                    page=1;
                    shoucanglist.clear();
                    shoucangadapter.notifyDataSetChanged();
                    checkedIds.clear();
                    ck_shoucang_quanxuan.setChecked(false);
                    tv_bar_right.setText("编辑");
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableLoadmore(true);
                    cl_shanchu_quanxuan.setVisibility(View.GONE);
                    userCollection();


                }

            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                t.printStackTrace();
                Log.i("appdevdev", "===========fff===");
            }
        },Integer.parseInt(userid),checkedIds);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        page++;
        userCollection();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page=1;
        // Clears the "no more data" state so a list that reached its end can page again after a
        // refresh.
        refreshLayout.setLoadmoreFinished(false);
        shoucanglist.clear();
        shoucangadapter.notifyDataSetChanged();
        userCollection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_bar_right:
                // The label text doubles as the mode flag: "编辑" means not editing, so a click
                // enters edit mode, and any other text leaves it.
                if (tv_bar_right.getText().toString().equals("编辑")) {
                    tv_bar_right.setText("取消");
                    // Paging is disabled while editing, so the list does not change under the
                    // selection.
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadmore(false);
                    bianji();
                } else {
                    tv_bar_right.setText("编辑");
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableLoadmore(true);
                    quxiao();
                }
                break;
        }
    }

    /**
     * 编辑
     */
    private void bianji() {

        for (int i=0;i<shoucanglist.size();i++)
        {
            // The per-item "bianji" values are "1" here, "2" in quxiao and "0" on freshly loaded
            // items.
            shoucanglist.get(i).put("bianji","1");
        }
        shoucangadapter.notifyDataSetChanged();

        cl_shanchu_quanxuan.setVisibility(View.VISIBLE);
        // setBottom sets the container's bottom coordinate directly, in pixels.
        fl_itinerary.setBottom(50);
    }

    /**
     * 取消
     */
    private void quxiao() {

        for (int i=0;i<shoucanglist.size();i++)
        {
            shoucanglist.get(i).put("bianji","2");
        }
        shoucangadapter.notifyDataSetChanged();
        cl_shanchu_quanxuan.setVisibility(View.GONE);
        fl_itinerary.setBottom(0);
    }

    /**
     * 我的收藏房子
     */
    private void userCollection()
    {
        // Sends the user id as a string and the current page number.
        Map<String,Object> map=new HashMap<>();
        map.put("userId",userid);
        map.put("page",page);
        HttpMethods.getInstance().userCollection(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                if(response.body().getStatus()==1)
                {
                    List<Map<String,Object>> list=(List<Map<String,Object>>)response.body().getInfo();

                    for (int i=0;i<list.size();i++)
                    {
                        // New items arrive with "bianji" set to "0". Appending is safe while not
                        // editing, because edit mode disables load-more.
                        list.get(i).put("bianji","0");
                        shoucanglist.add(list.get(i));
                    }

                    // The empty view appears only when page 1 returns no items. A later empty page
                    // simply adds nothing.
                    if(page==1&&list.size()==0)
                    {
                        fl_itinerary.setVisibility(View.GONE);
                        fl_kong.setVisibility(View.VISIBLE);
                    }
                    shoucangadapter.initData();
                    shoucangadapter.notifyDataSetChanged();

                }
                else
                {
                    // For a non-1 status, the empty view is shown only if page 1 is still empty.
                    // Otherwise load-more is marked finished so further paging stops.
                    if(page==1&&shoucanglist.size()==0)
                    {
                        fl_itinerary.setVisibility(View.GONE);
                        fl_kong.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        refreshLayout.setLoadmoreFinished(true);
                    }

                }

                // Both finish calls run whichever gesture started the request, stopping any
                // spinner still showing.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();

            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                t.printStackTrace();
                // A failure on page 1 shows the empty view. On a later page, page is stepped back
                // so the next load-more retries it; for example, a failed page 3 returns page to
                // 2, and the next load-more asks for 3 again.
                if(page<2)
                {
                    fl_itinerary.setVisibility(View.GONE);
                    fl_kong.setVisibility(View.VISIBLE);
                }
                else
                {
                    page--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        },map);
    }
}
