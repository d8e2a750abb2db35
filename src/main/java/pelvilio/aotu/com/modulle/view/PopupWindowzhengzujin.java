/*
 * Shows a drop-down rent filter in which a list of preset ranges and a two-thumb seek bar both set
 * one selected range, shown as a label. Both paths write the same shared state, the bounds list
 * and the label text, by the same rules: each seek-bar unit is worth 100, up to 10000. The reset
 * button restores the unlimited state, and the confirm button passes the bounds list and label to
 * the Onxuanze listener. The constructor inflates the views before configuring the window, because
 * setPopupWindow needs the inflated view.
 */
package pelvilio.aotu.com.modulle.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.modulle.home.Adapter.PopzujinAdapter;

public class PopupWindowzhengzujin extends PopupWindow implements View.OnClickListener{

    View zujinview;
    RecyclerView rl_zujin;
    TextView tv_pop_zujin;
    RangeSeekBar rs_popzujin;
    PopzujinAdapter popzujinAdapter;
    /**
     * Selected bounds handed to the listener: empty when unlimited, otherwise two strings, lower
     * then upper, e.g. ["0","3000"].
     */
    List<String> list;
    List<Map<String, Object>> zujinlist;
    private DecimalFormat df = new DecimalFormat("0");//保留小数点0位
    Button bt_popzhenghezu_c,bt_popzhenghezu_w;
    /**
     * Label for the current selection, kept in step with tv_pop_zujin and passed on confirm.
     */
    String text="不限";
    Context zujincontext;

    /**
     * The caller's list is kept by reference and shared with the adapter, so setZujinlist later
     * changes the caller's list too.
     */
    public PopupWindowzhengzujin(Context context, List<Map<String, Object>> list){
        zujincontext=context;
        zujinlist=list;
        initview();
        setPopupWindow();
    }

