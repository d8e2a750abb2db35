/*
 * Shows a paged, filterable list of rental listings fetched from the server, with a search box,
 * four filter drop-downs (location, lease type, rent, extra conditions) and a sort drop-down, all
 * anchored under the filter bar. onCreate registers the activity with the application object and
 * calls initView. initView reads the launching intent to preset the keyword, lease type or region,
 * builds the popups over shared option lists, then requests the region, business, rent and
 * condition options and the first page of results. Each popup's selection callback writes into the
 * activity's filter fields, resets page to 1, clears goodlist and calls ConditionalScreen, which
 * sends every current filter and appends the returned rows to goodlist. Pull-to-refresh and
 * load-more drive the same method, so goodlist, page and the filter fields are the state that
 * every request path shares.
 */
package pelvilio.aotu.com.modulle.home.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import pelvilio.aotu.com.modulle.home.Adapter.GoodlistAdapter;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.PopupWindowpaixu;
import pelvilio.aotu.com.modulle.view.PopupWindowweizhi;
import pelvilio.aotu.com.modulle.view.PopupWindowzhenghezu;
import pelvilio.aotu.com.modulle.view.PopupWindowzhengshaixuan;
import pelvilio.aotu.com.modulle.view.PopupWindowzhengzujin;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;

/**
 * Acts as its own click listener for the filter bar and as the refresh and load-more listener of
 * the SmartRefreshLayout, so both kinds of input end in ConditionalScreen.
 */
public class GoosListActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshLoadmoreListener {


    /**
     * Icon inside the sort button; the sort click sets its image after clearing the four filter
     * arrows, since it has no slot in iv.
     */
    ImageView iv_details_zonghe;
    private PelvilioApp application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens for the search box, so
        // the filter bar and list keep their layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StatusBarUtil.setStatusBar(this, true, false);
        setContentView(R.layout.activity_goos_list);
        if (application==null) {
            application= (PelvilioApp) getApplication();
        }
        application.addActivity_(this);
        // initView must run after setContentView, because every findViewById in it reads the
        // inflated activity_goos_list layout.
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Treats the toolbar's up arrow, enabled in initView, as a back press; returning true for
        // every item reports any menu item as handled.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    TextView tv_goodlist_weizhi;
    TextView tv_goodlist_zhenghezu;
    TextView tv_goodlist_zujin;
    SmartRefreshLayout refreshLayout;
    ConstraintLayout cl_goodlist_weizhi, cl_goodlist_zhenghezu, cl_goodlist_zujin, cl_goodlist_shaixuan;
    Toolbar tb_goodslist;
    /**
     * Arrow icons of the four filter-bar buttons in the order location, lease type, rent,
     * conditions; ivclick uses these indexes 0 to 3.
     */
    ImageView[] iv;

    PopupWindowpaixu popupWindowpaixu;
    /**
     * Region options as id/name maps; after regionList succeeds, index 0 is the 不限 entry with an
     * empty id. The same list object is passed to PopupWindowweizhi.
     */
    List<Map<String, Object>> quyulist;
    /**
     * Business-area options in the same id/name shape with the 不限 entry at index 0, filled by
     * businessList.
     */
    List<Map<String, Object>> shangquanlist;
    PopupWindowweizhi popupWindowweizhi;

    /**
     * Rent ranges as maps with id, jinname, min and max; index 0 is the 不限 entry that rentInterval
     * adds before the server rows.
     */
    List<Map<String, Object>> zujinlist;
    PopupWindowzhenghezu popupWindowzhenghezu;

    PopupWindowzhengzujin popupWindowzhengzujin;

    /**
     * Option lists of the screening popup, each entry an id/name map, filled by screenConditions
     * and shared with PopupWindowzhengshaixuan.
     */
    List<Map<String, Object>> listchaoxiang;
    List<Map<String, Object>> listmianji;
    List<Map<String, Object>> listfangyuantese;
    List<Map<String, Object>> listgongnuanfangshi;
    List<Map<String, Object>> listyouwudianti;
    PopupWindowzhengshaixuan popupWindowzhengshaixuan;

