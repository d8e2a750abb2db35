/*
 * Shows the detail screen for the region whose regionId comes in the launching Intent. onCreate
 * sets up the banner pager, then binds the views and sends one regionDetail request with that id
 * and the stored user id. The reply fills the name, address, introduction and housekeeper fields
 * and appends the rental and nearby lists to their adapters. It also turns up to five image groups
 * into banner pages plus tab labels. listint, views and autoCurrIndex are shared by the page
 * listener, bannerbianhua and setDataList to tie each banner page to its tab.
 */
package pelvilio.aotu.com.modulle.home.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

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
import pelvilio.aotu.com.modulle.home.Adapter.FujinxiaoquAdapter;
import pelvilio.aotu.com.modulle.home.Adapter.GoodlistAdapter;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.BannerViewAdapter;
import pelvilio.aotu.com.modulle.view.MyJzvdStd;

public class XiaoquActivity extends AppCompatActivity {

    private PelvilioApp application;
    /**
     * Pages of the banner pager. They are handed to BannerViewAdapter in initViewvo and refilled
     * in place by setDataList. The lifecycle hooks also check them to find this screen's video
     * player.
     */
    private List<View> views;
    private List<String> list;
    private BannerViewAdapter mAdapter;
    /**
     * Index of the page last selected in the pager. The page listener updates it, and it is reset
     * to 0 when only one banner item is loaded.
     */
    private int autoCurrIndex = 0;
    /**
     * Five tab slots over the banner; the label, marker image and container at the same index
     * belong to the same image group in the reply.
     */
    TextView[] tv_xiaoqubanner;
    ImageView[] ivbanner;
    ConstraintLayout[] clbanner;

    /**
     * Id read from the launching Intent, sent in the detail request and passed on to the rental
     * list screen.
     */
    String regionId;

    ConstraintLayout cl_xiaoquxiang_fujinxiaoqu;
    TextView tv_xiaoqu_name;
    TextView tv_xiaoqu_adrss;
    TextView tv_xiaoqu_jianzhujiandai;
    TextView tv_xiaoqu_yongshuileixing;
    TextView tv_xiaoqu_gongnuanfangshi;
    TextView tv_xiaoqu_jianzhuleixing;
    TextView tv_xiaoqu_yongdianleixing;
    TextView tv_xiaoqu_fangguanjianame;
    TextView tv_xiaoqu_fangguanjiajianjie;
    ImageView iv_xiaoqu_fangguangjia;
    Button bt_xiaoquzaizufangyuan;
    RecyclerView rv_xiaoqu_zaizufangyuan;
    GoodlistAdapter goodlistAdapter;
    List<Map<String, Object>> fangyualist;
    RecyclerView rv_xiaoqu_fujinxiaoqu;
    FujinxiaoquAdapter fujinxiaoquAdapter;
    List<Map<String, Object>> fujinxiaoqulist;
    ImageView iv_xiaoqu_fanhui;

