/*
 * Builds a full-screen popup panel for filtering rental listings by orientation, listing features,
 * heating type, rent range and lease type, and reports the choices through one callback. The
 * constructor inflates the layout, wires four flexbox RecyclerViews to adapters over the caller's
 * lists, and then configures the window. Tag taps add or remove ids in three string lists, the
 * seek bar and the rent presets both rewrite rents and the rent label, and the three lease views
 * set leaseType. These values stay in fields until the done button hands them to Onxuanze, while
 * reset empties the lists and returns the bar to its full range.
 */
package pelvilio.aotu.com.modulle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.modulle.home.Adapter.PopshuaxinAdapter;
import pelvilio.aotu.com.modulle.home.Adapter.PopsoufangzujinAdapter;

/**
 * Acts as its own click listener for the two buttons and the three lease-type views. All filter
 * state lives in instance fields, so choices persist while the same instance is dismissed and
 * shown again.
 */
public class PopupWindowsoufangshaixuan extends PopupWindow implements View.OnClickListener {
    Context zujincontext;
    /**
     * Three instances of the same tag adapter, one per tag group; each reports a tap as a position
     * plus the item's new selected state.
     */
    PopshuaxinAdapter popsoufangshuaxinAdapterchaoxiang, popsoufangshuaxinAdapterfangyuantese, popgongnuanfangshishuaxinAdaptergongnuanfangshi;
    List<Map<String, Object>> listfangyuantese;
    List<Map<String, Object>> listchaoxiang;
    List<Map<String, Object>> listgongnuanfangshi;
    /**
     * Rent presets; each map needs "min" and "max" values whose string form parses as an int in
     * yuan.
     */
    List<Map<String, Object>> listsoufangzujin;
    PopsoufangzujinAdapter popsoufangzujinAdapter;
    /**
     * c重置
     */
    Button bt_popshuaxin_c;
    /**
     * w完成
     */
    Button bt_popshuaxin_w;
    /**
     * 租金布局
     */
    RecyclerView rl_popsoufangshaixuan_zujin;
    /**
     * 租金
     */
    TextView tv_popsoufangshaixuan_zujin;
    /**
     * 不限
     */
    TextView tv_popsoufangshaixuan_buxian;
    /**
     * 整租
     */
    TextView tv_popsoufangshaixuan_zhengzu;
    /**
     * 合租
     */
    TextView tv_popsoufangshaixuan_hezu;
    /**
     * 租金
     */
    RangeSeekBar rs_popsoufang;
    RecyclerView rl_shaixuan_chaoxiang, rl_shaixuan_fangyuantese, rl_shaixuan_gongnuanfangshi;
    View soufangshaixuanview;
    //租赁方式：0不限，1整租，2合租
    String leaseType = "0";
    /**
     * Values sent on done: rents is empty (no limit) or a two-entry [min, max] in yuan; the other
     * three hold tag ids as strings in tap order.
     */
    List<String> rents = new ArrayList<String>(), directionId = new ArrayList<String>(), specialId = new ArrayList<>(), heatTypeId = new ArrayList<>();

    /**
     * Pattern "0" formats a float with no fraction digits, rounding it, so Integer.parseInt can
     * read the result; 12.6 becomes "13".
     */
    private DecimalFormat df = new DecimalFormat("0");

    TextView tv_soufang_shaixuan;
    /**
     * Null until setOnxuanze is called; until then the done button does nothing.
     */
    Onxuanze onxuanze;

    /**
     * The lists are kept by reference, not copied: the adapters display them and setlist and
     * setZujinlist clear and refill them, so they must be mutable. initview has to run before
     * setPopupWindow, which installs the view initview inflates.
     */
    public PopupWindowsoufangshaixuan(Context zujincontext,
                                      List<Map<String, Object>> listchaoxiang, List<Map<String, Object>> listfangyuantese, List<Map<String, Object>> listgongnuanfangshi, List<Map<String, Object>> listsoufangzujin
    ) {
        this.zujincontext = zujincontext;
        this.listchaoxiang = listchaoxiang;
        this.listfangyuantese = listfangyuantese;
        this.listgongnuanfangshi = listgongnuanfangshi;
        this.listsoufangzujin = listsoufangzujin;
        initview();
        setPopupWindow();
    }

