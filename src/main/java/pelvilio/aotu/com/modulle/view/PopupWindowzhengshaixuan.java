/*
 * Shows a filter popup with five multi-select option groups and collects the ids of the chosen
 * options. The constructor stores five option lists; initview inflates the layout and binds each
 * list to its own PopshuaxinAdapter in a Flexbox-laid RecyclerView. Each adapter's click listener
 * adds or removes the tapped entry's "id" in one of five id lists. setlist refills the option
 * lists in place and clears the matching selections. The reset button clears every selection, and
 * the confirm button hands the five id lists to the registered Onxuanze callback.
 */
package pelvilio.aotu.com.modulle.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.google.android.flexbox.FlexboxLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.modulle.home.Adapter.PopshuaxinAdapter;

public class PopupWindowzhengshaixuan extends PopupWindow implements View.OnClickListener {

    Button bt_popshuaxin_c, bt_popshuaxin_w;
    RecyclerView rl_shaixuan_chaoxiang, rl_shaixuan_mianji, rl_shaixuan_fangyuantese, rl_shaixuan_gongnuanfangshi, rl_shaixuan_youwudianti;
    /**
     * These five id lists hold the string ids of the currently selected options, one list per
     * group; the confirm button passes these same list objects to the callback, so a later reset
     * or setlist also empties whatever the callback kept.
     */
    List<String> directionIds = new ArrayList<>();
    List<String> areaIds = new ArrayList<>();
    List<String> specialIds = new ArrayList<>();
    List<String> heatTypeIds = new ArrayList<>();
    List<String> hasElevator = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("0");
    /**
     * Each list is shared with the adapter built on it in initview, so a position reported by that
     * adapter indexes the same entry here.
     */
    List<Map<String, Object>> listchaoxiang,listmianji,listfangyuantese,listgongnuanfangshi,listyouwudianti;
    //朝向适配器
    PopshuaxinAdapter popshuaxinAdapterchaoxiang;
    //面积适配器
    PopshuaxinAdapter popshuaxinAdaptermianji;
    //房源特色适配器
    PopshuaxinAdapter popshuaxinAdapterfangyuantese;
    //供暖方式
    PopshuaxinAdapter popshuaxinAdaptergongnuanfangshi;
    //有无电梯适配器
    PopshuaxinAdapter popshuaxinAdapteryouwudianti;
    /**
     * Root of the inflated popup layout; it becomes the content view and receives the
     * dismiss-on-touch listener.
     */
    View zujinview;
    Context zujincontext;

    /**
     * The lists must be assigned before initview, which builds the adapters from them, and
     * initview must run before setPopupWindow, which installs zujinview as content; setlist also
     * needs the adapters this creates.
     */
    public PopupWindowzhengshaixuan(Context context, List<Map<String, Object>> listchaoxiang,List<Map<String, Object>> listmianji,List<Map<String, Object>> listfangyuantese,List<Map<String, Object>> listgongnuanfangshi,List<Map<String, Object>> listyouwudianti) {
        this.zujincontext = context;
        this.listchaoxiang = listchaoxiang;
        this.listmianji = listmianji;
        this.listfangyuantese = listfangyuantese;
        this.listgongnuanfangshi = listgongnuanfangshi;
        this.listyouwudianti = listyouwudianti;
        initview();
        setPopupWindow();

    }

