/*
 * Runs a map-based house search: the map opens on the device's location, and each time the camera
 * settles its screen centre becomes the stored search centre and is reverse geocoded into two
 * address labels. The chosen radius, from the seek bar or the six distance labels, sets radius,
 * zoom and distance together and then huanquan clears the map, draws the circle and loads nearby
 * communities as markers whose zIndex is their index in xiaoqulist. Tapping a marker fills a
 * sliding list with that community's houses, and the list button pages through houses near the
 * centre. The filter popup is filled by two start-up requests, and its choices are stored in the
 * shared filter lists that every house or community request sends. huanquan and NearbyHouse read
 * the centre last stored by huoquweizhi, which stays at 0,0 until the first camera stop.
 */
package pelvilio.aotu.com.modulle.soufang.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.yinglan.scrolllayout.ScrollLayout;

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
import pelvilio.aotu.com.modulle.home.Activity.XiaoquActivity;
import pelvilio.aotu.com.modulle.home.Adapter.GoodlistAdapter;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.MyScrollLout;
import pelvilio.aotu.com.modulle.view.PopupWindowsoufangshaixuan;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;

/**
 * Serves as the click listener for every button registered in initView and as the map's marker
 * click listener; the two sliding lists use their own anonymous refresh listeners instead of this
 * class's.
 */
public class SoufangFragment extends Fragment implements View.OnClickListener, OnRefreshLoadmoreListener, AMap.OnMarkerClickListener {


    /**
     * The host activity cast to MainActivity, used only for the status bar calls in onStart and
     * onResume.
     */
    private MainActivity context;
    View view;

    MapView soufang_map;
    private UiSettings mUiSettings;
    public AMap aMap;

    public AMapLocationClient mLocationClient = null;   //声明AMapLocationClient类对象
    public AMapLocationListener mLocationListener;     //声明定位回调监听器
    public AMapLocationClientOption mLocationOption = null; //声明AMapLocationClientOption对象
    /**
     * Index i holds the label for step i+1, so index 0 is 0.5 km and index 5 is 3 km; setTvkm
     * colours by these indexes.
     */
    TextView[] tvkm;//左下角km数组
    /**
     * refreshLayout pages the houses of the tapped community through xiaoquhuoqu, and
     * srl_soufang_leibiao pages the houses near the centre through NearbyHouse.
     */
    SmartRefreshLayout refreshLayout, srl_soufang_leibiao;//小区列表的刷新加载控件
    TextView tv_soufang_xiaoquxiangqing, tv_soufang_xiaoquname, tv_soufang_dizhi, tv_soufang_shaixuan, tv_soufang_didianx, tv_soufang_dianji;
    /**
     * Backs goodlistAdapter; a marker tap clears and refills it, and load more appends to it.
     */
    List<Map<String, Object>> listxiaoqu;//小区列表内容
    /**
     * These four lists are handed to the popup at construction while still empty; screenConditions
     * and rentInterval refill them in place and pass them to the popup again.
     */
    List<Map<String, Object>> listzujin;//筛选租金
    List<Map<String, Object>> listchaoxiang;//筛选朝向
    List<Map<String, Object>> listfangyuantese;//房源特色
    List<Map<String, Object>> listgongnuanfangshi;//供暖方式
    /**
     * Backs goodlistliebiaoAdapter; it is cleared before page 1 is requested and each NearbyHouse
     * page is appended to it.
     */
    List<Map<String, Object>> listxiaoquleibiao;//小区列表
    LinearLayout ll_soufang_dingwei, ll_soufang_leibiao, ll_soufang_shaixuan;//定位、列表、筛选按钮

    GoodlistAdapter goodlistAdapter, goodlistliebiaoAdapter;//小区列表适配器
    RecyclerView rv_common, rv_soufang_leiiao;//小区列表内容
    MyScrollLout sl_xiaoqu_liebiao, sl_xiaoqufangyuan;//自定义滑动
    GeocodeSearch geocoderSearch;
    PopupWindowsoufangshaixuan popupWindowsoufangshaixuan;
    View parent;
    RangeSeekBar rs_soufang;//seekbar
    ConstraintLayout cl_soufang_top;//放在顶部头的布局
    ImageView iv_soufang_fanhui;//返回按钮