    InputMethodManager manager;

    RecyclerView rv_common;
    /**
     * Rows shown by the adapter; created once in initView and afterwards only cleared or appended
     * to in place.
     */
    List<Map<String, Object>> goodlist;
    GoodlistAdapter goodlistAdapter;

    /*参数*/
    int page = 1;
    /**
     * After a location pick at most one of sectionId and businessId is non-empty; a non-empty
     * search keyword empties both in ConditionalScreen.
     */
    String sectionId = "";
    String businessId = "";
    /**
     * Replaced by the list the rent popup returns rather than filled in place.
     */
    List<String> rent = new ArrayList<>();
    List<String> directionIds = new ArrayList<>();//        朝向Id
    List<String> areaIds = new ArrayList<>();//        面积大小
    List<String> specialIds = new ArrayList<>();//        房源特色
    List<String> heatTypeIds = new ArrayList<>();//        供暖方式
    List<String> hasElevator = new ArrayList<>();//        有无电梯
    int leaseType = 0;//                租约类型（0:不限；1：整租；2：合租）
    /**
     * Text form of the sort popup's int choice, so a choice of 2 is sent as "2".
     */
    String sortType = "0";//排序方式
    /**
     * Set only when the intent state is 4; any location pick above index 0 empties it again.
     */
    String regionId = "";//跳转过来的筛选ID
    /**
     * Recomputed from hasElevator at the start of every ConditionalScreen call.
     */
    String hasElevatorid = "";

    @Override
    public void onClick(View v) {
        // Each of the four filter buttons dismisses the other three filter popups before showing
        // its own and highlights its arrow through ivclick, so at most one filter drop-down is
        // open at a time.
        switch (v.getId()) {


            case R.id.cl_goodlist_weizhi:
                ivclick(0);
                popupWindowzhenghezu.dismiss();
                popupWindowzhengzujin.dismiss();
                popupWindowzhengshaixuan.dismiss();
                // cl_goodlist_weizhi is the anchor for every popup, so all drop-downs open at the
                // same place under the filter bar.
                popupWindowweizhi.showAsDropDown(cl_goodlist_weizhi);
                break;
            case R.id.cl_goodlist_zhenghezu:
                popupWindowweizhi.dismiss();
                popupWindowzhengzujin.dismiss();
                popupWindowzhengshaixuan.dismiss();
                popupWindowzhenghezu.showAsDropDown(cl_goodlist_weizhi);
                ivclick(1);
                break;
            case R.id.cl_goodlist_zujin:
                ivclick(2);
                popupWindowweizhi.dismiss();
                popupWindowzhenghezu.dismiss();
                popupWindowzhengshaixuan.dismiss();
                popupWindowzhengzujin.showAsDropDown(cl_goodlist_weizhi);
                break;
            case R.id.cl_goodlist_shaixuan:
                ivclick(3);
                popupWindowweizhi.dismiss();
                popupWindowzhenghezu.dismiss();
                popupWindowzhengzujin.dismiss();
                popupWindowzhengshaixuan.showAsDropDown(cl_goodlist_weizhi);
                break;
            case R.id.cl_goodlist_paixu:
                // The sort case hides the keyboard first and clears all four arrows before marking
                // its own icon.
                hideKeyboard();
                popupWindowweizhi.dismiss();
                popupWindowzhenghezu.dismiss();
                popupWindowzhengzujin.dismiss();
                ivclick();
                iv_details_zonghe.setBackgroundResource(R.mipmap.zonghey);
                // INPUT_METHOD_NEEDED with ADJUST_RESIZE lets the sort popup work alongside the
                // soft keyboard and resize instead of being covered by it.
                popupWindowpaixu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                popupWindowpaixu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                popupWindowpaixu.showAsDropDown(cl_goodlist_weizhi);
                break;
        }
    }