    /**
     * On API 24 and above the MATCH_PARENT height from setPopupWindow is replaced by the space
     * left below the anchor; on older versions the height stays MATCH_PARENT.
     */
    @Override
    public void showAsDropDown(View anchor) {
        //7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // For example, a 1920-pixel-tall display with an anchor whose visible bottom is at 400
            // gives a popup height of 1520.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    /**
     * Each field is the list its adapter shows, so it is refilled in place from a copy of the
     * argument (which may be that same list). The click listeners read these fields at click time.
     */
    public void setlist(List<Map<String, Object>> listchaoxiang,List<Map<String, Object>> listmianji,List<Map<String, Object>> listfangyuantese,List<Map<String, Object>> listgongnuanfangshi,List<Map<String, Object>> listyouwudianti){
        // The copy comes first because clear() on an argument that is the field itself would leave
        // nothing to add back.
        listchaoxiang= new ArrayList<>(listchaoxiang);
        this.listchaoxiang.clear();
        this.listchaoxiang.addAll(listchaoxiang);
        // Clears the adapter's own selection state and the id list that went with it.
        directionIds.clear();
        popshuaxinAdapterchaoxiang.chongzhi();
        popshuaxinAdapterchaoxiang.notifyDataSetChanged();
        listmianji= new ArrayList<>(listmianji);
        this.listmianji.clear();
        this.listmianji.addAll(listmianji);
        areaIds.clear();
        popshuaxinAdaptermianji.chongzhi();
        popshuaxinAdaptermianji.notifyDataSetChanged();
        listfangyuantese= new ArrayList<>(listfangyuantese);
        this.listfangyuantese.clear();
        this.listfangyuantese.addAll(listfangyuantese);
        specialIds.clear();
        popshuaxinAdapterfangyuantese.chongzhi();
        popshuaxinAdapterfangyuantese.notifyDataSetChanged();
        listgongnuanfangshi= new ArrayList<>(listgongnuanfangshi);
        this.listgongnuanfangshi.clear();
        this.listgongnuanfangshi.addAll(listgongnuanfangshi);
        heatTypeIds.clear();
        popshuaxinAdaptergongnuanfangshi.chongzhi();
        popshuaxinAdaptergongnuanfangshi.notifyDataSetChanged();
        listyouwudianti= new ArrayList<>(listyouwudianti);
        this.listyouwudianti.clear();
        this.listyouwudianti.addAll(listyouwudianti);
        hasElevator.clear();
        popshuaxinAdapteryouwudianti.chongzhi();
        popshuaxinAdapteryouwudianti.notifyDataSetChanged();
    }


    private void initview() {
        //加载菜单布局
        zujinview = LayoutInflater.from(zujincontext).inflate(R.layout.popup_window_shaixuan, null);
        bt_popshuaxin_c = zujinview.findViewById(R.id.bt_popshuaxin_c);
        bt_popshuaxin_w = zujinview.findViewById(R.id.bt_popshuaxin_w);
        bt_popshuaxin_c.setOnClickListener(this);
        bt_popshuaxin_w.setOnClickListener(this);
        // Each adapter receives the field list object itself, which is why setlist refills those
        // lists instead of assigning new ones.
        popshuaxinAdapterchaoxiang = new PopshuaxinAdapter(zujincontext, listchaoxiang);
        popshuaxinAdaptermianji = new PopshuaxinAdapter(zujincontext, listmianji);
        popshuaxinAdapterfangyuantese = new PopshuaxinAdapter(zujincontext, listfangyuantese);
        popshuaxinAdaptergongnuanfangshi = new PopshuaxinAdapter(zujincontext, listgongnuanfangshi);
        popshuaxinAdapteryouwudianti = new PopshuaxinAdapter(zujincontext, listyouwudianti);
        rl_shaixuan_chaoxiang = zujinview.findViewById(R.id.rl_shaixuan_chaoxiang);
        rl_shaixuan_mianji = zujinview.findViewById(R.id.rl_shaixuan_mianji);
        rl_shaixuan_fangyuantese = zujinview.findViewById(R.id.rl_shaixuan_fangyuantese);
        rl_shaixuan_gongnuanfangshi = zujinview.findViewById(R.id.rl_shaixuan_gongnuanfangshi);
        rl_shaixuan_youwudianti = zujinview.findViewById(R.id.rl_shaixuan_youwudianti);
        // FlexboxLayoutManager lays the option items out in wrapping rows rather than a single
        // column.
        rl_shaixuan_chaoxiang.setLayoutManager(new FlexboxLayoutManager(zujincontext));
        rl_shaixuan_mianji.setLayoutManager(new FlexboxLayoutManager(zujincontext));
        rl_shaixuan_fangyuantese.setLayoutManager(new FlexboxLayoutManager(zujincontext));
        rl_shaixuan_gongnuanfangshi.setLayoutManager(new FlexboxLayoutManager(zujincontext));
        rl_shaixuan_youwudianti.setLayoutManager(new FlexboxLayoutManager(zujincontext));
        rl_shaixuan_chaoxiang.setAdapter(popshuaxinAdapterchaoxiang);
        rl_shaixuan_mianji.setAdapter(popshuaxinAdaptermianji);
        rl_shaixuan_fangyuantese.setAdapter(popshuaxinAdapterfangyuantese);
        rl_shaixuan_gongnuanfangshi.setAdapter(popshuaxinAdaptergongnuanfangshi);
        rl_shaixuan_youwudianti.setAdapter(popshuaxinAdapteryouwudianti);

        // The listener reads listchaoxiang when the click happens, so pos must refer to the list's
        // current contents; the other four groups follow the same pattern with their own list and
        // id list.
        popshuaxinAdapterchaoxiang.setItemClickListener(new PopshuaxinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, boolean isSelected) {
                if(isSelected){
                    // An entry without an "id" key makes toString() throw NullPointerException
                    // here, while the removal branch would look for the string "null" instead.
                    directionIds.add(listchaoxiang.get(pos).get("id").toString());
                }else{
                    // remove(Object) drops only the first equal string, so if the same id was
                    // added twice, one copy stays after a single deselect.
                    directionIds.remove(String.valueOf(listchaoxiang.get(pos).get("id")));

                }
            }
        });

