/*
 * Shows a full-width drop-down with two tabs whose rows share one RecyclerView: cl_weizhipoptop
 * shows quyulist (state 1) and cl_weizhipoptoo shows shangquanlist (state 2). Either tab click
 * copies its list into poplist, the one list the PopweizhiAdapter holds, then notifies the adapter
 * and calls chongzhi. A row click reports its position together with the current state through
 * Onxuanze, so the receiver has to pick the list by state. The constructor needs a non-null
 * quyulist before init runs, and init must come before setPopupWindow, which installs the inflated
 * view.
 */
package pelvilio.aotu.com.modulle.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.modulle.home.Adapter.PopweizhiAdapter;

public class PopupWindowweizhi extends PopupWindow implements View.OnClickListener {
    private View weizhiview;
    private RecyclerView ll_weizhipopup_erji;
    private ConstraintLayout cl_weizhipoptoo;
    private ConstraintLayout cl_weizhipoptop;
    Onxuanze onxuanze;
    private View vi_weizhipopshangquan;
    private View vi_weizhipopquyu;
    /**
     * Which list poplist holds: 1 for quyulist, 2 for shangquanlist; it starts at 1 because init
     * fills poplist from quyulist.
     */
    int state=1;
    /**
     * Backing list of the adapter; the same object is kept for the popup's whole life and only its
     * contents are swapped.
     */
    List<Map<String,Object>>poplist;
    List<Map<String,Object>>quyulist;
    List<Map<String, Object>> shangquanlist ;
    PopweizhiAdapter popweizhiAdapter;
    Context weizhicontext;
    Activity activity;
    public void setquyulist(List<Map<String, Object>> lists){
        this.quyulist=lists;
        // The rows are refilled only while the district tab (state 1) shows them; on the other tab
        // the new list is shown the next time cl_weizhipoptop is clicked. poplist is the list
        // handed to the adapter in init, so it is cleared and refilled rather than reassigned.
        if (state==1) {
            poplist.clear();
            poplist.addAll(quyulist);
            popweizhiAdapter.notifyDataSetChanged();
            popweizhiAdapter.chongzhi();
        }
    }
    /**
     * Only stores the list; the rows on screen are not refreshed, so a new shangquanlist appears
     * the next time cl_weizhipoptoo is clicked.
     */
    public void setShangquanlist(List<Map<String, Object>> lists){
        this.shangquanlist=lists;
    }
    public PopupWindowweizhi(final Activity activity,Context context, List<Map<String,Object>> quyulist,List<Map<String, Object>> shangquanlist){
        super(context);
        this.weizhicontext=context;
        this.quyulist=quyulist;
        this.shangquanlist=shangquanlist;
        this.activity=activity;
        // init must run first, because setPopupWindow sets weizhiview as content and attaches its
        // touch listener, and weizhiview stays null until init inflates it.
        init();
        setPopupWindow();
    }
    private void init(){
        poplist=new ArrayList<>();
        weizhiview= LayoutInflater.from(weizhicontext).inflate(R.layout.popup_window_weizhi, null);
        ll_weizhipopup_erji = (RecyclerView) weizhiview.findViewById(R.id.ll_weizhipopup_erji);
        cl_weizhipoptop = (ConstraintLayout) weizhiview.findViewById(R.id.cl_weizhipoptop);
        cl_weizhipoptoo = (ConstraintLayout) weizhiview.findViewById(R.id.cl_weizhipoptoo);
        vi_weizhipopshangquan = weizhiview.findViewById(R.id.vi_weizhipopshangquan);
        vi_weizhipopquyu = weizhiview.findViewById(R.id.vi_weizhipopquyu);
        cl_weizhipoptop.setOnClickListener(this);
        cl_weizhipoptoo.setOnClickListener(this);
        // A null quyulist makes addAll throw a NullPointerException here.
        poplist.addAll(quyulist);
        popweizhiAdapter = new PopweizhiAdapter(weizhicontext, poplist );
        ll_weizhipopup_erji.setLayoutManager(new LinearLayoutManager(weizhicontext));
        ll_weizhipopup_erji.setAdapter(popweizhiAdapter);
        popweizhiAdapter.setItemClickListener(new PopweizhiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( int position) {
                if(onxuanze!=null){
                    // position indexes poplist as it is now, so with state 2 it points into
                    // shangquanlist; e.g. position 3 with state 2 is the fourth entry of
                    // shangquanlist as copied on the last tab click.
                    onxuanze.Onxuanze(position,state);
                }

            }
        });
    }
    private void setPopupWindow() {
        this.setContentView(weizhiview);// 设置View
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的宽
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的高
        this.setFocusable(false); //设置弹出窗口不可聚焦
        this.setBackgroundDrawable(new BitmapDrawable());//设置空的背景
        this.setOutsideTouchable(true); //设置点击外面可以取消弹出窗口
        // Lifting a finger lower than y = 375 in the content view's own coordinates dismisses the
        // popup; e.g. a release at y = 500 closes it, one at y = 200 does not.
        weizhiview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getY();//获取y轴的数值
                if(event.getAction()==MotionEvent.ACTION_UP){//出发条件是弹回位置
                    if (y > 375){
                        PopupWindowweizhi.this.dismiss();//消失
                    }
                }
                // Returning true consumes every touch that reaches the root view, including the
                // ones that do not dismiss.
                return true;
            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case  R.id.cl_weizhipoptoo:
                // state is updated along with the rows, so any item click after this reports 2
                // until the other tab is clicked.
                state=2;
                cl_weizhipoptop.setBackgroundColor(Color.parseColor("#F5F5FA"));
                cl_weizhipoptoo.setBackgroundColor(Color.parseColor("#ffffff"));
                vi_weizhipopshangquan.setVisibility(View.VISIBLE);
                vi_weizhipopquyu.setVisibility(View.GONE);
                poplist.clear();
                poplist.addAll(shangquanlist);
                popweizhiAdapter.notifyDataSetChanged();
                popweizhiAdapter.chongzhi();
                break;
            case R.id.cl_weizhipoptop:
                state=1;
                cl_weizhipoptop.setBackgroundColor(Color.parseColor("#ffffff"));
                cl_weizhipoptoo.setBackgroundColor(Color.parseColor("#F5F5FA"));
                vi_weizhipopshangquan.setVisibility(View.GONE);
                vi_weizhipopquyu.setVisibility(View.VISIBLE);
                poplist.clear();
                poplist.addAll(quyulist);
                popweizhiAdapter.notifyDataSetChanged();
                popweizhiAdapter.chongzhi();
                break;
            default:
                break;
        }
    }
    public void setOnxuanze(Onxuanze onxuanze){
        this.onxuanze=onxuanze;
    }
    @Override
    public void showAsDropDown(View view) {
        // 弹窗位置设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            view.getGlobalVisibleRect(visibleFrame);
            int height = view.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom ;
            setHeight(height);
        }
        super.showAsDropDown(view);
    }
    /**
     * Callback for row clicks: position indexes the list on screen, and state (1 or 2) tells which
     * list that was.
     */
    public interface Onxuanze{
        void Onxuanze(int position,int state);
    }
}