    public void setZujinlist(List<Map<String, Object>> list) {
        // The adapter shows this field, so it is refilled in place from a copy of the argument
        // (which may be that same list). The click handler reads this field at click time, so it
        // sees the new entries. A null argument throws.
        list = new ArrayList<>(list);
        zujinlist.clear();
        for(int i=0;i<list.size();i++){
            zujinlist.add(list.get(i));
        }
        popzujinAdapter.notifyDataSetChanged();
        popzujinAdapter.chongzhi();
    }
    @Override
    public void showAsDropDown(View anchor) {
        // From Android N on, the height is set to the space below the anchor; e.g. a display 1920
        // pixels tall and an anchor ending at 300 give 1620.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }
    private void initview() {
        LayoutInflater inflater =LayoutInflater.from(zujincontext);
        list=new ArrayList<>();
        zujinview=inflater.inflate(R.layout.popup_window_zujin,null);
        rl_zujin=zujinview.findViewById(R.id.rl_zujin);
        tv_pop_zujin=zujinview.findViewById(R.id.tv_pop_zujin);
        rs_popzujin=zujinview.findViewById(R.id.rs_popzujin);
        popzujinAdapter=new PopzujinAdapter(zujincontext,zujinlist);
        bt_popzhenghezu_c=zujinview.findViewById(R.id.bt_popzhenghezu_c);
        bt_popzhenghezu_c.setOnClickListener(this);
        bt_popzhenghezu_w=zujinview.findViewById(R.id.bt_popzhenghezu_w);
        bt_popzhenghezu_w.setOnClickListener(this);
        rl_zujin.setLayoutManager(new LinearLayoutManager(zujincontext));
        rl_zujin.setAdapter(popzujinAdapter);
        popzujinAdapter.setItemClickListener(new PopzujinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Stored amounts are divided by 100 to match the 0–100 seek-bar scale; e.g. min
                // "1500" and max "3000" give 15 and 30. A missing or non-numeric value throws.
                Log.e("lisamiller",zujinlist.get(position).get("min").toString());
                int min=Integer.parseInt(zujinlist.get(position).get("min").toString())/100;
                int max=Integer.parseInt(zujinlist.get(position).get("max").toString())/100;
                Log.e("lisamiller",zujinlist.get(position).get("max").toString());
                // Upper bounds above 10000 are clamped to the bar's maximum, which the branches
                // below then treat as no upper limit.
                if(max>100){
                    max=100;
                }
                rs_popzujin.setProgress(min,max);
                // Same four cases as onRangeChanged below; with 15 and 30 the last branch yields
                // bounds ["1500","3000"] and the label "1500-3000元".
                if(Integer.parseInt(df.format(min))*100 < 1&&Integer.parseInt(df.format(max))*100 >= 10000){
                    list.clear();
                    text="不限";
                    tv_pop_zujin.setText("不限");
                }else if(Integer.parseInt(df.format(min))*100 < 1){
                    list.clear();
                    list.add("0");
                    list.add(Integer.parseInt(df.format(max))*100+"");
                    text=Integer.parseInt(df.format(max))*100+"元以下";
                    tv_pop_zujin.setText(Integer.parseInt(df.format(max))*100+"元以下");
                }else if(Integer.parseInt(df.format(max))*100 >= 10000){
                    list.clear();
                    list.add(Integer.parseInt(df.format(min))*100+"");
                    list.add("10000");
                    text=Integer.parseInt(df.format(min))*100+"元以上";
                    tv_pop_zujin.setText(Integer.parseInt(df.format(min))*100+"元以上");
                }else{
                    list.clear();
                    list.add(Integer.parseInt(df.format(min))*100+"");
                    list.add(Integer.parseInt(df.format(max))*100+"");
                    text=Integer.parseInt(df.format(min))*100+"-"+Integer.parseInt(df.format(max))*100+"元";
                    tv_pop_zujin.setText(Integer.parseInt(df.format(min))*100+"-"+Integer.parseInt(df.format(max))*100+"元");
                }
            }
        });
        // The range is set before the progress so that 0..100 fits, and the popup starts in the
        // unlimited state.
        rs_popzujin.setRange(0, 100);
        tv_pop_zujin.setText("不限");
        rs_popzujin.setProgress(0, 100);
        rs_popzujin.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // df rounds each float thumb value to a whole number before scaling by 100, so
                // 12.6 becomes 1300. Only a rounded 0 counts as no lower limit, and only 100 or
                // more as no upper limit. Both ends open gives an empty list and "不限". One open
                // end puts "0" or "10000" in the list and labels the other bound with 元以下 or 元以上.
                if(Integer.parseInt(df.format(leftValue))*100 < 1&&Integer.parseInt(df.format(rightValue))*100 >= 10000){
                    list.clear();
                    text="不限";
                    tv_pop_zujin.setText("不限");
                }else if(Integer.parseInt(df.format(leftValue))*100 < 1){
                    list.clear();
                    list.add("0");
                    list.add(Integer.parseInt(df.format(rightValue))*100+"");
                    text=Integer.parseInt(df.format(rightValue))*100+"元以下";
                    tv_pop_zujin.setText(Integer.parseInt(df.format(rightValue))*100+"元以下");
                }else if(Integer.parseInt(df.format(rightValue))*100 >= 10000){
                    list.clear();
                    list.add(Integer.parseInt(df.format(leftValue))*100+"");
                    list.add("10000");
                    text=Integer.parseInt(df.format(leftValue))*100+"元以上";
                    tv_pop_zujin.setText(Integer.parseInt(df.format(leftValue))*100+"元以上");
                }else{
                    list.clear();
                    list.add(Integer.parseInt(df.format(leftValue))*100+"");
                    list.add(Integer.parseInt(df.format(rightValue))*100+"");
                    text=Integer.parseInt(df.format(leftValue))*100+"-"+Integer.parseInt(df.format(rightValue))*100+"元";
                    tv_pop_zujin.setText(Integer.parseInt(df.format(leftValue))*100+"-"+Integer.parseInt(df.format(rightValue))*100+"元");
                }
            }
            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    private void setPopupWindow() {
        setContentView(zujinview);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With the popup not focusable, a background set and outside touches enabled, a touch
        // outside the popup closes it.
        setFocusable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        zujinview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // y is relative to the content view, and a release lower than 375 pixels
                // dismisses. Returning true consumes the touches that reach the content view
                // itself.
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if (y > 375) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
    Onxuanze onxuanze;
    public void setOnxuanze(Onxuanze onxuanze){
        this.onxuanze=onxuanze;
    }
    /**
     * Receives the bounds list and the label on confirm. The list is this popup's own instance,
     * which later selections clear and refill.
     */
    public interface Onxuanze{
        void Onxuanze(List<String> list,String text);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_popzhenghezu_c:
                // Reset calls the adapter's chongzhi and returns to the unlimited state without
                // notifying the listener.
                popzujinAdapter.chongzhi();
                list.clear();
                text="不限";
                tv_pop_zujin.setText("不限");
                rs_popzujin.setProgress(0, 100);
                break;
            case R.id.bt_popzhenghezu_w:
                // Confirm only reports the selection; it does not dismiss the popup.
                if(onxuanze!=null){
                    onxuanze.Onxuanze(list,text);
                }
                break;
        }
    }
}