        popshuaxinAdaptermianji.setItemClickListener(new PopshuaxinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, boolean isSelected) {
                if(isSelected){
                    areaIds.add(listmianji.get(pos).get("id").toString());
                }else{
                    areaIds.remove(String.valueOf(listmianji.get(pos).get("id")));

                }
            }
        });

        popshuaxinAdapterfangyuantese.setItemClickListener(new PopshuaxinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, boolean isSelected) {
                if(isSelected){
                    specialIds.add(listfangyuantese.get(pos).get("id").toString());
                }else{
                    specialIds.remove(String.valueOf(listfangyuantese.get(pos).get("id")));

                }
            }
        });

        popshuaxinAdaptergongnuanfangshi.setItemClickListener(new PopshuaxinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, boolean isSelected) {
                if(isSelected){
                    heatTypeIds.add(listgongnuanfangshi.get(pos).get("id").toString());
                }else{
                    heatTypeIds.remove(String.valueOf(listgongnuanfangshi.get(pos).get("id")));

                }
            }
        });
        popshuaxinAdapteryouwudianti.setItemClickListener(new PopshuaxinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, boolean isSelected) {
                if(isSelected){
                    hasElevator.add(listyouwudianti.get(pos).get("id").toString());
                }else{
                    hasElevator.remove(String.valueOf(listyouwudianti.get(pos).get("id")));

                }
            }
        });
    }

    /**
     * The popup does not take focus but accepts outside touches, so the window below can still
     * receive input while it is shown.
     */
    private void setPopupWindow() {
        this.setContentView(zujinview);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体不获取焦点
        this.setFocusable(false);
        // A background drawable is set, which PopupWindow relies on for outside touches to dismiss
        // it on older platform versions.
        this.setBackgroundDrawable(ContextCompat.getDrawable(zujincontext, R.drawable.bg_filter_down));
        // 设置popupwindow 外部可点击
        this.setOutsideTouchable(true);

        zujinview.setOnTouchListener(new View.OnTouchListener() {// 在纵坐标375以下抬起时关闭
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getY is measured from the top of zujinview, not the screen, so the 375 threshold
                // is in the content view's own pixels.
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y > 375) {
                    dismiss();
                }
                // Returning true consumes every touch on the root view, including the ones that do
                // not close the popup.
                return true;
            }
        });
    }

    /**
     * 主界面回调
     */
    public interface Onxuanze {
        /**
         * Receives the five live id lists; an empty list means nothing was selected in that group.
         */
        void Onxuanze( List<String> directionIds,  List<String> areaIds,  List<String> specialIds, List<String> heatTypeIds, List<String> hasElevator);
    }

    Onxuanze onxuanze;

    public void setOnxuanze(Onxuanze onxuanze) {
        this.onxuanze =onxuanze ;
    }

    @Override
    public void onClick(View view) {
            // Neither button dismisses the popup; closing happens only through the touch listener
            // or outside touches.
            switch (view.getId()) {
                case R.id.bt_popshuaxin_c:
                    // Reset clears the id lists and resets all five adapters together, so no group
                    // shows an option as selected after its id has gone from its list.
                    directionIds.clear();
                    areaIds.clear();
                    specialIds.clear();
                    heatTypeIds.clear();
                    hasElevator.clear();
                    popshuaxinAdapterchaoxiang.chongzhi();
                    popshuaxinAdapterchaoxiang.notifyDataSetChanged();
                    popshuaxinAdapteryouwudianti.chongzhi();
                    popshuaxinAdapteryouwudianti.notifyDataSetChanged();
                    popshuaxinAdapterfangyuantese.chongzhi();
                    popshuaxinAdapterfangyuantese.notifyDataSetChanged();
                    popshuaxinAdaptergongnuanfangshi.chongzhi();
                    popshuaxinAdaptergongnuanfangshi.notifyDataSetChanged();
                    popshuaxinAdaptermianji.chongzhi();
                    popshuaxinAdaptermianji.notifyDataSetChanged();
                    break;
                case R.id.bt_popshuaxin_w:
                    // With no callback registered, the confirm button does nothing.
                    if(onxuanze!=null) {
                        onxuanze.Onxuanze(directionIds,  areaIds,  specialIds,  heatTypeIds, hasElevator);
                    }
                    break;
            }
    }
}
