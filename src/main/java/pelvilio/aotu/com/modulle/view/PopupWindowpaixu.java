/*
 * A full-width drop-down panel lets the user pick one of five sort rows and reports the choice as
 * an int. The constructor inflates the layout and wires click listeners in initview, then
 * configures the window in setPopupWindow; that order is required because setPopupWindow installs
 * the view that initview inflated. Each row click stores a sortType from 0 to 4 and highlights
 * only that row's icon and label, and the reset button goes back to row 0. The confirm button
 * hands the current sortType to the registered Onxuanze listener, so sortType is the one piece of
 * state carried from the row clicks to the callback.
 */
package pelvilio.aotu.com.modulle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import pelvilio.aotu.com.R;

public class PopupWindowpaixu extends PopupWindow implements View.OnClickListener {
    private View paixuzuview;
    Context zhenghezucont;
    Button bt_popzhenghezu_w;
    Button bt_popzhenghezu_c;

    ConstraintLayout cl_pop_zonghepaixu;
    ConstraintLayout cl_pop_digao;
    ConstraintLayout cl_pop_gaodi;
    ConstraintLayout cl_pop_xiaoda;
    ConstraintLayout cl_pop_daxiao;

    TextView tv_pop_zonghepaixu;
    TextView tv_pop_digao;
    TextView tv_pop_gaodi;
    TextView tv_pop_xiaoda;
    TextView tv_pop_daxiao;

    ImageView iv_pop_zonghepaixu;
    ImageView iv_pop_digao;
    ImageView iv_pop_gaodi;
    ImageView iv_pop_xiaoda;
    ImageView iv_pop_daxiao;
    Onxuanze onxuanze;
    /**
     * Starts at 0, matching the cl_pop_zonghepaixu row; it keeps its value between showings
     * because the same window instance and views are reused.
     */
    int sortType = 0;

    /**
     * initview must run before setPopupWindow, since setContentView needs the inflated
     * paixuzuview.
     */
    public PopupWindowpaixu(Context context) {

        this.zhenghezucont = context;
        initview();
        setPopupWindow();
    }