    ViewPager vp_xuanhuan;
    String userid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaoqu);
        if(application==null){
            application=(PelvilioApp)getApplication();
        }
        application.addActivity_(this);
        // initViewvo must run first, because initView starts the request whose callback writes
        // into listint, views and mAdapter, all of which initViewvo creates.
        initViewvo();
        initView();
    }

    private void initView(){
        cl_xiaoquxiang_fujinxiaoqu = (ConstraintLayout)findViewById(R.id.cl_xiaoquxiang_fujinxiaoqu);

        fujinxiaoqulist = new ArrayList<>();
        fangyualist = new ArrayList<>();
        goodlistAdapter = new GoodlistAdapter(this,fangyualist);
        fujinxiaoquAdapter = new FujinxiaoquAdapter(this,fujinxiaoqulist);

        Intent intent =this.getIntent();
        regionId = intent.getStringExtra("regionId");
        // The stored user id is sent with the request, and an empty string is used when none has
        // been saved.
        SharedPreferences preferences = getSharedPreferences("PelvilioUser",MODE_PRIVATE);
        userid = preferences.getString("userid","");

        tv_xiaoqu_name = (TextView)findViewById(R.id.tv_xiaoqu_name);
        tv_xiaoqu_adrss = (TextView)findViewById(R.id.tv_xiaoqu_adrss);
        tv_xiaoqu_jianzhujiandai = (TextView)findViewById(R.id.tv_xiaoqu_jianzhujiandai);
        tv_xiaoqu_yongshuileixing = (TextView)findViewById(R.id.tv_xiaoqu_yongshuileixing);
        tv_xiaoqu_gongnuanfangshi = (TextView)findViewById(R.id.tv_xiaoqu_gongnuanfangshi);
        tv_xiaoqu_jianzhuleixing = (TextView)findViewById(R.id.tv_xiaoqu_jianzhuleixing);
        tv_xiaoqu_yongdianleixing = (TextView)findViewById(R.id.tv_xiaoqu_yongdianleixing);
        tv_xiaoqu_fangguanjianame = (TextView)findViewById(R.id.tv_xiaoqu_fangguanjianame);
        tv_xiaoqu_fangguanjiajianjie = (TextView)findViewById(R.id.tv_xiaoqu_fangguanjiajianjie);
        iv_xiaoqu_fangguangjia = (ImageView)findViewById(R.id.iv_xiaoqu_fangguangjia);

        bt_xiaoquzaizufangyuan = (Button)findViewById(R.id.bt_xiaoquzaizufangyuan);
        bt_xiaoquzaizufangyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent();
                intent.setClass(XiaoquActivity.this, GoosListActivity.class);
                // Opens the rental list with state "4" and this region's id.
                intent.putExtra("state","4");
                intent.putExtra("regionId",regionId);
                startActivity(intent);
            }
        });
        rv_xiaoqu_zaizufangyuan = (RecyclerView)findViewById(R.id.rv_xiaoqu_zaizufangyuan);
        rv_xiaoqu_zaizufangyuan.setLayoutManager(new LinearLayoutManager(this));
        rv_xiaoqu_zaizufangyuan.setAdapter(goodlistAdapter);
        goodlistAdapter.setItemClickListener(new GoodlistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.setClass(XiaoquActivity.this, GoodDetailsActivity.class);
                // The tapped row's houseId is passed as the id extra for the detail screen.
                intent.putExtra("id",fangyualist.get(position).get("houseId").toString());
                startActivity(intent);
            }
        });
        rv_xiaoqu_fujinxiaoqu = (RecyclerView)findViewById(R.id.rv_xiaoqu_fujinxiaoqu);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Nearby regions scroll sideways in a single row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_xiaoqu_fujinxiaoqu.setLayoutManager(manager);
        rv_xiaoqu_fujinxiaoqu.setAdapter(fujinxiaoquAdapter);
        fujinxiaoquAdapter.setItemClickListener(new FujinxiaoquAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reuses the Intent this screen was started with, so its other extras come along
                // with regionId replaced. It opens a new instance of this same screen for the
                // tapped nearby region.
                intent.setClass(XiaoquActivity.this, XiaoquActivity.class);
                intent.putExtra("regionId",fujinxiaoqulist.get(position).get("regionId").toString());
                startActivity(intent);
            }
        });
        iv_xiaoqu_fanhui = (ImageView)findViewById(R.id.iv_xiaoqu_fanhui);
        iv_xiaoqu_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The layout holds exactly five tabs. regionDetail caps image groups at five and
        // bannerbianhua loops over all five, so these counts must stay equal.
        tv_xiaoqubanner = new TextView[5];
        tv_xiaoqubanner[0] = (TextView)findViewById(R.id.tv_xiaoqubanner0);
        tv_xiaoqubanner[1] = (TextView)findViewById(R.id.tv_xiaoqubanner1);
        tv_xiaoqubanner[2] = (TextView)findViewById(R.id.tv_xiaoqubanner2);
        tv_xiaoqubanner[3] = (TextView)findViewById(R.id.tv_xiaoqubanner3);
        tv_xiaoqubanner[4] = (TextView)findViewById(R.id.tv_xiaoqubanner4);
        clbanner = new ConstraintLayout[5];
        clbanner[0] = (ConstraintLayout)findViewById(R.id.cl_xiaoqu_banner0);
        clbanner[1] = (ConstraintLayout)findViewById(R.id.cl_xiaoqu_banner1);
        clbanner[2] = (ConstraintLayout)findViewById(R.id.cl_xiaoqu_banner2);
        clbanner[3] = (ConstraintLayout)findViewById(R.id.cl_xiaoqu_banner3);
        clbanner[4] = (ConstraintLayout)findViewById(R.id.cl_xiaoqu_banner4);
        ivbanner = new ImageView[5];
        ivbanner[0] = (ImageView)findViewById(R.id.iv_xiaoqu_banner0);
        ivbanner[1] = (ImageView)findViewById(R.id.iv_xiaoqu_banner1);
        ivbanner[2] = (ImageView)findViewById(R.id.iv_xiaoqu_banner2);
        ivbanner[3] = (ImageView)findViewById(R.id.iv_xiaoqu_banner3);
        ivbanner[4] = (ImageView)findViewById(R.id.iv_xiaoqu_banner4);

        regionDetail();
        // Highlights the first tab before any data arrives, so the pager's starting page and the
        // tabs agree.
        bannerbianhua(0);
    }

    /**
     * Tab index for each banner page, in page order. regionDetail fills it alongside the URL list
     * so that listint.get(page) gives the tab to highlight.
     */
    List<Integer> listint;
    private void initViewvo() {
        listint = new ArrayList<>();
        views = new ArrayList<>();
        vp_xuanhuan = (ViewPager) findViewById(R.id.vp_xuanhuan);
        mAdapter = new BannerViewAdapter(views);

        vp_xuanhuan.setAdapter(mAdapter);
        vp_xuanhuan.setOffscreenPageLimit(0);//仅加载当前、相邻1个、   其它控件将销毁
        vp_xuanhuan.setCurrentItem(autoCurrIndex);
        vp_xuanhuan.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int i) {
                // Pages map to tabs many-to-one: with groups of 3 and 2 images, listint is
                // [0,0,0,1,1], so selecting page 3 highlights tab 1.
                autoCurrIndex = i;
                bannerbianhua(listint.get(i));

                View r = views.get(i);
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    /**
     * 背景变化
     * @param postion
     */
    public void bannerbianhua(int postion){
        // Resets all five tabs to the unselected color with the marker hidden, then marks only the
        // given one. postion must be 0 to 4, or the array access throws.
        for(int i = 0;i < 5;i ++){
            tv_xiaoqubanner[i].setTextColor(Color.parseColor("#FFffff"));
            ivbanner[i].setVisibility(View.GONE);
        }
        ivbanner[postion].setVisibility(View.VISIBLE);
        tv_xiaoqubanner[postion].setTextColor(Color.parseColor("#FF9F00"));
    }
    public void setDataList(List<String> list) {
        // A null list is treated as empty, which leaves the pager with no pages.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (views == null) {
            views = new ArrayList<>();
        } else {
            // Clearing keeps the same list instance, the one given to the pager adapter, instead
            // of replacing it.
            views.clear();
        }

        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        //有多页
        if (list.size() > 1) {
            for (int i = 0; i < list.size(); i++) {
                String url = list.get(i);
                // A URL gets a video player only when the extension MimeTypeMap reads from it
                // equals mp4, e.g. a path ending in a.mp4. Any other URL is loaded as a
                // centre-cropped image through Glide.
                if(MimeTypeMap.getFileExtensionFromUrl(url).equals("mp4") ){
                    MyJzvdStd videoPlayer = new MyJzvdStd(this);
                    videoPlayer.setLayoutParams(layoutParams);
                    videoPlayer.setUp(url, "");
                    videoPlayer.startVideo();//自动播放
                    views.add(videoPlayer);
                }else {
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(this)
                            .load(url).apply(options)
                            .into(imageView);
                    views.add(imageView);
                }
            }
        }else if (list.size() == 1){
            // With one item the pager can only show page 0, so the stored index is reset to match.
            autoCurrIndex = 0;
            String url = list.get(0);
            if (MimeTypeMap.getFileExtensionFromUrl(url).equals("mp4")){
                MyJzvdStd videoPlayer = new MyJzvdStd(this);
                videoPlayer.setLayoutParams(layoutParams);
                videoPlayer.setUp(url, "");
                videoPlayer.startVideo();//自动播放
                views.add(videoPlayer);
            }else{
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(this)
                        .load(url).apply(options)
                        .into(imageView);
                views.add(imageView);
            }
        }
        // Tells the adapter that the shared views list changed so the pager rebuilds its pages.
        mAdapter.notifyDataSetChanged();
    }

    private void regionDetail() {

        // Request parameters are the stored user id and the region id from the Intent.
        Map<String,Object> map = new HashMap<>();
        map.put("userId",userid);
        map.put("regionId",regionId);
        HttpMethods.getInstance().regionDetail(new Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(@NonNull Call<Data<Map<String, Object>>> call, @NonNull Response<Data<Map<String, Object>>> response) {
                // The reply can arrive after the screen has closed; returning then keeps the
                // callback from touching its views.
                if (isDestroyed()) return;
                // Only status 1 fills the screen; any other status leaves every field as laid out.
                if(response.body().getStatus() == 1){
                    tv_xiaoqu_name.setText(response.body().getInfo().get("regionName").toString());
                    tv_xiaoqu_adrss.setText(response.body().getInfo().get("regionAddress").toString());
                    // regionIntroduce and housekeeperInfo are nested maps inside info, each read
                    // by fixed keys.
                    Map<String,Object> regionIntroduce = (Map<String, Object>) response.body().getInfo().get("regionIntroduce");
                    tv_xiaoqu_jianzhujiandai.setText(regionIntroduce.get("regionDecade").toString());
                    tv_xiaoqu_yongshuileixing.setText(regionIntroduce.get("regionWater").toString());
                    tv_xiaoqu_gongnuanfangshi.setText(regionIntroduce.get("regionHeat").toString());
                    tv_xiaoqu_jianzhuleixing.setText(regionIntroduce.get("regionBuild").toString());
                    tv_xiaoqu_yongdianleixing.setText(regionIntroduce.get("regionEletric").toString());
                    Map<String,Object> housekeeperInfo = (Map<String, Object>) response.body().getInfo().get("housekeeperInfo");
                    // keeperImg is a relative path, joined to the service host before Glide loads
                    // it.
                    Glide.with(XiaoquActivity.this).load("http://homeservice.example/"+housekeeperInfo.get("keeperImg").toString()).into(iv_xiaoqu_fangguangjia);
                    tv_xiaoqu_fangguanjianame.setText(housekeeperInfo.get("keeperName").toString());
                    tv_xiaoqu_fangguanjiajianjie.setText(housekeeperInfo.get("keeperIntroduce").toString());
                    List<Map<String, Object>> fangyualists = (List<Map<String, Object>>) response.body().getInfo().get("InRental");
                    // The count on the button comes from InRentalNum, a field separate from the
                    // InRental rows listed below it.
                    bt_xiaoquzaizufangyuan.setText("同小区共"+response.body().getInfo().get("InRentalNum").toString()+"套在租房源");
                    // Rows are appended to the list the adapter already holds, then the adapter is
                    // told to redraw.
                    fangyualist.addAll(fangyualists);
                    goodlistAdapter.notifyDataSetChanged();
                    List<Map<String, Object>> remoteRegion = (List<Map<String, Object>>) response.body().getInfo().get("remoteRegion");
                    fujinxiaoqulist.addAll(remoteRegion);
                    // The nearby section is hidden when the server returns no nearby regions.
                    if(fujinxiaoqulist.size() < 1){
                        cl_xiaoquxiang_fujinxiaoqu.setVisibility(View.GONE);
                    }else{
                        cl_xiaoquxiang_fujinxiaoqu.setVisibility(View.VISIBLE);
                    }
                    fujinxiaoquAdapter.notifyDataSetChanged();
                    List<Map<String, Object>> regionImg = (List<Map<String, Object>>) response.body().getInfo().get("regionImgs");

                    int size = 0;
                    // Only the first five image groups are used, one per tab slot; seven groups
                    // give size 5, and three give size 3.
                    if(regionImg.size() > 5){
                        size = 5;
                    }else{
                        size = regionImg.size();
                    }
                    List<String> list = new ArrayList<>();
                    for(int i = 0;i<size;i++){

                        List<String> images = (List<String>) regionImg.get(i).get("images");
                        // Every image of group i becomes one page and records i in listint, which
                        // keeps both lists the same length and in the same order.
                        for(int i2 = 0;i2 < images.size();i2 ++){
                            listint.add(i);
                            list.add("http://homeservice.example/"+images.get(i2));
                        }
                        tv_xiaoqubanner[i].setText(regionImg.get(i).get("name").toString());
                    }
                    // Tab slots past the last group are hidden; with size 3, slots 3 and 4
                    // disappear.
                    for (int i = size;i < 5;i ++){
                        tv_xiaoqubanner[i].setVisibility(View.GONE);
                        clbanner[i].setVisibility(View.GONE);
                    }
                    // Built last, after listint is complete, so later page selections can find
                    // their tab.
                    setDataList(list);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Data<Map<String, Object>>> call, @NonNull Throwable t) {
                // On failure the trace is printed and the screen keeps its empty layout values.
                t.printStackTrace();
            }
        },map);
    }

    // The player in hand (CURRENT_JZVD) may be another screen's, so each step below acts only on
    // a player of this screen's pages.
    @Override
    protected void onResume() {
        super.onResume();
        // Goes on with the banner video that onPause paused.
        if (views.contains(JzvdStd.CURRENT_JZVD)) JzvdStd.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner video does not play on while the screen is away.
        if (views.contains(JzvdStd.CURRENT_JZVD)) JzvdStd.goOnPlayOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player goes with the screen.
        if (views.contains(JzvdStd.CURRENT_JZVD)) JzvdStd.releaseAllVideos();
    }
}