    /**
     * Radius in metres, always set together with distance and cengji; the start values match step
     * 1 (500 m, "0.5" km, zoom 15.8).
     */
    int radius = 500;//半径
    /**
     * Map zoom paired with the radius so the circle fits on screen; a larger radius gets a smaller
     * zoom.
     */
    float cengji = 15.8f;//地图层级
    /**
     * The same radius in kilometres as text, sent to both NearbyHouse and NearbySource.
     */
    String distance = "0.5";//半径的km
    /**
     * These two ids are sent as empty strings in every request; nothing in this fragment assigns
     * them.
     */
    String sectionId = "";//板块ID
    String businessId = "";//商圈ID
    String leaseType = "0";//租赁类型
    /**
     * The filter lists are replaced by the lists the popup passes back in its Onxuanze callback;
     * areaIds and hasElevator are never assigned here and go out empty.
     */
    List<String> rent = new ArrayList<>();//价格的id ,组
    List<String> directionIds = new ArrayList<>();//朝向的ID，组
    List<String> areaIds = new ArrayList<>();
    List<String> specialIds = new ArrayList<>();
    List<String> heatTypeIds = new ArrayList<>();
    String hasElevator = "";
    /**
     * Page for xiaoquhuoqu: reset to 1 on each marker tap and raised by one before each load more.
     */
    int page = 1;//页码
    /**
     * fangyuanpage pages NearbyHouse; userid comes from preferences in initView; zhuangtai becomes
     * 2 when NearbyHouse runs and 1 when the list panel exits, and the filter callback uses it to
     * decide whether to refetch the list.
     */
    int fangyuanpage = 1, userid, zhuangtai = 1;//zhuangtai：1是地图上的小区，2是房源列表

    /**
     * Region id of the last tapped marker, used by the details button and by xiaoquhuoqu; it stays
     * empty until a marker is tapped.
     */
    String xiaoquid = "";
    /**
     * Replaced on each successful NearbySource reply; onMarkerClick indexes it by the marker's
     * zIndex, so it must match the markers on the map.
     */
    List<Map<String, Object>> xiaoqulist;//地图上的小区名字和户数