    /**
     * 加载控件
     */
    private void initview() {
        LayoutInflater mlayoutInflater = LayoutInflater.from(zujincontext);
        popsoufangzujinAdapter = new PopsoufangzujinAdapter(zujincontext, listsoufangzujin);
        // Inflated with a null root, so the root element's own layout params are not applied; the
        // window sizes set in setPopupWindow decide the size.
        soufangshaixuanview = mlayoutInflater.inflate(R.layout.popup_window_soufangshaixuan, null);
        bt_popshuaxin_w = soufangshaixuanview.findViewById(R.id.bt_popshuaxin_w);
        bt_popshuaxin_w.setOnClickListener(this);
        bt_popshuaxin_c = soufangshaixuanview.findViewById(R.id.bt_popshuaxin_c);
        bt_popshuaxin_c.setOnClickListener(this);
        rl_popsoufangshaixuan_zujin = soufangshaixuanview.findViewById(R.id.rl_popsoufangshaixuan_zujin);
        rs_popsoufang = soufangshaixuanview.findViewById(R.id.rs_popsoufang);
        tv_popsoufangshaixuan_zujin = soufangshaixuanview.findViewById(R.id.tv_popsoufangshaixuan_zujin);
        popsoufangshuaxinAdapterchaoxiang = new PopshuaxinAdapter(zujincontext, listchaoxiang);
        popsoufangshuaxinAdapterfangyuantese = new PopshuaxinAdapter(zujincontext, listfangyuantese);
        popgongnuanfangshishuaxinAdaptergongnuanfangshi = new PopshuaxinAdapter(zujincontext, listgongnuanfangshi);
        rl_shaixuan_chaoxiang = soufangshaixuanview.findViewById(R.id.rl_shaixuan_chaoxiang);
        rl_shaixuan_fangyuantese = soufangshaixuanview.findViewById(R.id.rl_shaixuan_fangyuantese);
        rl_shaixuan_gongnuanfangshi = soufangshaixuanview.findViewById(R.id.rl_shaixuan_gongnuanfangshi);
        // FlexboxLayoutManager wraps the tags onto as many rows as they need instead of one
        // scrolling line.
        rl_shaixuan_chaoxiang.setLayoutManager(new FlexboxLayoutManager(zujincontext));
        rl_shaixuan_fangyuantese.setLayoutManager(new FlexboxLayoutManager(zujincontext));
        rl_shaixuan_gongnuanfangshi.setLayoutManager(new FlexboxLayoutManager(zujincontext));
        rl_popsoufangshaixuan_zujin.setLayoutManager(new FlexboxLayoutManager(zujincontext));
        rl_shaixuan_chaoxiang.setAdapter(popsoufangshuaxinAdapterchaoxiang);
        rl_shaixuan_fangyuantese.setAdapter(popsoufangshuaxinAdapterfangyuantese);
        rl_shaixuan_gongnuanfangshi.setAdapter(popgongnuanfangshishuaxinAdaptergongnuanfangshi);
        rl_popsoufangshaixuan_zujin.setAdapter(popsoufangzujinAdapter);

        // Selecting adds the tapped item's "id" in string form; deselecting removes the entry
        // equal to that map value. The other two tag groups follow the same rule with their own
        // list.
        popsoufangshuaxinAdapterchaoxiang.setItemClickListener(new PopshuaxinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, boolean isSelect) {
                if (isSelect) {
                    directionId.add(listchaoxiang.get(position).get("id").toString());
                } else {
                    directionId.remove(listchaoxiang.get(position).get("id"));
                }
            }
        });
        // Same rule for feature tags, collected in specialId.
        popsoufangshuaxinAdapterfangyuantese.setItemClickListener(new PopshuaxinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, boolean isSelect) {
                if (isSelect) {
                    specialId.add(listfangyuantese.get(position).get("id").toString());
                } else {
                    specialId.remove(listfangyuantese.get(position).get("id"));
                }
            }
        });
        // Same rule for heating tags, collected in heatTypeId.
        popgongnuanfangshishuaxinAdaptergongnuanfangshi.setItemClickListener(new PopshuaxinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, boolean isSelect) {
                if (isSelect) {
                    heatTypeId.add(listgongnuanfangshi.get(position).get("id").toString());
                } else {
                    heatTypeId.remove(listgongnuanfangshi.get(position).get("id"));
                }
            }
        });

        //设置租金范围（单位：百元）
        rs_popsoufang.setRange(0, 100);
        // The bar runs 0 to 100 in hundreds of yuan; every change recomputes rents and the label
        // from scratch, choosing one of four cases by whether each end sits at its limit.
        rs_popsoufang.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Both values are rounded to whole numbers first. Left rounding to 0 and right to
                // 100 means no limit: rents stays empty and the label reads 不限. Example: left 0.4
                // and right 99.7 give 0 and 10000.
                if (Integer.parseInt(df.format(leftValue)) * 100 < 1 && Integer.parseInt(df.format(rightValue)) * 100 >= 10000) {
                    rents.clear();
                    tv_popsoufangshaixuan_zujin.setText("不限");
                } else if (Integer.parseInt(df.format(leftValue)) * 100 < 1) {
                    rents.clear();
                    rents.add("0");
                    rents.add((Integer.parseInt(df.format(rightValue)) * 100) + "");
                    tv_popsoufangshaixuan_zujin.setText(Integer.parseInt(df.format(rightValue)) * 100 + "元以下");
                } else if (Integer.parseInt(df.format(rightValue)) * 100 >= 10000) {
                    rents.clear();
                    rents.add(Integer.parseInt(df.format(leftValue)) * 100 + "");
                    rents.add("10000");
                    tv_popsoufangshaixuan_zujin.setText(Integer.parseInt(df.format(leftValue)) * 100 + "元以上");
                } else {
                    rents.clear();
                    rents.add(Integer.parseInt(df.format(leftValue)) * 100 + "");
                    rents.add(Integer.parseInt(df.format(rightValue)) * 100 + "");
                    tv_popsoufangshaixuan_zujin.setText(Integer.parseInt(df.format(leftValue)) * 100 + "-" + Integer.parseInt(df.format(rightValue)) * 100 + "元");
                }
            }

            // Drag start and end need no handling, because state is updated on every range change.
            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        // Applies a preset: moves the thumbs, then sets rents and the label with the same four
        // cases as the seek bar listener.
        popsoufangzujinAdapter.setItemClickListener(new PopsoufangzujinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Integer division turns yuan into hundreds and drops any remainder, so 1550
                // becomes 15. A value that is not an integer string throws NumberFormatException.
                int min = Integer.parseInt(listsoufangzujin.get(position).get("min").toString()) / 100;
                int max = Integer.parseInt(listsoufangzujin.get(position).get("max").toString()) / 100;
                // Caps at the bar's top of 100, so a preset max of 50000 becomes 100 and lands in
                // one of the open-top cases.
                if (max > 100) {
                    max = 100;
                }
                rs_popsoufang.setProgress(min, max);
                // min and max are already ints here, so df.format leaves them unchanged; a preset
                // of 0 to 1500 yields ["0","1500"] and 1500元以下.
                if (Integer.parseInt(df.format(min)) * 100 < 1 && Integer.parseInt(df.format(max)) * 100 >= 10000) {
                    rents.clear();
                    tv_popsoufangshaixuan_zujin.setText("不限");
                } else if (Integer.parseInt(df.format(min)) * 100 < 1) {
                    rents.clear();
                    rents.add("0");
                    rents.add((Integer.parseInt(df.format(max)) * 100) + "");
                    tv_popsoufangshaixuan_zujin.setText(Integer.parseInt(df.format(max)) * 100 + "元以下");
                } else if (Integer.parseInt(df.format(max)) * 100 >= 10000) {
                    rents.clear();
                    rents.add(Integer.parseInt(df.format(min)) * 100 + "");
                    rents.add("10000");
                    tv_popsoufangshaixuan_zujin.setText(Integer.parseInt(df.format(min)) * 100 + "元以上");
                } else {
                    rents.clear();
                    rents.add(Integer.parseInt(df.format(min)) * 100 + "");
                    rents.add(Integer.parseInt(df.format(max)) * 100 + "");
                    tv_popsoufangshaixuan_zujin.setText(Integer.parseInt(df.format(min)) * 100 + "-" + Integer.parseInt(df.format(max)) * 100 + "元");
                }
            }
        });
        // The lease views share onClick with the buttons; leaseType starts at "0" and their
        // colours are not set here.
        tv_popsoufangshaixuan_buxian = soufangshaixuanview.findViewById(R.id.tv_popsoufangshaixuan_buxian);
        tv_popsoufangshaixuan_zhengzu = soufangshaixuanview.findViewById(R.id.tv_popsoufangshaixuan_zhengzu);
        tv_popsoufangshaixuan_hezu = soufangshaixuanview.findViewById(R.id.tv_popsoufangshaixuan_hezu);
        tv_popsoufangshaixuan_buxian.setOnClickListener(this);
        tv_popsoufangshaixuan_zhengzu.setOnClickListener(this);
        tv_popsoufangshaixuan_hezu.setOnClickListener(this);
    }

    /**
     * 更新筛选数据
     *
     * @param listchaoxiang
     * @param listfangyuantese
     * @param listgongnuanfangshi
     */
    public void setlist(List<Map<String, Object>> listchaoxiang, List<Map<String, Object>> listfangyuantese, List<Map<String, Object>> listgongnuanfangshi) {
        // Each field is the list its adapter shows, so it is refilled in place from a copy of the
        // argument (which may be that same list). The click listeners read these fields, so later
        // clicks look up ids in what is shown. The adapters' selection is reset, and the selected
        // id lists are emptied with it.
        listchaoxiang = new ArrayList<Map<String, Object>>(listchaoxiang);
        this.listchaoxiang.clear();
        this.listchaoxiang.addAll(listchaoxiang);
        directionId.clear();
        popsoufangshuaxinAdapterchaoxiang.chongzhi();
        popsoufangshuaxinAdapterchaoxiang.notifyDataSetChanged();
        listfangyuantese = new ArrayList<Map<String, Object>>(listfangyuantese);
        this.listfangyuantese.clear();
        this.listfangyuantese.addAll(listfangyuantese);
        specialId.clear();
        popsoufangshuaxinAdapterfangyuantese.chongzhi();
        popsoufangshuaxinAdapterfangyuantese.notifyDataSetChanged();
        listgongnuanfangshi = new ArrayList<Map<String, Object>>(listgongnuanfangshi);
        this.listgongnuanfangshi.clear();
        this.listgongnuanfangshi.addAll(listgongnuanfangshi);
        heatTypeId.clear();
        popgongnuanfangshishuaxinAdaptergongnuanfangshi.chongzhi();
        popgongnuanfangshishuaxinAdaptergongnuanfangshi.notifyDataSetChanged();
    }

    /**
     * 设置租金
     *
     * @param zujinlist
     */
    public void setZujinlist(List<Map<String, Object>> zujinlist) {
        // The rent adapter shows this field and the preset listener reads it, so it is refilled in
        // place from a copy of the argument (which may be that same list).
        zujinlist = new ArrayList<Map<String, Object>>(zujinlist);
        // Only this list and the rent adapter change; rents, the seek bar position and the rent
        // label keep their current values.
        this.listsoufangzujin.clear();
        for (int i = 0; i < zujinlist.size(); i++) {
            listsoufangzujin.add(zujinlist.get(i));
        }
        popsoufangzujinAdapter.notifyDataSetChanged();
        popsoufangzujinAdapter.chongzhi();
    }

    /**
     * Must run after initview, since it installs soufangshaixuanview as the content.
     */
    private void setPopupWindow() {
        //设置View
        this.setContentView(soufangshaixuanview);
        //设置宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置背景
        this.setBackgroundDrawable(new BitmapDrawable());
        //设置它会消失
        this.setOutsideTouchable(true);
        //设置不获取焦点
        this.setFocusable(false);
        //拦截内容区域的触摸事件
        soufangshaixuanview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch on the panel that no child control claimed,
                // so it is not passed on.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reset empties the three id lists and rents and returns the bar to 0 to 100.
            // leaseType and its colours stay as they are, and the popup stays open.
            case R.id.bt_popshuaxin_c:
                directionId.clear();
                popsoufangshuaxinAdapterchaoxiang.chongzhi();
                popsoufangshuaxinAdapterchaoxiang.notifyDataSetChanged();
                specialId.clear();
                popsoufangshuaxinAdapterfangyuantese.chongzhi();
                popsoufangshuaxinAdapterfangyuantese.notifyDataSetChanged();
                heatTypeId.clear();
                popgongnuanfangshishuaxinAdaptergongnuanfangshi.chongzhi();
                popgongnuanfangshishuaxinAdaptergongnuanfangshi.notifyDataSetChanged();
                rents.clear();
                rs_popsoufang.setProgress(0, 100);
                popsoufangzujinAdapter.chongzhi();
                popsoufangzujinAdapter.chongzhi();
                break;
            // The chosen lease view gets orange text on white and the other two get dark grey text
            // on light grey. Each case sets all three views, so exactly one stays highlighted.
            case R.id.tv_popsoufangshaixuan_buxian:
                leaseType = "0";
                tv_popsoufangshaixuan_buxian.setTextColor(Color.parseColor("#FF9F00"));
                tv_popsoufangshaixuan_zhengzu.setTextColor(Color.parseColor("#333333"));
                tv_popsoufangshaixuan_hezu.setTextColor(Color.parseColor("#333333"));
                tv_popsoufangshaixuan_buxian.setBackgroundColor(Color.parseColor("#ffffff"));
                tv_popsoufangshaixuan_zhengzu.setBackgroundColor(Color.parseColor("#F7F7F7"));
                tv_popsoufangshaixuan_hezu.setBackgroundColor(Color.parseColor("#F7F7F7"));
                break;
            case R.id.tv_popsoufangshaixuan_zhengzu:
                leaseType = "1";
                tv_popsoufangshaixuan_buxian.setTextColor(Color.parseColor("#333333"));
                tv_popsoufangshaixuan_zhengzu.setTextColor(Color.parseColor("#FF9F00"));
                tv_popsoufangshaixuan_hezu.setTextColor(Color.parseColor("#333333"));
                tv_popsoufangshaixuan_buxian.setBackgroundColor(Color.parseColor("#F7F7F7"));
                tv_popsoufangshaixuan_zhengzu.setBackgroundColor(Color.parseColor("#ffffff"));
                tv_popsoufangshaixuan_hezu.setBackgroundColor(Color.parseColor("#F7F7F7"));
                break;
            case R.id.tv_popsoufangshaixuan_hezu:
                leaseType = "2";
                tv_popsoufangshaixuan_buxian.setTextColor(Color.parseColor("#333333"));
                tv_popsoufangshaixuan_zhengzu.setTextColor(Color.parseColor("#333333"));
                tv_popsoufangshaixuan_hezu.setTextColor(Color.parseColor("#FF9F00"));
                tv_popsoufangshaixuan_buxian.setBackgroundColor(Color.parseColor("#F7F7F7"));
                tv_popsoufangshaixuan_zhengzu.setBackgroundColor(Color.parseColor("#F7F7F7"));
                tv_popsoufangshaixuan_hezu.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            // Passes the popup's own list objects, not copies, so a receiver that keeps them will
            // see later taps and resets change them. The popup is not dismissed here.
            case R.id.bt_popshuaxin_w:
                if (onxuanze != null) {
                    onxuanze.Onxuanze(directionId, specialId, heatTypeId, rents, leaseType);
                }
        }
    }

    /**
     * Replaces any earlier receiver; passing null makes the done button do nothing.
     */
    public void setOnxuanze(Onxuanze onxuanze) {
        this.onxuanze = onxuanze;
    }

    /**
     * Receives the current filters. Each id list is empty when nothing is picked in that group.
     * rents is empty or [min, max] in yuan, with "10000" as the open top end. leaseType is "0" for any
     * lease type, "1" for whole rent and "2" for shared rent.
     */
    public interface Onxuanze {
        void Onxuanze(List<String> directionId, List<String> specialId, List<String> heatTypeId, List<String> rents, String leaseType);
    }
}
