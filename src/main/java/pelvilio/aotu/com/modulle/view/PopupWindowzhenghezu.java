/*
 * Shows a full-width drop-down for picking one of three options, kept in zhenghezu as 0 for
 * cl_pop_buxian, 1 for cl_pop_zhengzu and 2 for cl_pop_hezu. Each option click sets the value and
 * marks it by showing only its icon and coloring only its text #FF9F00, the others #343434.
 * bt_popzhenghezu_c resets to 0 exactly as picking cl_pop_buxian does, and bt_popzhenghezu_w hands
 * the current value to the Onxuanze listener. Neither button dismisses the popup; only the touch
 * handler below does so in the shown code.
 */
package pelvilio.aotu.com.modulle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import pelvilio.aotu.com.R;

public class PopupWindowzhenghezu extends PopupWindow implements View.OnClickListener {

    private View zhenghezuview;
    ConstraintLayout cl_pop_buxian;
    ConstraintLayout cl_pop_zhengzu;
    ConstraintLayout cl_pop_hezu;
    Onxuanze onxuanze;
    TextView tv_pop_buxian;
    TextView tv_pop_zhengzu;
    TextView tv_pop_hezu;
    ImageView iv_pop_buxian;
    ImageView iv_pop_zhengzu;
    ImageView iv_pop_hezu;
    Button bt_popzhenghezu_c;
    Button bt_popzhenghezu_w;
    /**
     * Current choice, 0 to 2; it starts at 0 and reaches the listener only when bt_popzhenghezu_w
     * is clicked, so option clicks alone report nothing.
     */
    int zhenghezu=0;
    Context zhenghezucont;
    public PopupWindowzhenghezu(Context context){
        this.zhenghezucont=context;
        // initview must come first, since setPopupWindow sets zhenghezuview as content and
        // attaches its touch listener to it.
        initview();
        setPopupWindow();
    }
    private void initview(){
        zhenghezuview = LayoutInflater.from(zhenghezucont).inflate(R.layout.popup_window_zhenghezu, null);
        cl_pop_buxian = (ConstraintLayout) zhenghezuview.findViewById(R.id.cl_pop_buxian);
        cl_pop_zhengzu = (ConstraintLayout) zhenghezuview.findViewById(R.id.cl_pop_zhengzu);
        cl_pop_hezu = (ConstraintLayout) zhenghezuview.findViewById(R.id.cl_pop_hezu);
        tv_pop_buxian = (TextView) zhenghezuview.findViewById(R.id.tv_pop_buxian);
        tv_pop_zhengzu = (TextView) zhenghezuview.findViewById(R.id.tv_pop_zhengzu);
        tv_pop_hezu = (TextView) zhenghezuview.findViewById(R.id.tv_pop_hezu);
        iv_pop_buxian = (ImageView) zhenghezuview.findViewById(R.id.iv_pop_buxian);
        iv_pop_zhengzu = (ImageView) zhenghezuview.findViewById(R.id.iv_pop_zhengzu);
        iv_pop_hezu = (ImageView) zhenghezuview.findViewById(R.id.iv_pop_hezu);
        bt_popzhenghezu_c = (Button) zhenghezuview.findViewById(R.id.bt_popzhenghezu_c);
        bt_popzhenghezu_w = (Button) zhenghezuview.findViewById(R.id.bt_popzhenghezu_w);
        cl_pop_buxian.setOnClickListener(this);
        cl_pop_zhengzu.setOnClickListener(this);
        cl_pop_hezu.setOnClickListener(this);
        bt_popzhenghezu_c.setOnClickListener(this);
        bt_popzhenghezu_w.setOnClickListener(this);
    }
    private void setPopupWindow() {
        this.setContentView(zhenghezuview);// 设置View
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的宽
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的高
        this.setBackgroundDrawable(new BitmapDrawable());//设置空的背景
        this.setOutsideTouchable(true); //设置点击外面可以取消弹出窗口
        this.setFocusable(false); //设置弹出窗口不可聚焦
        // Releasing a finger below y = 375 in the content view's coordinates dismisses; e.g. y =
        // 400 closes the popup, y = 120 does not.
        zhenghezuview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getY();//获取y轴的数值
                if(event.getAction()==MotionEvent.ACTION_UP){//出发条件是弹回位置
                    if (y > 375){
                        PopupWindowzhenghezu.this.dismiss();//消失
                    }
                }
                // Consumes each touch that reaches the root view, whether or not it dismisses.
                return true;
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Each option case updates zhenghezu and all three icons and texts together, so
            // exactly one option looks selected afterwards.
            case  R.id.cl_pop_buxian:
                zhenghezu=0;
                iv_pop_buxian.setVisibility(View.VISIBLE);
                iv_pop_zhengzu.setVisibility(View.GONE);
                iv_pop_hezu.setVisibility(View.GONE);
                tv_pop_buxian.setTextColor(Color.parseColor("#FF9F00"));
                tv_pop_zhengzu.setTextColor(Color.parseColor("#343434"));
                tv_pop_hezu.setTextColor(Color.parseColor("#343434"));
                 break;
            case R.id.cl_pop_zhengzu:
                zhenghezu=1;
                iv_pop_buxian.setVisibility(View.GONE);
                iv_pop_zhengzu.setVisibility(View.VISIBLE);
                iv_pop_hezu.setVisibility(View.GONE);
                tv_pop_buxian.setTextColor(Color.parseColor("#343434"));
                tv_pop_zhengzu.setTextColor(Color.parseColor("#FF9F00"));
                tv_pop_hezu.setTextColor(Color.parseColor("#343434"));
                break;
            case R.id.cl_pop_hezu:
                zhenghezu=2;
                iv_pop_buxian.setVisibility(View.GONE);
                iv_pop_zhengzu.setVisibility(View.GONE);
                iv_pop_hezu.setVisibility(View.VISIBLE);
                tv_pop_buxian.setTextColor(Color.parseColor("#343434"));
                tv_pop_zhengzu.setTextColor(Color.parseColor("#343434"));
                tv_pop_hezu.setTextColor(Color.parseColor("#FF9F00"));
                break;
            // Returns to the same state as cl_pop_buxian without notifying the listener; the reset
            // value is reported only on a later bt_popzhenghezu_w click.
            case R.id.bt_popzhenghezu_c:
                zhenghezu=0;
                iv_pop_buxian.setVisibility(View.VISIBLE);
                iv_pop_zhengzu.setVisibility(View.GONE);
                iv_pop_hezu.setVisibility(View.GONE);
                tv_pop_buxian.setTextColor(Color.parseColor("#FF9F00"));
                tv_pop_zhengzu.setTextColor(Color.parseColor("#343434"));
                tv_pop_hezu.setTextColor(Color.parseColor("#343434"));
                break;
            case R.id. bt_popzhenghezu_w:
                // Without a listener this click does nothing, and the popup stays open either way.
                if(onxuanze!=null){
                    onxuanze.Onxuanze(zhenghezu);
                }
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
     * Receives the confirmed choice, 0, 1 or 2, as set by the last option or reset click.
     */
    public interface Onxuanze{
       void Onxuanze(int zhenghezu);
    }
}
