/*
 * Builds the home screen. It inflates the layout, configures an auto-playing image carousel and a
 * horizontal list, then sends two server requests whose callbacks fill the shared lists imgPaths
 * and shouyelist and refresh the views bound to them. The carousel starts scrolling only once its
 * request returns a status of 1. The list adapter is created over the same list object that the
 * callback later appends to, so both must stay the same instance. Taps on the search text,
 * category rows and "view all" controls go through onClick, which opens search, list or detail
 * screens with string extras or hands the map action to a callback registered by the host.
 */
package pelvilio.aotu.com.modulle.home.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.modulle.MainActivity;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.home.Activity.GoodDetailsActivity;
import pelvilio.aotu.com.modulle.home.Activity.GoosListActivity;
import pelvilio.aotu.com.modulle.home.Activity.SousuoActivity;
import pelvilio.aotu.com.modulle.home.Adapter.ShouyeAdapter;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private View view;
    TextView tv_home_sousuo;
    LinearLayout ll_home_zhengzu, ll_home_hezu, ll_home_dituzhaofang, ll_home_quabu;
    Button bt_shouye_gengduoziyuan;
    TextView tv_home_pinzhijingxuan;
    /**
     * Holds the host activity, cast to MainActivity in onCreateView, so hosting this fragment in
     * any other activity makes that cast throw ClassCastException. It is passed to the status-bar
     * helper on start and resume.
     */
    private MainActivity context;
    private Banner banner;
    private RecyclerView rv_shouye;
    /**
     * Created once with the fragment and handed to the banner before any data exists. The banner
     * callback appends full image URLs to it and passes it to the banner again before starting
     * playback.
     */
    List<String> imgPaths = new ArrayList<>();
    /**
     * Replaced by a new empty list in initView and shared by reference with ShouyeAdapter. The
     * request callback appends rows to this same object, and item clicks read a row's houseId from
     * it by position.
     */
    List<Map<String, Object>> shouyelist;
    ShouyeAdapter shouyeAdapter;
    /**
     * Null until the host calls setOnwoyaosoufang. onClick checks for null, so tapping the map row
     * does nothing when no listener is set.
     */
    Onwoyaosoufang onwoyaosoufang;

    // 地图找房回调接口
    public interface Onwoyaosoufang {
        /**
         * Called from onClick when the map-search row is tapped. The fragment starts no screen
         * itself for that row and leaves navigation to the implementer.
         */
        public void woyaosoufang();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = (MainActivity) getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. initView looks up children on this view, so it must run after
        // inflation.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        //        初始化视图
        initView();

        return view;
    }

    @Override
    public void onResume() {
        /**
         * 设置状态栏
         */
        StatusBarUtil.setStatusBar(context, true, false);
        // The status bar is applied with the same arguments in both onStart and onResume, so it is
        // set again each time the screen becomes visible.
        super.onResume();
    }

    @Override
    public void onStart() {
        /**
         * 设置状态栏
         */
        StatusBarUtil.setStatusBar(context, true, false);
        super.onStart();
    }


    /**
     * 初始化视图
     */
    private void initView() {
        banner = (Banner) view.findViewById(R.id.ban_home);
        // 设置Banner样式
        banner.setBannerStyle(1);
        // 设置图片加载器
        banner.setImageLoader(new ImageLoaderBanner());
        // imgPaths is normally still empty at this point. The real images arrive in
        // bannerRequest's callback, which calls setImages again and then start().
        banner.setImages(imgPaths); // 加载图片
        // 设置Banner过渡效果
        banner.setBannerAnimation(Transformer.Default);
        // 设置是否自动轮播
        banner.isAutoPlay(true);
        // 设置轮播时间
        banner.setDelayTime(2500);//设置轮播时间
        // 设置指示器位置
        banner.setIndicatorGravity(6);

        //        优质房源
        rv_shouye = (RecyclerView) view.findViewById(R.id.rv_shouye);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//列表水平展示
        rv_shouye.setLayoutManager(layoutManager);
        // This list must exist before the adapter is built on the next lines, and the adapter must
        // exist before highQualityHousingSource runs, because that request's callback appends to
        // this list and notifies that adapter.
        shouyelist = new ArrayList<>();

        shouyeAdapter = new ShouyeAdapter(getActivity(), shouyelist);
        rv_shouye.setAdapter(shouyeAdapter);

        tv_home_sousuo = (TextView) view.findViewById(R.id.tv_home_sousuo);
        tv_home_sousuo.setOnClickListener(this);

        // Both requests are sent without waiting for each other. Each callback updates only its
        // own view, so the order in which they complete does not matter.
        bannerRequest();

        highQualityHousingSource();

        shouyeAdapter.setItemClickListener(new ShouyeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GoodDetailsActivity.class);
                // position indexes shouyelist directly. The row's houseId value is converted with
                // toString, so a row without a houseId key would throw NullPointerException here.
                intent.putExtra("id", shouyelist.get(position).get("houseId").toString());
                startActivity(intent);
            }
        });

        ll_home_zhengzu = (LinearLayout) view.findViewById(R.id.ll_home_zhengzu);
        ll_home_hezu = (LinearLayout) view.findViewById(R.id.ll_home_hezu);
        ll_home_dituzhaofang = (LinearLayout) view.findViewById(R.id.ll_home_dituzhaofang);
        ll_home_quabu = (LinearLayout) view.findViewById(R.id.ll_home_quabu);
        ll_home_zhengzu.setOnClickListener(this);
        ll_home_hezu.setOnClickListener(this);
        ll_home_dituzhaofang.setOnClickListener(this);
        ll_home_quabu.setOnClickListener(this);


        tv_home_pinzhijingxuan = (TextView) view.findViewById(R.id.tv_home_pinzhijingxuan);
        tv_home_pinzhijingxuan.setOnClickListener(this);
        bt_shouye_gengduoziyuan = (Button) view.findViewById(R.id.bt_shouye_gengduoziyuan);
        bt_shouye_gengduoziyuan.setOnClickListener(this);
    }

    /**
     * banner广告
     */
    private void bannerRequest() {
        HashMap<String, Object> map = new HashMap<>();

        Callback<Data<List<Map<String, Object>>>> requestCallback = new Callback<Data<List<Map<String, Object>>>>() {
            @Override
            public void onResponse(Call<Data<List<Map<String, Object>>>> call, Response<Data<List<Map<String, Object>>>> response) {
                // Skips the update once the fragment is no longer attached, because the response
                // can arrive after the user has left the screen.
                if (getActivity() == null || !isAdded()) return;
                if (response.body().getStatus() == 1) {
                    for (int i = 0; i < response.body().getInfo().size(); i++) {
                        // Each entry's bannerurl value is appended to a fixed host prefix. For two
                        // entries with values a.jpg and b.jpg, the list gains two absolute URLs
                        // ending in those names, added after any entries already present.
                        imgPaths.add("http://homes.example/" + response.body().getInfo().get(i).get("bannerurl").toString());
                    }
                    banner.setImages(imgPaths);
                    // Playback begins only here, on a status of 1. Any other status, or a failure,
                    // leaves a freshly built banner holding no images and not started.
                    banner.start();//开始滚动
                }
            }

            @Override
            public void onFailure(Call<Data<List<Map<String, Object>>>> call, Throwable t) {
                t.printStackTrace();
            }
        };

        // The map is sent empty, so the request carries no query parameters.
        HttpMethods.getInstance().bannerRequest(requestCallback, map);
    }


    /**
     * banner广告页
     */
    public class ImageLoaderBanner extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The background drawable shows behind the image while Glide loads. The same mipmap
            // serves as the placeholder during loading and as the image shown if loading fails.
            // path is one of the URL strings from imgPaths.
            imageView.setBackgroundResource(R.drawable.shouye_banner);
            RequestOptions options = new RequestOptions();
            options.placeholder(R.mipmap.bannerkong);
            options.error(R.mipmap.bannerkong);
            Glide.with(context)
                    .load(path)
                    .apply(options)
                    .into(imageView);
        }
    }


    /**
     * 优质房源
     */
    private void highQualityHousingSource() {
        HashMap<String, Object> map = new HashMap<>();

        Callback<Data<List<Map<String, Object>>>> requestCallback = new Callback<Data<List<Map<String, Object>>>>() {
            @Override
            public void onResponse(Call<Data<List<Map<String, Object>>>> call, Response<Data<List<Map<String, Object>>>> response) {
                // Rows are appended rather than replacing the list. notifyDataSetChanged then
                // redraws every item because no specific range is reported.
                if (response.body().getStatus() == 1) {
                    for (int i = 0; i < response.body().getInfo().size(); i++) {
                        shouyelist.add(response.body().getInfo().get(i));
                    }
                    shouyeAdapter.notifyDataSetChanged();
                }
            }


            @Override
            public void onFailure(Call<Data<List<Map<String, Object>>>> call, Throwable t) {
                t.printStackTrace();
            }
        };

        // As with the banner, an empty map is sent, so no query parameters are added.
        HttpMethods.getInstance().highQualityHousingSource(requestCallback, map);
    }

    @Override
    public void onClick(View v) {
        // A new Intent is built on every click and configured per case. For the map row it is
        // never used.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_home_sousuo://搜索
                intent.setClass(getActivity(), SousuoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_home_zhengzu://我要整租
                intent.setClass(getActivity(), GoosListActivity.class);
                intent.putExtra("state", "2");
                intent.putExtra("zhenghezu", "1");
                startActivity(intent);
                break;
            case R.id.ll_home_hezu://我要合租
                intent.setClass(getActivity(), GoosListActivity.class);
                intent.putExtra("state", "3");
                intent.putExtra("zhengzu", "2");
                startActivity(intent);
                break;
            case R.id.ll_home_dituzhaofang://我要地图找房
                if(onwoyaosoufang != null){
                    onwoyaosoufang.woyaosoufang();
                }
                break;
            // This case and the next two open the list screen with the same single extra, state
            // "4", so the three controls behave identically.
            case R.id.ll_home_quabu://品质精选全部
                intent.setClass(getActivity(), GoosListActivity.class);
                intent.putExtra("state", "4");
                startActivity(intent);
                break;
            case R.id.bt_shouye_gengduoziyuan://更多资源
                intent.setClass(getActivity(), GoosListActivity.class);
                intent.putExtra("state", "4");
                startActivity(intent);
                break;
            case R.id.tv_home_pinzhijingxuan://品质精选全部
                intent.setClass(getActivity(), GoosListActivity.class);
                intent.putExtra("state", "4");
                startActivity(intent);
                break;
        }
    }

    // 设置地图找房回调接口
    public void setOnwoyaosoufang(Onwoyaosoufang onwoyaosoufang) {
        // Passing null turns the map row back into a no-op. Only one listener is held, and a later
        // call replaces the earlier one.
        this.onwoyaosoufang = onwoyaosoufang;
    }
}