    /**
     * Order matters here: the search box and lease label are found before the intent is read
     * because states 1 to 3 write to them, and goodlist, the adapter and refreshLayout are created
     * before the requests at the end, whose callbacks use them.
     */
    private void initView() {
        et__goodslist_sousuo = findViewById(R.id.et__goodslist_sousuo);
        tv_goodlist_zhenghezu = findViewById(R.id.tv_goodlist_zhenghezu);
        Intent intent = getIntent();
        String state = intent.getStringExtra("state");
        // The state extra selects what to preset: 1 a search keyword, 2 a whole-unit lease
        // (leaseType 1), 3 a shared lease (leaseType 2), 4 a region id; other values preset
        // nothing.
        if (state.equals("1")) {
            String keyword = intent.getStringExtra("keyword");
            et__goodslist_sousuo.setText(keyword);
        } else if (state.equals("2")) {
            leaseType = 1;
            tv_goodlist_zhenghezu.setText("整租");
            tv_goodlist_zhenghezu.setTextColor(Color.parseColor("#FF9F00"));
        } else if (state.equals("3")) {
            leaseType = 2;
            tv_goodlist_zhenghezu.setText("合租");
            tv_goodlist_zhenghezu.setTextColor(Color.parseColor("#FF9F00"));
        } else if (state.equals("4")) {
            regionId = intent.getStringExtra("regionId");
        }
        SharedPreferences spf = getSharedPreferences("PelvilioUser", Context.MODE_PRIVATE);
        // The default is "", which ConditionalScreen sends as user 0.
        userid = spf.getString("userid", "");
        // Root view of the inflated layout, the first child of the content frame.
        parent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        tb_goodslist = (Toolbar) findViewById(R.id.tb_goodslist);
        quyulist = new ArrayList<>();
        shangquanlist = new ArrayList<>();
        zujinlist = new ArrayList<>();
        listchaoxiang = new ArrayList<>();
        listmianji = new ArrayList<>();
        listfangyuantese = new ArrayList<>();
        listgongnuanfangshi = new ArrayList<>();
        listyouwudianti = new ArrayList<>();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 将Toolbar显示到界面
        setSupportActionBar(tb_goodslist);
        //获取到工具栏并赋值
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Blank title so the action bar shows only the up arrow.
        getSupportActionBar().setTitle("");
        cl_goodlist_weizhi = (ConstraintLayout) findViewById(R.id.cl_goodlist_weizhi);
        cl_goodlist_zhenghezu = (ConstraintLayout) findViewById(R.id.cl_goodlist_zhenghezu);
        cl_goodlist_zujin = (ConstraintLayout) findViewById(R.id.cl_goodlist_zujin);
        cl_goodlist_shaixuan = (ConstraintLayout) findViewById(R.id.cl_goodlist_shaixuan);
        iv_details_zonghe = findViewById(R.id.iv_details_zonghe);

        cl_goodlist_weizhi.setOnClickListener(this);
        cl_goodlist_zhenghezu.setOnClickListener(this);
        cl_goodlist_zujin.setOnClickListener(this);
        cl_goodlist_shaixuan.setOnClickListener(this);

        iv = new ImageView[4];
        iv[0] = (ImageView) findViewById(R.id.iv_goodlist_weizhi);
        iv[1] = (ImageView) findViewById(R.id.iv_goodlist_zhenghezu);
        iv[2] = (ImageView) findViewById(R.id.iv_goodlist_zujin);
        iv[3] = (ImageView) findViewById(R.id.iv_goodlist_shaixuan);
        // The popups get the same list objects that the loaders later clear and refill, and each
        // loader also hands its filled list back through a setter.
        popupWindowweizhi = new PopupWindowweizhi(this, this, quyulist, shangquanlist);
        popupWindowzhenghezu = new PopupWindowzhenghezu(this);

        popupWindowzhengzujin = new PopupWindowzhengzujin(this, zujinlist);

        popupWindowzhengshaixuan = new PopupWindowzhengshaixuan(this, listchaoxiang, listmianji, listfangyuantese, listgongnuanfangshi, listyouwudianti);

        popupWindowpaixu = new PopupWindowpaixu(this);

        cl_goodlist_paixu = findViewById(R.id.cl_goodlist_paixu);
        cl_goodlist_paixu.setOnClickListener(this);
        // Every selection callback follows the same steps: store the choice, dismiss, set page to
        // 1 and clear goodlist before ConditionalScreen, so the new first page replaces the old
        // rows instead of being appended to them.
        popupWindowpaixu.setOnxuanze(new PopupWindowpaixu.Onxuanze() {
            @Override
            public void Onxuanze(int leixing) {
                sortType = leixing + "";
                popupWindowpaixu.dismiss();
                page = 1;
                goodlist.clear();
                ConditionalScreen();
            }
        });
        // Dismissing a filter popup by any route, a selection included, clears all four arrow
        // highlights.
        popupWindowweizhi.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ivclick();

            }
        });
        tv_goodlist_weizhi = (TextView) findViewById(R.id.tv_goodlist_weizhi);
        popupWindowweizhi.setOnxuanze(new PopupWindowweizhi.Onxuanze() {
            @Override
            public void Onxuanze(int weizhi, int type) {
                // Type 1 means a region pick and any other type means a business-area pick. A
                // pick replaces the other one, so only the picked location filters the list.
                if (type == 1) {
                    sectionId = quyulist.get(weizhi).get("id").toString();
                    businessId = "";
                    // Index 0 is the 不限 entry with an empty id, so weizhi 0 only resets the label
                    // and keeps regionId and the keyword; weizhi 3 instead shows the third
                    // region's name and clears regionId and the search text.
                    if (weizhi > 0) {
                        tv_goodlist_weizhi.setText(quyulist.get(weizhi).get("name").toString());
                        tv_goodlist_weizhi.setTextColor(Color.parseColor("#FF9F00"));
                        regionId = "";
                        // The search text must be cleared here because ConditionalScreen empties
                        // sectionId and businessId whenever the box is not empty.
                        et__goodslist_sousuo.setText("");
                    } else {
                        tv_goodlist_weizhi.setText("位置");
                        tv_goodlist_weizhi.setTextColor(Color.parseColor("#343434"));
                    }
                } else {
                    businessId = shangquanlist.get(weizhi).get("id").toString();
                    sectionId = "";
                    if (weizhi > 0) {
                        regionId = "";
                        et__goodslist_sousuo.setText("");
                        tv_goodlist_weizhi.setText(shangquanlist.get(weizhi).get("name").toString());
                        tv_goodlist_weizhi.setTextColor(Color.parseColor("#FF9F00"));
                    } else {
                        tv_goodlist_weizhi.setText("位置");
                        tv_goodlist_weizhi.setTextColor(Color.parseColor("#343434"));
                    }
                }
                popupWindowweizhi.dismiss();
                page = 1;
                goodlist.clear();
                ConditionalScreen();
            }
        });

        popupWindowzhenghezu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivclick();
            }
        });

        popupWindowzhenghezu.setOnxuanze(new PopupWindowzhenghezu.Onxuanze() {
            @Override
            public void Onxuanze(int zuyue) {
                // zuyue uses the leaseType codes directly; any value other than 0 or 1 is labelled
                // as a shared lease.
                leaseType = zuyue;
                if (zuyue == 0) {
                    tv_goodlist_zhenghezu.setText("合/整租");
                    tv_goodlist_zhenghezu.setTextColor(Color.parseColor("#343434"));
                } else if (zuyue == 1) {
                    tv_goodlist_zhenghezu.setText("整租");
                    tv_goodlist_zhenghezu.setTextColor(Color.parseColor("#FF9F00"));
                } else {
                    tv_goodlist_zhenghezu.setText("合租");
                    tv_goodlist_zhenghezu.setTextColor(Color.parseColor("#FF9F00"));
                }
                popupWindowzhenghezu.dismiss();
                page = 1;
                goodlist.clear();
                ConditionalScreen();
            }
        });
        rv_common = (RecyclerView) findViewById(R.id.rv_common);
        rv_common.setLayoutManager(new LinearLayoutManager(this));
        goodlist = new ArrayList<>();
        goodlistAdapter = new GoodlistAdapter(this, goodlist);
        rv_common.setAdapter(goodlistAdapter);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-down calls onRefresh and pull-up calls onLoadmore on this activity.
        refreshLayout.setOnRefreshLoadmoreListener(this);

        tv_goodlist_zujin = (TextView) findViewById(R.id.tv_goodlist_zujin);
        popupWindowzhengzujin.setOnxuanze(new PopupWindowzhengzujin.Onxuanze() {
            @Override
            public void Onxuanze(List<String> zujin, String rentstr) {
                // Both branches store the popup's list; 不限 only decides whether the label shows 租金
                // in grey or the chosen range text in orange.
                if (rentstr.equals("不限")) {
                    rent = zujin;
                    tv_goodlist_zujin.setText("租金");
                    tv_goodlist_zujin.setTextColor(Color.parseColor("#343434"));
                } else {
                    rent = zujin;
                    tv_goodlist_zujin.setText(rentstr);
                    tv_goodlist_zujin.setTextColor(Color.parseColor("#FF9F00"));
                }
                popupWindowzhengzujin.dismiss();
                page = 1;
                goodlist.clear();
                ConditionalScreen();
            }
        });
        popupWindowzhengzujin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivclick();
            }
        });

        popupWindowzhengshaixuan.setOnxuanze(new PopupWindowzhengshaixuan.Onxuanze() {
            @Override
            public void Onxuanze(List<String> chaoxiang, List<String> mianji, List<String> fangyuantese, List<String> gongnuanfangshi, List<String> dianti) {
                // The five lists replace the previous ones by reference; hasElevator is reduced to
                // a single id later, in ConditionalScreen.
                directionIds = chaoxiang;
                areaIds = mianji;
                specialIds = fangyuantese;
                heatTypeIds = gongnuanfangshi;
                hasElevator = dianti;
                popupWindowzhengshaixuan.dismiss();
                page = 1;
                goodlist.clear();
                ConditionalScreen();
            }
        });
        popupWindowzhengshaixuan.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivclick();
            }
        });

        // Any editor action, such as the keyboard's search key, starts a new search from page 1;
        // returning false leaves the event unconsumed.
        et__goodslist_sousuo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                page = 1;
                goodlist.clear();
                ConditionalScreen();

                return false;
            }
        });

        goodlistAdapter.setItemClickListener(new GoodlistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent_goods_details = new Intent();
                intent_goods_details.setClass(GoosListActivity.this, GoodDetailsActivity.class);
                // The tapped row's houseId is passed as the id extra to the details screen.
                intent_goods_details.putExtra("id", goodlist.get(position).get("houseId").toString());
                startActivity(intent_goods_details);
            }
        });

        // The four option loaders and the first list request are sent together and may answer in
        // any order; each popup shows whatever its lists hold until its loader's response arrives.
        regionList();
        businessList();
        rentInterval();
        screenConditions();
        ConditionalScreen();

    }

    /**
     * Hides the soft keyboard from the focused view; with no focused view or no window token it
     * does nothing, and HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Builds the rent options: a 不限 entry with id -1 and range 0 to 10000, then one entry per
     * rentList item whose values string is split at the comma, so values "1000,2000" gives min
     * "1000" and max "2000". The first entry holds ints and the others hold strings.
     */
    private void rentInterval() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userid);
        HttpMethods.getInstance().rentInterval(new Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
                // Only status 1 updates the option lists; any other status leaves them as they
                // were. An error response with no body goes to onFailure.
                if (response.body().getStatus() == 1) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) response.body().getInfo().get("rentList");
                    zujinlist.clear();
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", "-1");
                    map.put("min", 0);
                    map.put("max", 10000);
                    map.put("jinname", "不限");
                    zujinlist.add(map);
                    for (int i = 0; i < list.size(); i++) {
                        String str = list.get(i).get("values").toString();
                        String[] strings = str.split(",");
                        Map<String, Object> m = new HashMap<>();
                        m.put("id", list.get(i).get("rentId").toString());
                        m.put("jinname", list.get(i).get("rent").toString());
                        m.put("min", strings[0]);
                        m.put("max", strings[1]);
                        zujinlist.add(m);
                    }
                    popupWindowzhengzujin.setZujinlist(zujinlist);
                }
            }

            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                t.printStackTrace();
            }
        }, map);
    }

    /**
     * Same pattern as regionList: a 不限 entry with an empty id first, then businessId/business
     * pairs, then the list goes to the location popup.
     */
    private void businessList() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userid);
        HttpMethods.getInstance().businessList(new Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
                if (response.body().getStatus() == 1) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) response.body().getInfo().get("businesses");
                    shangquanlist.clear();
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", "");
                    map.put("name", "不限");
                    shangquanlist.add(map);
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> m = new HashMap<>();
                        m.put("id", list.get(i).get("businessId").toString());
                        m.put("name", list.get(i).get("business").toString());
                        shangquanlist.add(m);
                    }
                    popupWindowweizhi.setShangquanlist(shangquanlist);
                }
            }

            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                t.printStackTrace();
            }
        }, map);
    }

    /**
     * Read from preferences in initView before any request, since every loader and
     * ConditionalScreen send it.
     */
    private String userid;

    /**
     * On status 1, clears and refills the orientation, area, special and heating lists from the
     * response, adds the two elevator entries and passes all five lists to the screening popup.
     */
    private void screenConditions() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userid);
        HttpMethods.getInstance().screenConditions(new Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
                if (response.body().getStatus() == 1) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) response.body().getInfo().get("orientation");
                    listchaoxiang.clear();
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", list.get(i).get("directionId").toString());
                        map.put("name", list.get(i).get("direction").toString());
                        listchaoxiang.add(map);
                    }

                    List<Map<String, Object>> listmj = (List<Map<String, Object>>) response.body().getInfo().get("houseAreas");
                    listmianji.clear();
                    for (int i = 0; i < listmj.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", listmj.get(i).get("areaId").toString());
                        map.put("name", listmj.get(i).get("area").toString());
                        listmianji.add(map);
                    }

                    List<Map<String, Object>> listse = (List<Map<String, Object>>) response.body().getInfo().get("specialList");
                    listfangyuantese.clear();
                    for (int i = 0; i < listse.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", listse.get(i).get("specialId").toString());
                        map.put("name", listse.get(i).get("special").toString());
                        listfangyuantese.add(map);
                    }

                    List<Map<String, Object>> listht = (List<Map<String, Object>>) response.body().getInfo().get("heatingType");
                    listgongnuanfangshi.clear();
                    for (int i = 0; i < listht.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", listht.get(i).get("heatTypeId").toString());
                        map.put("name", listht.get(i).get("heatType").toString());
                        listgongnuanfangshi.add(map);
                    }

                    // The elevator options are fixed here, not read from the response: id 0 is
                    // without and id 1 is with an elevator, stored as ints.
                    Map<String, Object> wudianti = new HashMap<>();
                    wudianti.put("id", 0);
                    wudianti.put("name", "无电梯");
                    listyouwudianti.add(wudianti);
                    Map<String, Object> youdianti = new HashMap<>();
                    youdianti.put("id", 1);
                    youdianti.put("name", "有电梯");
                    listyouwudianti.add(youdianti);
                    popupWindowzhengshaixuan.setlist(listchaoxiang, listmianji, listfangyuantese, listgongnuanfangshi, listyouwudianti);
                }
            }

            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                t.printStackTrace();
            }
        }, map);

    }

    /**
     * Region options: a 不限 entry with an empty id at index 0, so server rows start at index 1,
     * which the location callback relies on when it treats index 0 as no filter.
     */
    private void regionList() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userid);
        HttpMethods.getInstance().regionList(new Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
                if (response.body().getStatus() == 1) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) response.body().getInfo().get("sections");
                    quyulist.clear();
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", "");
                    map.put("name", "不限");
                    quyulist.add(map);
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> m = new HashMap<>();
                        m.put("id", list.get(i).get("sectionId").toString());
                        m.put("name", list.get(i).get("sectionName").toString());
                        quyulist.add(m);
                    }
                    popupWindowweizhi.setquyulist(quyulist);
                }
            }

            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                t.printStackTrace();
            }
        }, map);
    }

    View parent;


    /*获取列表*/
    private void ConditionalScreen() {
        // Requests one page with every current filter and appends the rows; callers that start
        // over must reset page and clear goodlist first. A non-empty keyword overrides location,
        // so both location ids are emptied and the location label reset.
        if (et__goodslist_sousuo.getText().toString().length() > 0) {
            sectionId = "";
            businessId = "";
            tv_goodlist_weizhi.setText("位置");
            tv_goodlist_weizhi.setTextColor(Color.parseColor("#343434"));
        }
        // Only a selection of exactly one option filters, so a list holding just "1" sends "1".
        if (hasElevator.size() > 0 && hasElevator.size() < 2) {
            hasElevatorid = hasElevator.get(0);
        } else {
            // 未选或全选时不按电梯筛选
            hasElevatorid = "";
        }
        // The request carries every filter field plus page and the current search text, with
        // leaseType sent as text.
        HttpMethods.getInstance().ConditionalScreen(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                // A status other than 1 appends nothing, but the adapter is still notified and
                // both indicators are finished, so neither indicator keeps running after a
                // response.
                if (response.body().getStatus() == 1) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) response.body().getInfo();
                    goodlist.addAll(list);

                }
                goodlistAdapter.notifyDataSetChanged();
                // Both finish calls are made because this method cannot tell whether a refresh or
                // a load-more started it.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                t.printStackTrace();
                // The page that failed is asked for again by the next load-more.
                if (page > 1) page--;
                goodlistAdapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        }, userid.isEmpty() ? 0 : Integer.parseInt(userid), sectionId, businessId, leaseType + "", rent, directionIds, areaIds, specialIds, heatTypeIds, hasElevatorid, sortType, page, et__goodslist_sousuo.getText().toString(), regionId);
    }

    /**
     * Resets all four arrows, then highlights the one at position; position must be 0 to 3 to
     * index iv.
     */
    private void ivclick(int position) {

        for (int i = 0; i < iv.length; i++) {
            iv[i].setBackgroundResource(R.mipmap.goodslistxian);
        }
        iv[position].setBackgroundResource(R.mipmap.tv_gooddetails_shaixuay);
    }

    /**
     * Resets all four arrows with none highlighted; called by every filter popup's dismiss
     * listener and by the sort button.
     */
    private void ivclick() {
        for (int i = 0; i < iv.length; i++) {
            iv[i].setBackgroundResource(R.mipmap.goodslistxian);
        }
    }

    /**
     * Search box whose text ConditionalScreen sends as the keyword on every request.
     */
    EditText et__goodslist_sousuo;

    ConstraintLayout cl_goodlist_paixu;

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Keeps goodlist and asks for the next page, so its rows are appended below those already
        // shown.
        page++;
        ConditionalScreen();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Starts over from page 1 with an empty goodlist, keeping every current filter.
        page = 1;
        goodlist.clear();
        ConditionalScreen();
    }
}
