/*
 * Shows the details of one house, whose id arrives as the intent extra "id", and lets the user
 * book, ask about or save it. onCreate first binds the views and sends the detail request
 * (initView), then builds the media ViewPager (initViewvo). The asynchronous reply fills
 * everything else. It joins the video, the pictures and the apartment image into one page list,
 * with listint recording the tab index of each page, and hands that list to setDataList. It also
 * fills the text fields, the facility list and the related-houses list. Tab clicks and page swipes
 * both go through bannerqiehuan, so the highlighted tab and the pager stay in step. The checkbox
 * calls addCollection or cancelCollection, which share collectionId.
 */
package pelvilio.aotu.com.modulle.home.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayoutManager;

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
import pelvilio.aotu.com.modulle.home.Adapter.GooddetailsAdapter;
import pelvilio.aotu.com.modulle.home.Adapter.GoodlistAdapter;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.BannerViewAdapter;
import pelvilio.aotu.com.modulle.view.MyJzvdStd;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;

/**
 * Serves as its own click listener: every clickable view in initView is routed to onClick, which
 * switches on the view id.
 */
public class GoodDetailsActivity extends AppCompatActivity implements View.OnClickListener{
    RecyclerView rv_details_cainixihuan;
    /**
     * Backing list of goodlistAdapter, filled from the "InRental" array of the detail reply; item
     * clicks read "houseId" from it by position.
     */
    List<Map<String,Object>> goodlist;
    /**
     * Backing list of gooddetailsAdapter, filled from "houseFacility" in the detail reply.
     */
    List<Map<String,Object>> gooddetailslist;
    GoodlistAdapter goodlistAdapter;
    GooddetailsAdapter gooddetailsAdapter;
    RecyclerView rv_details_fangyuanxiangqing;
    ImageView iv_gooddetails_zhuan;
    Button bt_details_yuyuekanfang;
    TextView tv_gooddetails_title,tv_details_jiage,tv_details_mianji,tv_details_huxing,tv_details_dianti,tv_details_chaoxiang;
    TextView tv_details_niandai,tv_details_fangyuanxiangqingtext,tv_details_louceng,tv_details_gongnuan;
    ImageView iv_details_fangguangjia,iv_details_xiaoqu,iv_fangyuan_fanhui;
    TextView tv_details_fangguanjianame,tv_details_fangguanjiajianjie,tv_details_xiaoquname,tv_details_xiaoqujianjie,tv_details_adress;
    CheckBox cb_details_shoucang;
    TextView tv_details_fukuanfangshi;
    Button bt_details_diahuazixun;
    TextView tv_details_xiaoquxiangqing;
    TextView tv_details_dianjizhankai;
    ConstraintLayout cl_details_dianjizhankai;
    ImageView iv_details_dianjizhankai;
    /**
     * fangyuanid comes from the intent, and userid from shared preferences (empty string when none
     * is stored). phone stays null until the detail reply supplies keeperPhone.
     */
    String fangyuanid,userid,phone;
    private PelvilioApp application;
    RequestOptions requestOptions;
    /**
     * Kept copy of houseIntroduction, whose length decides whether the expand control is shown.
     */
    String fangyuanxiangqing;
    /**
     * Set by the detail reply and by a successful addCollection; cancelCollection sends it back to
     * the server.
     */
    String collectionId;
    /**
     * Reused request list; cancelCollection clears it and puts only the current collectionId in
     * it.
     */
    List<String> listquxiao;
    TextView tv_gooddetails_yujishuijian;
    String regionId;
    ConstraintLayout cl_gooddetalis_cainixihuan;
    ViewPager vp_xuanhuan;
    /**
     * The same list instance is handed to BannerViewAdapter, so setDataList refills it in place
     * rather than replacing it, and the adapter sees the new pages after notifyDataSetChanged.
     */
    private List<View> views;
    private int autoCurrIndex = 0;
    private BannerViewAdapter mAdapter;
    /**
     * Runs parallel to the media pages and holds the tab index of each page. For example, a video,
     * two pictures and an apartment image give [0, 1, 1, 2].
     */
    private List<Integer> listint;
    /**
     * Index 0, 1 and 2 in both arrays must match the tab values stored in listint and used by
     * bannerqiehuan.
     */
    TextView[] tvbanner;
    ConstraintLayout[] clbanner;
    /**
     * Each flag is set true when the reply lacks that kind of media, so that bannerqiehuan hides
     * that tab's indicator with GONE instead of INVISIBLE.
     */
    Boolean shipinbl = false,tupianbl = false,huxingbl = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_details);
        StatusBarUtil.setStatusBar(GoodDetailsActivity.this,true,false);
        if (application == null) {
            application = (PelvilioApp) getApplication();
        }
        application.addActivity_(this);
        initView();
        initViewvo();
    }
    /**
     * Creates views and listint and attaches the pager adapter. Both lists are still empty here;
     * the detail reply fills them later.
     */
    private void initViewvo() {
        cl_gooddetalis_cainixihuan = findViewById(R.id.cl_gooddetalis_cainixihuan);
        tv_gooddetails_yujishuijian = findViewById(R.id.tv_gooddetails_yujishuijian);
        views = new ArrayList<>();
        listint = new ArrayList<>();
        vp_xuanhuan = findViewById(R.id.vp_xuanhuan);
        mAdapter = new BannerViewAdapter(views);
        vp_xuanhuan.setAdapter(mAdapter);
        vp_xuanhuan.setOffscreenPageLimit(0);
        vp_xuanhuan.setCurrentItem(autoCurrIndex);
        vp_xuanhuan.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page to its tab through listint. With [0, 1, 1, 2], selecting page 2
                // highlights tab 1.
                bannerqiehuan(listint.get(position));
                autoCurrIndex = position;
                View item = views.get(position);
                // Only pages that are not a MyJzvdStd player trigger a pause, so swiping from the
                // video to a picture stops playback.
                if (item instanceof MyJzvdStd) {
                    // 是视频
                    MyJzvdStd videoplayer = (MyJzvdStd) item;
                } else {
                    //是imageview
                    JzvdStd.goOnPlayOnPause();

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rebuilds every pager page from media maps that each carry "path" and, for images, "name". A
     * null list is treated as empty.
     */
    public void setDataList(List<Map<String, Object>> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (views == null) {
            views = new ArrayList<>();
        } else {
            views.clear();
        }
        // Each video player fills its whole page.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        // The multi-item and single-item branches build pages the same way: a path ending in mp4
        // becomes a player and anything else becomes an inflated image page. Only the single-item
        // branch resets autoCurrIndex.
        if (list.size() > 1) {
            //说明是轮播图列表
            for (int i = 0; i < list.size(); i++) {
                // Each media path is relative, so it is prefixed with the same host that the
                // keeper and region images use.
                String url = "http://house.example/" + list.get(i).get("path").toString();
                // getFileExtensionFromUrl takes the text after the last dot. For example,
                // ".../a.mp4" gives "mp4". The comparison is case-sensitive, so "MP4" is built as
                // an image page.
                boolean isvideo = MimeTypeMap.getFileExtensionFromUrl(url).equals("mp4");//判断视频还是图片
                if (isvideo) {
                    // The player is given the proxy URL rather than the direct one. The proxy
                    // comes from PelvilioApp.getProxy.
                    String proxyUrl = PelvilioApp.getProxy(GoodDetailsActivity.this).getProxyUrl(url);
                    //视频
                    MyJzvdStd videoplayer = new MyJzvdStd(GoodDetailsActivity.this);
                    videoplayer.setLayoutParams(params);
                    videoplayer.setUp(proxyUrl,"");
                    // Playback starts as soon as the page is built, not when the page is first
                    // selected.
                    videoplayer.startVideo();
                    views.add(videoplayer);
                } else {
                    //图片
                    View v = LayoutInflater.from(GoodDetailsActivity.this).inflate(R.layout.fangyuanbanner, null);
                    TextView tv_fangyuanbanner = v.findViewById(R.id.tv_fangyuanbanner);
                    ImageView imageView = v.findViewById(R.id.iv_bannerfangyuan);
                    tv_fangyuanbanner.setText(list.get(i).get("name").toString());
                    Glide.with(GoodDetailsActivity.this).load(url).apply(options).into(imageView);
                    views.add(v);
                }
            }
        } else if (list.size() == 1) {
            autoCurrIndex = 0;
            String url = "http://house.example/" + list.get(0).get("path").toString();
            boolean isvideo = MimeTypeMap.getFileExtensionFromUrl(url).equals("mp4");
            if (isvideo) {
                //视频
                url = PelvilioApp.getProxy(GoodDetailsActivity.this).getProxyUrl(url);
                MyJzvdStd videoplayer = new MyJzvdStd(GoodDetailsActivity.this);
                videoplayer.setLayoutParams(params);
                videoplayer.setUp(url,"");
                videoplayer.startVideo();
                views.add(videoplayer);
            }else{
                //说明地址是图片
                View v = LayoutInflater.from(GoodDetailsActivity.this).inflate(R.layout.fangyuanbanner, null);
                TextView tv_fangyuanbanner = v.findViewById(R.id.tv_fangyuanbanner);
                tv_fangyuanbanner.setText(list.get(0).get("name").toString());
                ImageView imageView = v.findViewById(R.id.iv_bannerfangyuan);
                Glide.with(GoodDetailsActivity.this).load(url).apply(options).into(imageView);
                views.add(v);
            }
        }else{
            //说明因为这房子获取不到轮播图列表，随便来一个进去
            View v = LayoutInflater.from(GoodDetailsActivity.this).inflate(R.layout.fangyuanbanner, null);
            TextView tv_fangyuanbanner = v.findViewById(R.id.tv_fangyuanbanner);
            tv_fangyuanbanner.setVisibility(View.GONE);
            ImageView imageView = v.findViewById(R.id.iv_bannerfangyuan);
            imageView.setImageResource(R.mipmap.detailskong);
            views.add(v);
        }
        // Needed for the pager to show the rebuilt pages, because views was changed in place.
        mAdapter.notifyDataSetChanged();
    }
    private void initView() {
        listquxiao = new ArrayList<>();
        // When no user is stored this is the empty string, which cancelCollection later sends as
        // 0.
        userid = getSharedPreferences("PelvilioUser",MODE_PRIVATE).getString("userid","");
        requestOptions = new RequestOptions();
        // The placeholder and error images are shared by the keeper photo and the region thumbnail
        // loads.
        requestOptions.placeholder(R.mipmap.fangyuankong);
        requestOptions.error(R.mipmap.fangyuankong);
        bt_details_yuyuekanfang = findViewById(R.id.bt_details_yuyuekanfang);
        bt_details_yuyuekanfang.setOnClickListener(this);

        fangyuanid = getIntent().getStringExtra("id");

        rv_details_cainixihuan = findViewById(R.id.rv_details_cainixihuan);
        goodlist = new ArrayList<>();

        goodlistAdapter= new GoodlistAdapter(GoodDetailsActivity.this,goodlist);
        // Opening a related house starts a new instance of this same activity with that house's
        // id, so the detail screens stack.
        goodlistAdapter.setItemClickListener(new GoodlistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.setClass(GoodDetailsActivity.this,GoodDetailsActivity.class);
                intent.putExtra("id",goodlist.get(position).get("houseId").toString());
                startActivity(intent);
            }
        });
        rv_details_cainixihuan.setLayoutManager(new LinearLayoutManager(GoodDetailsActivity.this));
        rv_details_cainixihuan.setAdapter(goodlistAdapter);

        rv_details_fangyuanxiangqing = findViewById(R.id.rv_details_fangyuanxiangqing);
        // The flexbox manager wraps facility items into rows instead of a single column.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(GoodDetailsActivity.this);
        rv_details_fangyuanxiangqing.setLayoutManager(layoutManager);
        gooddetailslist = new ArrayList<>();
        gooddetailsAdapter = new GooddetailsAdapter(GoodDetailsActivity.this,gooddetailslist);
        rv_details_fangyuanxiangqing.setAdapter(gooddetailsAdapter);


        iv_gooddetails_zhuan = findViewById(R.id.iv_gooddetails_zhuan);
        tv_gooddetails_title = findViewById(R.id.tv_gooddetails_title);
        tv_details_jiage = findViewById(R.id.tv_details_jiage);
        tv_details_mianji = findViewById(R.id.tv_details_mianji);
        tv_details_huxing = findViewById(R.id.tv_details_huxing);
        tv_details_dianti = findViewById(R.id.tv_details_dianti);
        tv_details_chaoxiang = findViewById(R.id.tv_details_chaoxiang);
        tv_details_niandai = findViewById(R.id.tv_details_niandai);
        tv_details_fangyuanxiangqingtext = findViewById(R.id.tv_details_fangyuanxiangqingtext);
        iv_details_fangguangjia = findViewById(R.id.iv_details_fangguangjia);
        tv_details_fangguanjianame = findViewById(R.id.tv_details_fangguanjianame);
        tv_details_fangguanjiajianjie = findViewById(R.id.tv_details_fangguanjiajianjie);
        iv_details_xiaoqu = findViewById(R.id.iv_details_xiaoqutu);
        tv_details_xiaoquname = findViewById(R.id.tv_details_xiaoquname);
        tv_details_xiaoqujianjie = findViewById(R.id.tv_details_xiaoqujianjie);
        tv_details_adress = findViewById(R.id.tv_details_adress);
        cb_details_shoucang = findViewById(R.id.cb_details_shoucang);
        tv_details_gongnuan = findViewById(R.id.tv_details_gongnuan);
        tv_details_louceng = findViewById(R.id.tv_details_louceng);
        cl_details_dianjizhankai = findViewById(R.id.cl_details_dianjizhankai);
        cl_details_dianjizhankai.setOnClickListener(this);
        cb_details_shoucang.setOnClickListener(this);
        tv_details_dianjizhankai = findViewById(R.id.tv_details_dianjizhankai);
        iv_details_dianjizhankai = findViewById(R.id.iv_details_dianjizhankai);


        tv_details_fukuanfangshi = findViewById(R.id.tv_details_fukuanfangshi);
        tv_details_fukuanfangshi.setOnClickListener(this);
        bt_details_diahuazixun = findViewById(R.id.bt_details_diahuazixun);
        bt_details_diahuazixun.setOnClickListener(this);
        tv_details_xiaoquxiangqing = findViewById(R.id.tv_details_xiaoquxiangqing);
        tv_details_xiaoquxiangqing.setOnClickListener(this);
        iv_fangyuan_fanhui = findViewById(R.id.iv_fangyuan_fanhui);
        iv_fangyuan_fanhui.setOnClickListener(this);
        tvbanner = new TextView[3];
        tvbanner[0] = findViewById(R.id.tv_gooddetails_shipin);
        tvbanner[0].setOnClickListener(this);
        tvbanner[1] = findViewById(R.id.tv_gooddetails_tu);
        tvbanner[1].setOnClickListener(this);
        tvbanner[2] = findViewById(R.id.tv_gooddetails_huxing);
        tvbanner[2].setOnClickListener(this);
        clbanner = new ConstraintLayout[3];
        clbanner[0] = findViewById(R.id.cl_gooddetalis_shipin);
        clbanner[1] = findViewById(R.id.cl_gooddetalis_tu);
        clbanner[2] = findViewById(R.id.cl_gooddetalis_huxing);

        // The request is asynchronous. The response callback fills listint, views and mAdapter,
        // which initViewvo creates after initView returns, so it relies on the callback running
        // after onCreate has finished. bannerqiehuan(0) here runs before any response arrives,
        // while all three "missing" flags are still false; the reply lights page 0's tab again.
        houseDetail();
        bannerqiehuan(0);
    }
    /**
     * Resets all three tabs to white text with their indicators INVISIBLE, then turns the
     * indicators of missing media GONE, then shows tab i and colours it. For example, with i = 1
     * and only shipinbl set, indicator 0 is GONE, indicator 1 is VISIBLE and indicator 2 is
     * INVISIBLE.
     */
    private void bannerqiehuan(int i){
        for (int tab = 0; tab < 3; tab++) {
            tvbanner[tab].setTextColor(Color.parseColor("#FFffff"));
            clbanner[tab].setVisibility(View.INVISIBLE);
        }
        if (shipinbl) {
            clbanner[0].setVisibility(View.GONE);
        }
        if (tupianbl) {
            clbanner[1].setVisibility(View.GONE);
        }
        if (huxingbl) {
            clbanner[2].setVisibility(View.GONE);
        }
        // Tab i is made visible even if its flag marked it missing, so callers must pass a tab
        // that has pages.
        clbanner[i].setVisibility(View.VISIBLE);
        tvbanner[i].setTextColor(Color.parseColor("#FF9F00"));
    }
    /**
     * Posts the user id and house id. Every view, list and flag that depends on the house is
     * filled in the callback, on the main thread that Retrofit callbacks use on Android.
     */
    private void houseDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userid);
        map.put("houseId", fangyuanid);
        HttpMethods.getInstance().houseDetail(new Callback<Data<Map<String,Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
                // The reply can arrive after the screen is closed; returning here keeps it from
                // touching destroyed views.
                if (isDestroyed()) return;
                // Only status 1 is handled. Any other status leaves the pager with no pages and
                // every field at its layout default.
                if(response.body().getStatus() ==  1){
                    ///////////////////轮播图开始///////////////////////
                    Map<String,Object> houseMedia = (Map<String, Object>) response.body().getInfo().get("houseMedia");
                    List<Map<String,Object>> mediaList = new ArrayList<>();//把这三个轮播图拼在一个list里进行绑定适配器
                    // A medium counts as present only when its string form is longer than five
                    // characters. An empty map prints as "{}" (two characters) and so counts as
                    // absent, which hides tab 0.
                    if(houseMedia.get("houseVideo").toString().length() > 5){
                        //说明返回视频了
                        mediaList.add((Map<String, Object>) houseMedia.get("houseVideo"));
                        // Every mediaList entry gets a matching listint entry, keeping listint
                        // index-aligned with the pages that setDataList builds.
                        listint.add(0);
                    }else{
                        tvbanner[0].setVisibility(View.GONE);
                        clbanner[0].setVisibility(View.GONE);
                        shipinbl = true;
                    }
                    List<Map<String,Object>> houseMediaPics = new ArrayList<>();
                    houseMediaPics = (List<Map<String, Object>>) houseMedia.get("housePics");
                    // Each picture adds a tab-1 entry, so all pictures sit together after the
                    // video.
                    for(int i = 0;i < houseMediaPics.size();i++) {
                        mediaList.add(houseMediaPics.get(i));
                        listint.add(1);
                    }
                    if(houseMediaPics.size() < 1){
                        tupianbl = true;
                        tvbanner[1].setVisibility(View.GONE);
                        clbanner[1].setVisibility(View.GONE);
                    }
                    // The apartment image is appended last, which is why the third tab's click
                    // jumps to the final page.
                    if(houseMedia.get("houseApartmentImg").toString().length() > 5){
                        //说明返回了户型图
                        mediaList.add((Map<String, Object>) houseMedia.get("houseApartmentImg"));
                        listint.add(2);
                    }else{
                        huxingbl = true;
                        tvbanner[2].setVisibility(View.GONE);
                        clbanner[2].setVisibility(View.GONE);
                    }
                    setDataList(mediaList);
                    // Highlights the tab of the first page. For example, with no video and three
                    // pictures, listint is [1, 1, 1] and tab 1 lights. When there is no media at
                    // all, listint is empty and this call is skipped.
                    if (listint.size() > 0) bannerqiehuan(listint.get(0));
                    ///////////////////////轮播图wan///////////////////
                    if(response.body().getInfo().get("is_lock").toString().equals("1")){
                        bt_details_yuyuekanfang.setText("房源已被预订");
                        bt_details_yuyuekanfang.setBackgroundResource(R.drawable.bt_suoding);
                        bt_details_yuyuekanfang.setEnabled(false);
                    }
                    tv_gooddetails_title.setText(response.body().getInfo().get("houseTitle").toString());
                    tv_details_jiage.setText(response.body().getInfo().get("houseRent").toString());
                    Map<String,Object> houseSupport = (Map<String, Object>) response.body().getInfo().get("houseSupport");
                    tv_details_mianji.setText(houseSupport.get("houseArea").toString() + "㎡(建筑面积)");
                    tv_details_huxing.setText(houseSupport.get("houseApartment").toString());
                    tv_details_dianti.setText(houseSupport.get("hasElevator").toString());
                    tv_details_gongnuan.setText(houseSupport.get("heatType").toString());
                    tv_details_chaoxiang.setText(houseSupport.get("orientation").toString());
                    tv_details_louceng.setText(houseSupport.get("houseLevel").toString());
                    tv_details_niandai.setText(houseSupport.get("houseDecade").toString());
                    List<Map<String,Object>> houseFacility = (List<Map<String, Object>>) response.body().getInfo().get("houseFacility");
                    // Appended to the list the adapter already holds, then redrawn.
                    gooddetailslist.addAll(houseFacility);
                    gooddetailsAdapter.notifyDataSetChanged();
                    tv_details_fangyuanxiangqingtext.setText(response.body().getInfo().get("houseIntroduction").toString());
                    fangyuanxiangqing = response.body().getInfo().get("houseIntroduction").toString();
                    Log.i("devuser",response.body().getInfo().get("houseIntroduction").toString());
                    Map<String,Object> houseKeeper = (Map<String, Object>) response.body().getInfo().get("housekeeperInfo");
                    Glide.with(GoodDetailsActivity.this).load("http://house.example/" + houseKeeper.get("keeperImg").toString()).apply(requestOptions).into(iv_details_fangguangjia);
                    tv_details_fangguanjianame.setText(houseKeeper.get("keeperName").toString());
                    // Kept for the call button, which passes it to callPhone.
                    phone = houseKeeper.get("keeperPhone").toString();
                    tv_details_fangguanjiajianjie.setText(houseKeeper.get("keeperIntroduce").toString());
                    Log.i("devuser2",houseKeeper.get("keeperIntroduce").toString().length()+"'===");
                    // An introduction longer than 23 characters shows the expand control; a
                    // shorter one hides it.
                    if(fangyuanxiangqing.length() > 23){
                        //说明文字较长就显示点击展开
                        cl_details_dianjizhankai.setVisibility(View.VISIBLE);
                    }else{
                        cl_details_dianjizhankai.setVisibility(View.GONE);
                    }
                    //isSublet 1是转租  0不是
                    if(response.body().getInfo().get("isSublet").toString().equals("0")){
                        iv_gooddetails_zhuan.setVisibility(View.GONE);
                        tv_gooddetails_yujishuijian.setVisibility(View.GONE);
                    }else{
                        tv_gooddetails_yujishuijian.setText("预计"+response.body().getInfo().get("SubletTime").toString()+"可入住");
                    }
                    Map<String,Object> houseRegionInfo = (Map<String, Object>) response.body().getInfo().get("houseRegionInfo");
                    Glide.with(GoodDetailsActivity.this).load("http://house.example/" + houseRegionInfo.get("regionThumb").toString()).apply(requestOptions).into(iv_details_xiaoqu);
                    // Stored for the region button, which passes it to XiaoquActivity.
                    regionId = houseRegionInfo.get("regionId").toString();
                    tv_details_xiaoquname.setText(houseRegionInfo.get("regionName").toString());
                    tv_details_xiaoqujianjie.setText(houseRegionInfo.get("regionDesc").toString());
                    tv_details_adress.setText(houseRegionInfo.get("regionAddr").toString());
                    List<Map<String,Object>> inRental = (List<Map<String, Object>>) response.body().getInfo().get("InRental");
                    goodlist.addAll(inRental);
                    // The related-houses section is hidden when the reply returns no entries.
                    if(goodlist.size() < 1){
                        cl_gooddetalis_cainixihuan.setVisibility(View.GONE);
                    }else{
                        cl_gooddetalis_cainixihuan.setVisibility(View.VISIBLE);
                    }
                    goodlistAdapter.notifyDataSetChanged();
                    //保存collectionId，已收藏时勾选收藏
                    collectionId = response.body().getInfo().get("collectionId").toString();
                    if(response.body().getInfo().get("isCollect").toString().equals("1")){
                        cb_details_shoucang.setChecked(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                // A failed request is only logged, so the screen keeps no pages and its default
                // texts.
                t.printStackTrace();
            }
        }, map);
    }
    @Override
    public void onClick(View v) {
        // One Intent serves every branch that starts an activity; the other branches ignore it.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.tv_gooddetails_shipin:
                bannerqiehuan(0);
                // Page 0 is the video whenever one exists, because the reply adds the video first.
                vp_xuanhuan.setCurrentItem(0);
                break;
            case R.id.tv_gooddetails_tu:
                // The first picture's page: the first page whose tab in listint is 1.
                vp_xuanhuan.setCurrentItem(listint.indexOf(1));
                bannerqiehuan(1);
                break;
            case R.id.tv_gooddetails_huxing:
                // Relies on the apartment image being the last page appended by the reply.
                vp_xuanhuan.setCurrentItem(views.size()-1);
                bannerqiehuan(2);
                break;
            case R.id.iv_fangyuan_fanhui:
                finish();
                break;
            case R.id.bt_details_yuyuekanfang:
                intent.setClass(GoodDetailsActivity.this, YuYuekanfangActivity.class);
                intent.putExtra("fangyuanid", fangyuanid);
                startActivity(intent);
                break;
            case R.id.tv_details_fukuanfangshi:
                intent.setClass(GoodDetailsActivity.this,FukuangfangshiActivity.class);
                intent.putExtra("fangyuanid",fangyuanid);
                startActivity(intent);
                break;
            case R.id.bt_details_diahuazixun:
                callPhone(phone);
                break;
            case R.id.tv_details_xiaoquxiangqing:
                intent.setClass(GoodDetailsActivity.this,XiaoquActivity.class);
                intent.putExtra("regionId",regionId);
                startActivity(intent);
                break;
            case R.id.cl_details_dianjizhankai:
                // Toggles on the current label. Expanding allows 100 lines; any label other than
                // the collapsed-state text collapses back to 3 lines.
                if(tv_details_dianjizhankai.getText().toString().equals("点此展开")){
                    tv_details_fangyuanxiangqingtext.setMaxLines(100);
                    tv_details_dianjizhankai.setText("点此收回");
                    iv_details_dianjizhankai.setBackgroundResource(R.mipmap.shouhui);
                }else{
                    tv_details_fangyuanxiangqingtext.setMaxLines(3);
                    tv_details_dianjizhankai.setText("点此展开");
                    iv_details_dianjizhankai.setBackgroundResource(R.mipmap.diancizhankai);
                }
                break;
            case R.id.cb_details_shoucang:
                // A CheckBox has already flipped its checked state when the click arrives, so
                // isChecked is the state the user asked for. A failed request leaves the box
                // flipped.
                if(cb_details_shoucang.isChecked()){
                    addCollection();
                }else{
                    cancelCollection();
                }
                break;
        }
    }
    //打开拨号界面
    public void callPhone(String phoneNum){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player paused in onPause, so video follows the activity's visibility.
        JzvdStd.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JzvdStd.goOnPlayOnPause();
    }

    /**
     * 将View转换称Bitmap
     * @param view
     * @return
     */
    public static Bitmap convertViewToBitmap(View view){
        view.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        view.layout(0,0,view.getMeasuredWidth(),view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }
    /**
     * Sends the same user and house ids as the detail request. On status 1 it keeps the new
     * collectionId for a later cancel.
     */
    private void addCollection(){
        Map<String,Object> map = new HashMap<>();
        map.put("userId",userid);
        map.put("houseId",fangyuanid);
        HttpMethods.getInstance().addCollection(new Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
                // The box is set checked again here to confirm the state the click already set.
                if(response.body().getStatus() == 1){
                    collectionId = response.body().getInfo().get("collectionId").toString();
                    cb_details_shoucang.setChecked(true);
                }
            }

            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                t.printStackTrace();
            }
        },map);
    }
    /**
     * Sends the current collectionId as a one-element list. The user id is parsed as an int, so a
     * stored non-numeric id throws NumberFormatException, and an empty one becomes 0.
     */
    private void cancelCollection(){
        listquxiao.clear();
        listquxiao.add(collectionId);
        HttpMethods.getInstance().cancelCollection(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                if(response.body().getStatus() == 1){
                    cb_details_shoucang.setChecked(false);
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                t.printStackTrace();
            }
        }, userid.isEmpty() ? 0 : Integer.parseInt(userid),listquxiao);
    }
}