    /**
     * 重写此方法，使popupWindow填满anchor以下的区域(高度可拉伸)
     */
    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 (N) and above, the height is recomputed as the screen height minus the
        // anchor's visible bottom edge, so the panel fills everything below the anchor. For
        // example, a 1920 px screen with the anchor's bottom at 400 gives a height of 1520. Below
        // N, the MATCH_PARENT height set in setPopupWindow is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);

    }

    private void initview() {
        // Inflated with no parent, because the window size comes from setWidth and setHeight
        // rather than from a parent's layout params.
        paixuzuview = LayoutInflater.from(zhenghezucont).inflate(R.layout.popup_window_paixu, null);
        bt_popzhenghezu_w = (Button) paixuzuview.findViewById(R.id.bt_popzhenghezu_w);
        bt_popzhenghezu_c = (Button) paixuzuview.findViewById(R.id.bt_popzhenghezu_c);
        // The two buttons and the five rows all share this object as their listener, so onClick
        // tells them apart only by view id.
        bt_popzhenghezu_w.setOnClickListener(this);
        bt_popzhenghezu_c.setOnClickListener(this);
        cl_pop_zonghepaixu = (ConstraintLayout) paixuzuview.findViewById(R.id.cl_pop_zonghepaixu);
        cl_pop_digao = (ConstraintLayout) paixuzuview.findViewById(R.id.cl_pop_digao);
        cl_pop_gaodi = (ConstraintLayout) paixuzuview.findViewById(R.id.cl_pop_gaodi);
        cl_pop_xiaoda = (ConstraintLayout) paixuzuview.findViewById(R.id.cl_pop_xiaoda);
        cl_pop_daxiao = (ConstraintLayout) paixuzuview.findViewById(R.id.cl_pop_daxiao);
        tv_pop_zonghepaixu = (TextView) paixuzuview.findViewById(R.id.tv_pop_zonghepaixu);
        tv_pop_digao = (TextView) paixuzuview.findViewById(R.id.tv_pop_digao);
        tv_pop_gaodi = (TextView) paixuzuview.findViewById(R.id.tv_pop_gaodi);
        tv_pop_xiaoda = (TextView) paixuzuview.findViewById(R.id.tv_pop_xiaoda);
        tv_pop_daxiao = (TextView) paixuzuview.findViewById(R.id.tv_pop_daxiao);
        iv_pop_zonghepaixu = (ImageView) paixuzuview.findViewById(R.id.iv_pop_zonghepaixu);
        iv_pop_digao = (ImageView) paixuzuview.findViewById(R.id.iv_pop_digao);
        iv_pop_gaodi = (ImageView) paixuzuview.findViewById(R.id.iv_pop_gaodi);
        iv_pop_xiaoda = (ImageView) paixuzuview.findViewById(R.id.iv_pop_xiaoda);
        iv_pop_daxiao = (ImageView) paixuzuview.findViewById(R.id.iv_pop_daxiao);
        cl_pop_zonghepaixu.setOnClickListener(this);
        cl_pop_digao.setOnClickListener(this);
        cl_pop_gaodi.setOnClickListener(this);
        cl_pop_xiaoda.setOnClickListener(this);
        cl_pop_daxiao.setOnClickListener(this);




    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reset puts the selection back to row 0, exactly as a click on cl_pop_zonghepaixu
            // would. It does not notify the listener, which hears about a choice only from the
            // confirm button.
            case R.id.bt_popzhenghezu_c:
                sortType = 0;
                iv_pop_zonghepaixu.setVisibility(View.VISIBLE);
                iv_pop_digao.setVisibility(View.GONE);
                iv_pop_gaodi.setVisibility(View.GONE);
                iv_pop_xiaoda.setVisibility(View.GONE);
                iv_pop_daxiao.setVisibility(View.GONE);
                tv_pop_zonghepaixu.setTextColor(Color.parseColor("#FF9F00"));
                tv_pop_digao.setTextColor(Color.parseColor("#343434"));
                tv_pop_gaodi.setTextColor(Color.parseColor("#343434"));
                tv_pop_xiaoda.setTextColor(Color.parseColor("#343434"));
                tv_pop_daxiao.setTextColor(Color.parseColor("#343434"));
                break;
            case R.id.bt_popzhenghezu_w:
                // If no listener has been registered yet, the confirm click changes nothing.
                if (onxuanze != null) {
                    onxuanze.Onxuanze(sortType);
                }
                // 选择了哪个
                break;
            // Every row case follows the same pattern: it sets sortType, shows only that row's
            // icon, and colours that row's label #FF9F00 and the other labels #343434. For
            // example, clicking cl_pop_gaodi leaves sortType at 2 with only iv_pop_gaodi visible.
            case R.id.cl_pop_zonghepaixu:
                sortType = 0;
                iv_pop_zonghepaixu.setVisibility(View.VISIBLE);
                iv_pop_digao.setVisibility(View.GONE);
                iv_pop_gaodi.setVisibility(View.GONE);
                iv_pop_xiaoda.setVisibility(View.GONE);
                iv_pop_daxiao.setVisibility(View.GONE);
                tv_pop_zonghepaixu.setTextColor(Color.parseColor("#FF9F00"));
                tv_pop_digao.setTextColor(Color.parseColor("#343434"));
                tv_pop_gaodi.setTextColor(Color.parseColor("#343434"));
                tv_pop_xiaoda.setTextColor(Color.parseColor("#343434"));
                tv_pop_daxiao.setTextColor(Color.parseColor("#343434"));

                break;
            // Row cl_pop_digao maps to sortType 1.
            case R.id.cl_pop_digao:
                sortType = 1;
                iv_pop_zonghepaixu.setVisibility(View.GONE);
                iv_pop_digao.setVisibility(View.VISIBLE);
                iv_pop_gaodi.setVisibility(View.GONE);
                iv_pop_xiaoda.setVisibility(View.GONE);
                iv_pop_daxiao.setVisibility(View.GONE);
                tv_pop_zonghepaixu.setTextColor(Color.parseColor("#343434"));
                tv_pop_digao.setTextColor(Color.parseColor("#FF9F00"));
                tv_pop_gaodi.setTextColor(Color.parseColor("#343434"));
                tv_pop_xiaoda.setTextColor(Color.parseColor("#343434"));
                tv_pop_daxiao.setTextColor(Color.parseColor("#343434"));
                break;
            case R.id.cl_pop_gaodi:
                sortType = 2;
                iv_pop_zonghepaixu.setVisibility(View.GONE);
                iv_pop_digao.setVisibility(View.GONE);
                iv_pop_gaodi.setVisibility(View.VISIBLE);
                iv_pop_xiaoda.setVisibility(View.GONE);
                iv_pop_daxiao.setVisibility(View.GONE);
                tv_pop_zonghepaixu.setTextColor(Color.parseColor("#343434"));
                tv_pop_digao.setTextColor(Color.parseColor("#343434"));
                tv_pop_gaodi.setTextColor(Color.parseColor("#FF9F00"));
                tv_pop_xiaoda.setTextColor(Color.parseColor("#343434"));
                tv_pop_daxiao.setTextColor(Color.parseColor("#343434"));
                break;
            // Rows cl_pop_xiaoda and cl_pop_daxiao map to sortType 3 and 4, which are the highest
            // values a listener can receive.
            case R.id.cl_pop_xiaoda:
                sortType = 3;
                iv_pop_zonghepaixu.setVisibility(View.GONE);
                iv_pop_digao.setVisibility(View.GONE);
                iv_pop_gaodi.setVisibility(View.GONE);
                iv_pop_xiaoda.setVisibility(View.VISIBLE);
                iv_pop_daxiao.setVisibility(View.GONE);
                tv_pop_zonghepaixu.setTextColor(Color.parseColor("#343434"));
                tv_pop_digao.setTextColor(Color.parseColor("#343434"));
                tv_pop_gaodi.setTextColor(Color.parseColor("#343434"));
                tv_pop_xiaoda.setTextColor(Color.parseColor("#FF9F00"));
                tv_pop_daxiao.setTextColor(Color.parseColor("#343434"));
                break;
            case R.id.cl_pop_daxiao:
                sortType = 4;
                iv_pop_zonghepaixu.setVisibility(View.GONE);
                iv_pop_digao.setVisibility(View.GONE);
                iv_pop_gaodi.setVisibility(View.GONE);
                iv_pop_xiaoda.setVisibility(View.GONE);
                iv_pop_daxiao.setVisibility(View.VISIBLE);
                tv_pop_zonghepaixu.setTextColor(Color.parseColor("#343434"));
                tv_pop_digao.setTextColor(Color.parseColor("#343434"));
                tv_pop_gaodi.setTextColor(Color.parseColor("#343434"));
                tv_pop_xiaoda.setTextColor(Color.parseColor("#343434"));
                tv_pop_daxiao.setTextColor(Color.parseColor("#FF9F00"));
                break;
        }
    }

    /**
     * 设置属性
     */
    private void setPopupWindow() {
        setContentView(paixuzuview);// 设置布局View
        // 设置高度和宽度(可以设置固定值或只填满屏幕)
        this.setWidth(LayoutParams.MATCH_PARENT);
        // This full height is replaced on API N and above when the window is shown through the
        // overridden showAsDropDown(View).
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置pop获得焦点，如果为false点击返回按钮会退出当前Activity，如果pop中有Editor的话，focusable必须要为true
        this.setFocusable(false);
        // A non-null background drawable is needed for setOutsideTouchable to dismiss the window
        // on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        // 点击外部可取消
        this.setOutsideTouchable(true);
        // Touches that reach the root view itself, rather than a clickable row or button, are
        // handled here. On release, a y greater than 375 px in the content view's own coordinates
        // dismisses the window. For example, a release at y 500 closes it and a release at y 200
        // does not.
        paixuzuview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > 375) {
                        dismiss();
                    }
                }
                // Returning true consumes ACTION_DOWN, which is what lets the later ACTION_UP of
                // the same gesture reach this listener.
                return true;
            }
        });




    }

    //显示PopDiaLog
    public void showAsDropDown(PopupWindow popupWindow, View v) {
        // This overload shows whichever window is passed in, not necessarily this one, just below
        // v. On API N and above it computes the position itself: x is 0 and y is v's screen top
        // plus its height. For example, v at screen y 300 with a height of 120 puts the window's
        // top at 420.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(v);
        } else {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, location[1] + v.getHeight());
        }
    }

    /**
     * Replaces any earlier listener; passing null stops confirm clicks from being reported.
     */
    public void setOnxuanze(Onxuanze onxuanze) {
        this.onxuanze = onxuanze;
    }

    /**
     * Receives the sortType current at the moment of confirmation, a value from 0 to 4.
     */
    public interface Onxuanze {
        void Onxuanze(int sortType);
    }
}