    /**
     * Latitude and longitude of the map centre, written only by huoquweizhi; both stay 0 until the
     * first camera stop.
     */
    double zuobiaola = 0;
    double zuobiaolo = 0;
    /**
     * Index of the last tapped marker; it is stored but not read in this class.
     */
    int xiaoquxuanze;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        context = (MainActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_soufang, container, false);
        soufang_map = view.findViewById(R.id.soufang_map);//获取地图控件引用
        // The map view needs onCreate before getMap, and its other lifecycle calls are forwarded
        // in onResume, onPause, onSaveInstanceState and onDestroy.
        soufang_map.onCreate(savedInstanceState);//在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        if (aMap == null) {
            aMap = soufang_map.getMap();
        }
        initView();//initview
        return view;
    }

    //initview
    private void initView() {
        // Requires a numeric "userid" string in the "PelvilioUser" preferences; when the key is
        // missing the default "" makes Integer.parseInt throw NumberFormatException.
        userid = Integer.parseInt(getActivity().getSharedPreferences("PelvilioUser", Context.MODE_PRIVATE).getString("userid", ""));//登录的用户id
        ll_soufang_shaixuan = view.findViewById(R.id.ll_soufang_shaixuan);
        ll_soufang_shaixuan.setOnClickListener(this);
        // The first child of the activity's content view, used as the anchor when the filter popup
        // is shown at the bottom.
        parent = ((ViewGroup) getActivity()
                .findViewById(android.R.id.content)).getChildAt(0);//弹窗依附的根布局
        listzujin = new ArrayList<>();
        listchaoxiang = new ArrayList<>();
        listfangyuantese = new ArrayList<>();
        listgongnuanfangshi = new ArrayList<>();
        tv_soufang_shaixuan = view.findViewById(R.id.tv_soufang_shaixuan);//搜房的筛选按钮
        tv_soufang_shaixuan.setOnClickListener(this);
        iv_soufang_fanhui = view.findViewById(R.id.iv_soufang_fanhui);//返回按钮
        iv_soufang_fanhui.setOnClickListener(this);
        cl_soufang_top = view.findViewById(R.id.cl_soufang_top);

        ll_soufang_leibiao = view.findViewById(R.id.ll_soufang_leibiao);//类表按钮
        ll_soufang_leibiao.setOnClickListener(this);
        listxiaoquleibiao = new ArrayList<>();
        // The adapter is given the list itself, so later clear and addAll calls show up after
        // notifyDataSetChanged.
        goodlistliebiaoAdapter = new GoodlistAdapter(getActivity(), listxiaoquleibiao);//列表适配器
        rv_soufang_leiiao = view.findViewById(R.id.rv_soufang_leiiao);//列表
        rv_soufang_leiiao.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_soufang_leiiao.setAdapter(goodlistliebiaoAdapter);
        goodlistliebiaoAdapter.setItemClickListener(new GoodlistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();//房源详情
                intent.setClass(getActivity(), GoodDetailsActivity.class);
                // Reads "houseId" from the clicked row's map and calls toString on it, so every
                // row must carry that key.
                intent.putExtra("id", listxiaoquleibiao.get(position).get("houseId").toString());
                startActivity(intent);
            }
        });
        sl_xiaoqu_liebiao = view.findViewById(R.id.sl_xiaoqu_liebiao);//滑动小区类表
        srl_soufang_leibiao = view.findViewById(R.id.srl_soufang_leibiao);//小区列表的刷新加载控件
        tv_soufang_dizhi = view.findViewById(R.id.tv_soufang_dizhi);
        // Leaves the list usable while a refresh or load more is running.
        srl_soufang_leibiao.setDisableContentWhenRefresh(false);
        srl_soufang_leibiao.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page goes up before the request, so after a failed request the next load
                // more skips to the following page.
                fangyuanpage = fangyuanpage + 1;
                NearbyHouse();

            }
        });
        sl_xiaoqu_liebiao.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {
            @Override
            public void onChildScroll(int top) {

            }

            @Override
            public void onScrollProgressChanged(float currentProgress) {

            }

            @Override
            public void onScrollFinished(ScrollLayout.Status currentStatus) {
                // Compares the status by its name; once the panel has fully exited, the header is
                // hidden and the state returns to 1 so that filter changes only redraw the map.
                if (currentStatus.toString().equals("EXIT")) {
                    cl_soufang_top.setVisibility(View.GONE);
                    zhuangtai = 1;
                }
            }
        });
        tv_soufang_xiaoquxiangqing = view.findViewById(R.id.tv_soufang_xiaoquxiangqing);//小区详情按钮
        tv_soufang_xiaoquxiangqing.setOnClickListener(this);
        tv_soufang_xiaoquname = view.findViewById(R.id.tv_soufang_xiaoquname);
        //小区列表
        listxiaoqu = new ArrayList<>();
        goodlistAdapter = new GoodlistAdapter(getActivity(), listxiaoqu);
        rv_common = view.findViewById(R.id.rv_common);
        rv_common.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_common.setAdapter(goodlistAdapter);
        goodlistAdapter.setItemClickListener(new GoodlistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();//房源详情
                intent.setClass(getActivity(), GoodDetailsActivity.class);
                // Same detail launch as the nearby list, reading "houseId" from the community's
                // house list.
                intent.putExtra("id", listxiaoqu.get(position).get("houseId").toString());
                startActivity(intent);
            }
        });
        //刷新加载控件
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Asks xiaoquhuoqu for the next page of the same community; the reply is appended,
                // not replacing.
                page = page + 1;
                xiaoquhuoqu();


            }
        });
        sl_xiaoqufangyuan = view.findViewById(R.id.sl_xiaoqufangyuan);//可滑动的列表小区下的房源
        tv_soufang_didianx = view.findViewById(R.id.tv_soufang_didianx);

        ll_soufang_dingwei = view.findViewById(R.id.ll_soufang_dingwei);//定位按钮
        ll_soufang_dingwei.setOnClickListener(this);
        //地图定位
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);

        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {//定位点
                if (aMapLocation != null) {
                    // An error code of 0 means the fix succeeded; the camera then centres on it at
                    // zoom 14, and failures are only logged.
                    if (aMapLocation.getErrorCode() == 0) {
                        //定位成功，把地图移到当前位置
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 14));
                        Log.i("zhangcongcong", "成功=========" + aMapLocation.getCity());
                    } else {//定位失败
                        Log.e("zhangcongcong", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        };

        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // With a single fix, the most accurate recent fix and a 20000 ms timeout, each
        // startLocation yields one result, so the relocate button stops and starts the client
        // again.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果：
        mLocationOption.setOnceLocation(true);
        //获取最近精度最高的一次定位结果：
        mLocationOption.setOnceLocationLatest(true);

        mLocationOption.setHttpTimeOut(20000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

        //地图移动结束后获取中心点
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChangeFinish(CameraPosition arg0) {  //地图屏幕触摸位置改变
                huoquweizhi();

            }

            @Override
            public void onCameraChange(CameraPosition arg0) { //相机位置改变
            }
        });


        rs_soufang = view.findViewById(R.id.rs_soufang);
        // onRangeChanged only logs, so dragging changes nothing until the finger lifts in
        // onStopTrackingTouch.
        rs_soufang.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {


                Log.i("zhangcongcong", "-----" + leftValue);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

                // Reads the first thumb's value; the bar's value range is set outside this class.
                float shuzhi = view.getRangeSeekBarState()[0].value;


                // Values map to bands 20 wide: for example 35 fails the first test and passes
                // shuzhi < 40, giving step 2, radius 1000, "1" km and zoom 14.8; any value of 100
                // or more gives step 6.
                if (shuzhi < 20) {

                    setTvkm(1);
                    radius = 500;
                    distance = "0.5";
                    cengji = 15.8f;
                    huanquan();

                } else if (shuzhi < 40) {

                    setTvkm(2);
                    radius = 1000;
                    distance = "1";
                    cengji = 14.8f;
                    huanquan();


                } else if (shuzhi < 60) {
                    distance = "1.5";
                    setTvkm(3);
                    radius = 1500;
                    cengji = 14.2f;
                    huanquan();
                } else if (shuzhi < 80) {
                    distance = "2";
                    radius = 2000;
                    setTvkm(4);
                    cengji = 13.8f;
                    huanquan();
                } else if (shuzhi < 100) {
                    distance = "2.5";
                    cengji = 13.5f;
                    radius = 2500;
                    setTvkm(5);
                    huanquan();
                } else {
                    distance = "3";
                    cengji = 13.2f;
                    radius = 3000;
                    setTvkm(6);


                    huanquan();

                }
            }


        });


        // Filled in km1 to km6 order, so the array index matches the step that setTvkm highlights.
        tvkm = new TextView[6];
        tvkm[0] = view.findViewById(R.id.tv_soufang_km1);
        tvkm[1] = view.findViewById(R.id.tv_soufang_km2);
        tvkm[2] = view.findViewById(R.id.tv_soufang_km3);
        tvkm[3] = view.findViewById(R.id.tv_soufang_km4);
        tvkm[4] = view.findViewById(R.id.tv_soufang_km5);
        tvkm[5] = view.findViewById(R.id.tv_soufang_km6);

        for (int i = 0; i < tvkm.length; i++) {
            tvkm[i].setOnClickListener(this);
        }

        tv_soufang_dianji = view.findViewById(R.id.tv_soufang_dianji);
        tv_soufang_dianji.setOnClickListener(this);
        aMap.setOnMarkerClickListener(this);
        // The popup receives the four lists while they are still empty; the two requests below
        // fill them asynchronously, so the popup can open before the options arrive.
        popupWindowsoufangshaixuan = new PopupWindowsoufangshaixuan(getActivity(), listchaoxiang, listfangyuantese, listgongnuanfangshi, listzujin);
        screenConditions();//朝向等筛选条件
        rentInterval();//租金的筛选
        popupWindowsoufangshaixuan.setOnxuanze(new PopupWindowsoufangshaixuan.Onxuanze() {
            @Override
            public void Onxuanze(List<String> directionIds2, List<String> specialIds2, List<String> heatTypeIds2, List<String> rent2, String leaseType2) {

                // From here on, the fragment's filter fields refer to the lists the popup passed
                // in.
                directionIds = directionIds2;
                specialIds = specialIds2;
                heatTypeIds = heatTypeIds2;
                rent = rent2;
                leaseType = leaseType2;

                // State 1 means the map of communities is showing, so only the circle and markers
                // are refreshed. In state 2 the house list is requested again from page one as well
                // before the map is redrawn.
                if (zhuangtai == 1) {
                    huanquan();
                } else {
                    fangyuanpage = 1;
                    listxiaoquleibiao.clear();
                    NearbyHouse();
                    huanquan();
                }
                // Closes the popup only after the new filters are applied and the requests are
                // sent.
                popupWindowsoufangshaixuan.dismiss();
            }
        });


    }

    //逆地理编码，显示当前地址
    private void setCurrentLocationDetails(LatLonPoint latLonPoint) {
        // A new search object is created for every centre change, and each one issues one
        // asynchronous query.
        geocoderSearch = new GeocodeSearch(getActivity().getApplicationContext());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // 1000 is the success code; on a failure the address labels keep their text.
                if (i != 1000 || regeocodeResult == null) return;
                // Joins township and neighbourhood with no separator and puts the same text into
                // both address labels.
                String dizhi = regeocodeResult.getRegeocodeAddress().getTownship() + regeocodeResult.getRegeocodeAddress().getNeighborhood();
                tv_soufang_dizhi.setText(dizhi);
                tv_soufang_didianx.setText(dizhi);

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        // Searches within 25 metres of the point, using the AMap coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 25,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);


    }


    //当前坐标的房源列表
    public void NearbyHouse() {

        // Sets state 2 before the request, so later filter changes also refetch this list.
        zhuangtai = 2;
        // Sends longitude before latitude, then the radius in km, the filters and fangyuanpage;
        // each successful page is appended, and both refresh states end on success and on failure
        // so the spinner always stops.
        HttpMethods.getInstance().NearbyHouse(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                if (response.body().getStatus() == 1) {
                    listxiaoquleibiao.addAll((List) response.body().getInfo());
                    goodlistliebiaoAdapter.notifyDataSetChanged();
                }
                srl_soufang_leibiao.finishRefresh();
                srl_soufang_leibiao.finishLoadmore();
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                srl_soufang_leibiao.finishRefresh();
                srl_soufang_leibiao.finishLoadmore();
            }
        }, userid, zuobiaolo, zuobiaola, distance, sectionId, businessId, leaseType, rent, directionIds, areaIds, specialIds, heatTypeIds,
                hasElevator, fangyuanpage);

    }


    @Override
    public void onResume() {
        // The status bar style is set in both onStart and onResume, so it is restored whenever the
        // fragment returns to the front.
        StatusBarUtil.setStatusBar(context, false, true);
        soufang_map.onResume();
        super.onResume();
    }

    @Override
    public void onStart() {
        StatusBarUtil.setStatusBar(context, false, true);
        super.onStart();
    }

    /**
     * Adds one marker at la/lo whose icon shows label, and stores index as the marker's zIndex for
     * onMarkerClick.
     */
    public void setMarker(String label, double la, double lo, int index) {
        // The marker icon is this layout rendered to a bitmap, labelled with the text label.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.map_chuangti, null);
        TextView tv_mapchuangti_neirong = inflate.findViewById(R.id.tv_mapchuangti_neirong);
        tv_mapchuangti_neirong.setText(label);
        Bitmap bitmap = convertViewToBitmap(inflate);

        Bundle bundle = new Bundle();
        bundle.putInt("id", index);


        // zIndex carries the list index that onMarkerClick uses to find this community again; it
        // also sets the drawing order, so later markers draw above earlier ones.
        MarkerOptions options = new MarkerOptions().position(new LatLng(la, lo)).zIndex(index).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).draggable(false);
        aMap.addMarker(options);

    }


    /**
     * Measures the view with UNSPECIFIED specs so it takes its content size, lays it out at the
     * origin and returns its drawing cache as the bitmap.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }


    //km数组文字颜色变换
    private void setTvkm(int count) {

        // Highlights the first count labels and greys the rest; count runs from 1 to 6. A value above 6
        // would throw ArrayIndexOutOfBoundsException in the first loop.
        for (int i = 0; i < count; i++) {
            tvkm[i].setTextColor(Color.parseColor("#FF9F00"));
        }

        // Greys every label from index count up to 5; with count 6 this loop does nothing.
        for (int i = count; i < 6; i++) {

            tvkm[i].setTextColor(Color.parseColor("#999999"));

        }


    }

    //更换圆圈
    private void huanquan() {
        // Draws around the last stored centre with the radius in metres, zooming first so the
        // circle fits the chosen range.
        LatLng center = new LatLng(zuobiaola, zuobiaolo);
        // Zooms before clearing; clear removes the old circle and every marker, so markers from
        // earlier replies do not pile up.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(cengji));
        aMap.clear();
        aMap.addCircle(new CircleOptions()
                .center(center)
                .radius(radius)
                .fillColor(Color.parseColor("#2f5AC8FB"))
                .strokeColor(Color.parseColor("#2f5AC8FB"))
                .strokeWidth(1));

        // Markers are added later, when the community reply arrives, using the same centre and
        // radius.
        NearbySource();//周边小区
    }

    //获取当前屏幕中心点经纬度
    private void huoquweizhi() {

        // Centres on the map view: x is its X position plus half its width, so a view at 0 with
        // height 1600 gives y = 800.
        int left = soufang_map.getLeft();
        int top = soufang_map.getTop();
        int right = soufang_map.getRight();
        int bottom = soufang_map.getBottom();
        int x = (int) (soufang_map.getX() + (right - left) / 2);
        int y = (int) (soufang_map.getY() + (bottom - top) / 2);
        Log.i("zhangcongcong", "====x" + x + "====y" + y);
        Projection projection = aMap.getProjection();
        Point point = new Point(x, y);
        // Converts that screen point to map coordinates with the map's current projection.
        LatLng latLng = projection.fromScreenLocation(point);

        zuobiaola = latLng.latitude;
        zuobiaolo = latLng.longitude;
        // Only the stored centre and address change here; the circle and markers move only when
        // huanquan runs next.
        setCurrentLocationDetails(new LatLonPoint(zuobiaola, zuobiaolo));


    }

    @Override
    public void onClick(View v) {
        // Each km label sets the seek bar to the lower bound of its band (0, 20, 40, 60, 80, 100)
        // so the bar matches, then sets the same radius, distance and zoom as the bar would.
        switch (v.getId()) {

            case R.id.tv_soufang_km1:
                distance = "0.5";
                // Progress 0 falls in the first band, matching step 1.
                rs_soufang.setProgress(0);

                setTvkm(1);
                radius = 500;
                distance = "0.5";
                cengji = 15.8f;
                huanquan();
                break;
            case R.id.tv_soufang_km2:
                distance = "1";
                Log.i("zhangcongcong", "===2");
                rs_soufang.setProgress(20);

                setTvkm(2);
                radius = 1000;
                distance = "1";
                cengji = 14.8f;
                huanquan();
                break;
            case R.id.tv_soufang_km3:
                distance = "1.5";
                rs_soufang.setProgress(40);
                setTvkm(3);
                radius = 1500;
                cengji = 14.2f;
                huanquan();
                break;
            case R.id.tv_soufang_km4:
                distance = "2";
                rs_soufang.setProgress(60);
                distance = "2";
                radius = 2000;
                setTvkm(4);
                cengji = 13.8f;
                huanquan();
                break;
            case R.id.tv_soufang_km5:
                distance = "2.5";
                rs_soufang.setProgress(80);
                cengji = 13.5f;
                radius = 2500;
                setTvkm(5);
                huanquan();
                break;
            case R.id.tv_soufang_km6:
                distance = "3";
                rs_soufang.setProgress(100);
                cengji = 13.2f;
                radius = 3000;
                setTvkm(6);
                huanquan();
                break;
            // Redraws the circle and reloads communities at the current centre with the current
            // radius.
            case R.id.tv_soufang_dianji:

                huanquan();
                break;
            //小区详情
            case R.id.tv_soufang_xiaoquxiangqing:
                // Opens the details of the last tapped community; before any marker tap, regionId
                // is an empty string.
                Intent intent = new Intent();
                intent.setClass(getActivity(), XiaoquActivity.class);
                intent.putExtra("regionId", xiaoquid);
                startActivity(intent);

                break;
            //筛选条目
            case R.id.tv_soufang_shaixuan:
                // This control and the one below open the same popup at the bottom centre of the
                // content view.
                popupWindowsoufangshaixuan.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            case R.id.ll_soufang_shaixuan:
                popupWindowsoufangshaixuan.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.ll_soufang_leibiao:
                // Restarts nearby paging: reset the page, clear the rows, request page 1, then
                // open the panel and show its header.
                fangyuanpage = 1;
                listxiaoquleibiao.clear();
                NearbyHouse();
                sl_xiaoqu_liebiao.setToOpen();
                cl_soufang_top.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_soufang_fanhui:
                // Hides the header and exits the panel; the panel's scroll listener resets the
                // state when it reports EXIT.
                cl_soufang_top.setVisibility(View.GONE);
                sl_xiaoqu_liebiao.setToExit();
                break;
            //重新定位
            case R.id.ll_soufang_dingwei:
                // Stopping before starting makes the single-fix client deliver a fresh location,
                // which recentres the camera.
                mLocationClient.stopLocation();//停止定位
                mLocationClient.startLocation();

                break;
        }

    }

    //列表加载更多
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The fragment's own load-more handler only logs the header; the lists use the anonymous
        // listeners set in initView.
        Log.i("zhangcongcong", "=====" + refreshlayout.getRefreshHeader());


    }

    //列表刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {

    }

    //周边小区列表加房源数据
    private void NearbySource() {
        // Sends the centre, distance and filters without a page, so each reply holds every
        // community that is returned for the circle.
        HttpMethods.getInstance().NearbySource(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                if (response.body().getStatus() == 1) {
                    // Replaces xiaoqulist with the new reply, and marker i is built from element i
                    // so zIndex lookups line up.
                    xiaoqulist = (List) response.body().getInfo();

                    for (int i = 0; i < xiaoqulist.size(); i++) {
                        // The label is the name, a space, the count and a suffix, for example "A
                        // 12套"; latitude and longitude arrive as text, and Double.parseDouble
                        // throws if they are not numeric.
                        setMarker(xiaoqulist.get(i).get("regionName").toString() + " " + xiaoqulist.get(i).get("houseNum").toString() + "套", Double.parseDouble(xiaoqulist.get(i).get("regionLati").toString()), Double.parseDouble(xiaoqulist.get(i).get("regionLongi").toString()), i);

                    }

                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {

            }
        }, userid, zuobiaolo, zuobiaola, distance, sectionId, businessId, leaseType, rent, directionIds, areaIds, specialIds, heatTypeIds, hasElevator);

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.i("zhangcongcong", "=111=======111");
        page = 1;
        // The float zIndex cast back to int is the marker's index in xiaoqulist.
        xiaoquxuanze = (int) marker.getZIndex();
        xiaoquid = xiaoqulist.get((int) marker.getZIndex()).get("regionId").toString();
        tv_soufang_xiaoquname.setText(xiaoqulist.get((int) marker.getZIndex()).get("regionName").toString() + "(" + xiaoqulist.get((int) marker.getZIndex()).get("houseNum").toString() + ")");
        // Sends the filters, two empty strings, page 1 and the tapped region id; on reply it
        // replaces the rows and opens the house panel.
        HttpMethods.getInstance().ConditionalScreen(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                Log.i("zhangcongcong", "===sss==");
                // Cleared before the status check, so a reply with a status other than 1 leaves
                // the list empty.
                listxiaoqu.clear();
                if (response.body().getStatus() == 1) {

                    List<Map<String, Object>> backList = (List) response.body().getInfo();
                    listxiaoqu.addAll(backList);

                }
                goodlistAdapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // The panel opens only once the reply has arrived; on failure it stays as it was.
                sl_xiaoqufangyuan.setToOpen();
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                t.printStackTrace();

            }
        }, userid, sectionId, businessId, leaseType, rent, directionIds, areaIds, specialIds, heatTypeIds, hasElevator, "", page, "", xiaoqulist.get((int) marker.getZIndex()).get("regionId").toString());

        // Returning false lets the map also apply its default marker click handling.
        return false;
    }


    //地图上提供的小区的房源列表获取
    private void xiaoquhuoqu() {

        // Uses the community id saved by the last marker click, so load-more keeps paging the
        // same community even after the map's communities are reloaded.
        HttpMethods.getInstance().ConditionalScreen(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                // Appends the next page; only a marker tap clears this list.
                if (response.body().getStatus() == 1) {

                    List<Map<String, Object>> backList = (List) response.body().getInfo();
                    listxiaoqu.addAll(backList);

                }
                goodlistAdapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                t.printStackTrace();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        }, userid, sectionId, businessId, leaseType, rent, directionIds, areaIds, specialIds, heatTypeIds, hasElevator, "", page, "", xiaoquid);

    }

    @Override
    public void onPause() {

        // super.onPause runs first, then the map is paused.
        super.onPause();
        soufang_map.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map saves its state into the same bundle that the fragment saves.
        soufang_map.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the map after the fragment's own onDestroy has run.
        soufang_map.onDestroy();
    }


    //筛选中的朝向等筛选条目
    private void screenConditions() {
        // The only parameter sent is the user id, as an Integer in a raw map.
        Map params = new HashMap();
        params.put("userId", userid);
        HttpMethods.getInstance().screenConditions(new Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
                if (response.body().getStatus() == 1) {
                    // Each of the three arrays is turned into rows holding just "id" and "name"
                    // for the popup.
                    List<Map<String, Object>> orientationList = (List<Map<String, Object>>) response.body().getInfo().get("orientation");
                    // Clearing before refilling keeps repeated replies from adding duplicate
                    // options.
                    listchaoxiang.clear();
                    for (int i = 0; i < orientationList.size(); i++) {
                        Map<String, Object> chaoxiang = new HashMap<>();
                        chaoxiang.put("id", orientationList.get(i).get("directionId").toString());
                        chaoxiang.put("name", orientationList.get(i).get("direction").toString());
                        listchaoxiang.add(chaoxiang);
                    }
                    List<Map<String, Object>> specialList = (List<Map<String, Object>>) response.body().getInfo().get("specialList");
                    listfangyuantese.clear();
                    for (int i = 0; i < specialList.size(); i++) {
                        Map<String, Object> fangyuantese = new HashMap<>();
                        fangyuantese.put("id", specialList.get(i).get("specialId").toString());
                        fangyuantese.put("name", specialList.get(i).get("special").toString());
                        listfangyuantese.add(fangyuantese);
                    }
                    List<Map<String, Object>> heatingList = (List<Map<String, Object>>) response.body().getInfo().get("heatingType");
                    listgongnuanfangshi.clear();
                    for (int i = 0; i < heatingList.size(); i++) {
                        Map<String, Object> gongnuanfangshi = new HashMap<>();
                        gongnuanfangshi.put("id", heatingList.get(i).get("heatTypeId").toString());
                        gongnuanfangshi.put("name", heatingList.get(i).get("heatType").toString());
                        listgongnuanfangshi.add(gongnuanfangshi);
                    }
                    // Passes the refilled lists to the popup; the rent list goes separately in
                    // rentInterval.
                    popupWindowsoufangshaixuan.setlist(listchaoxiang, listfangyuantese, listgongnuanfangshi);

                }
            }

            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                t.printStackTrace();
            }
        }, params);
    }


    //租金的
    private void rentInterval() {
        Map params = new HashMap();
        params.put("userId", userid);

        HttpMethods.getInstance().rentInterval(new Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
                if (response.body().getStatus() == 1) {
                    List<Map<String, Object>> rentlist = (List<Map<String, Object>>) response.body().getInfo().get("rentList");
                    listzujin.clear();
                    // A catch-all entry with id "-1" and the range 0 to 10000 is put first, ahead
                    // of the server's rent ranges.
                    Map<String, Object> buxian = new HashMap<>();
                    buxian.put("id", "-1");
                    buxian.put("min", 0);
                    buxian.put("max", 10000);

                    buxian.put("jinname", "不限");
                    listzujin.add(buxian);

                    for (int i = 0; i < rentlist.size(); i++) {
                        // "values" must hold a comma, for example "1000,2000" gives min "1000" and
                        // max "2000" as strings; without a comma split[1] throws
                        // ArrayIndexOutOfBoundsException.
                        String[] split = rentlist.get(i).get("values").toString().split(",");

                        Map<String, Object> zujin = new HashMap<>();
                        zujin.put("id", rentlist.get(i).get("rentId").toString());
                        zujin.put("jinname", rentlist.get(i).get("rent").toString());
                        zujin.put("min", split[0]);
                        // Server rows store min and max as strings, while the first entry stores
                        // them as Integers.
                        zujin.put("max", split[1]);
                        listzujin.add(zujin);
                    }
                    // Hands the rebuilt list to the popup, with the catch-all entry at position 0.
                    popupWindowsoufangshaixuan.setZujinlist(listzujin);

                }
            }

            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                t.printStackTrace();
            }
        }, params);
    }

}
