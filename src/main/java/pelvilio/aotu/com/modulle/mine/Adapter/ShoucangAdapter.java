/*
 * Binds a list of saved houses, each a map keyed by string, into RecyclerView rows that have an
 * optional checkbox for edit mode. checkStatus keeps one Boolean per position. initData resets
 * every entry to false and initDatatr sets every entry to true. One of them must run again after
 * mList changes size, because binding unboxes checkStatus.get(position). A row tap reaches the
 * listener's xiangqing with the position stored in the row's tag during binding, and a checkbox
 * click records the new state and then calls onzhong or onno. Every callback is skipped while no
 * listener is set.
 */
package pelvilio.aotu.com.modulle.mine.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelvilio.aotu.com.R;

public class ShoucangAdapter extends RecyclerView.Adapter<ShoucangAdapter.MyViewHolder> implements View.OnClickListener {
    /**
     * The caller's list is kept by reference, so changes the caller makes to it show here. Each
     * map must hold every key read in onBindViewHolder.
     */
    List<Map<String, Object>> mList;
    private Context mContext;
    RequestOptions requestOptions;
    private LayoutInflater mInflater;
    private ShoucangAdapter.OnItemClickListener mItemClickListener;
    /**
     * Maps each position to its checked flag. initData and initDatatr rebuild the whole map, so
     * ticks recorded by checkbox clicks are lost when either one runs.
     */
    private Map<Integer, Boolean> checkStatus;

    public ShoucangAdapter(Context mContext, List<Map<String, Object>> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(this.mContext);
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.fangyuankong);
        requestOptions.error(R.mipmap.fangyuankong);

        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        checkStatus = new HashMap<Integer, Boolean>();
        for (int i = 0; i < mList.size(); i++) {
            checkStatus.put(i, false);
        }
    }

    /**
     * 将所有条目设为选中状态
     */
    public void initDatatr() {
        checkStatus = new HashMap<Integer, Boolean>();
        for (int i = 0; i < mList.size(); i++) {
            checkStatus.put(i, true);
        }
    }

    // 创建view 并返回viewholder
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int view_type) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.item_shoucang, parent, false);
        MyViewHolder holder = new MyViewHolder(layout);
        // The checkbox tag receives the view type, while the row tap below reads the row view's
        // own tag, which onBindViewHolder sets to the bound position.
        holder.cb_itemshoucang.setTag(view_type);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    // The clicked view is the row layout, and its tag is the Integer position from
                    // the last bind, so a tap maps to the row's index at that bind.
                    mItemClickListener.xiangqing(Integer.parseInt(view.getTag().toString()));
                }
            }
        });
        return holder;
    }

    //给view设置数据，相当于BaseAdapter中getview部分内容
    @Override
    public void onBindViewHolder(final ShoucangAdapter.MyViewHolder myViewHolder, final int i) {
        // 在绑定的时候 把tag的值（position）赋值给item的view
        myViewHolder.itemView.setTag(i);
        // bianji is compared with the String "1". Edit mode shows the checkbox and makes the row
        // stop taking taps, and any other value reverses both. Both branches set both values, so a
        // reused holder never keeps the previous row's mode.
        if (mList.get(i).get("bianji").equals("1")) {
            myViewHolder.cb_itemshoucang.setVisibility(View.VISIBLE);
            myViewHolder.itemView.setClickable(false);
        } else {
            myViewHolder.cb_itemshoucang.setVisibility(View.GONE);
            myViewHolder.itemView.setClickable(true);
        }
        // Both states are written so a recycled checkbox does not keep the old row's tick. A
        // position with no entry in checkStatus throws when its value is unboxed.
        if (checkStatus.get(i)) {
            myViewHolder.cb_itemshoucang.setChecked(true);
        } else {
            myViewHolder.cb_itemshoucang.setChecked(false);
        }
        myViewHolder.tv_mianji.setText(mList.get(i).get("houseArea").toString() + "/" + mList.get(i).get("houseLevel").toString());
        myViewHolder.tv_itemshoucang_jiage.setText("￥" + mList.get(i).get("houseRent").toString() + "/月");
        myViewHolder.tv_itemshoucang_dizhi.setText(mList.get(i).get("pruductDescription").toString());
        Glide.with(mContext).load("http://house.example/" + mList.get(i).get("houseImg")).apply(requestOptions).into(myViewHolder.iv_item_zhutu);
        // isSublet "0" hides the sublet icon and the move-in time text and its icon. Other values
        // show all three and fill the time from SubletTime, which is concatenated without
        // toString, so a missing value prints as "null".
        if ("0".equals(mList.get(i).get("isSublet").toString())) {
            myViewHolder.tv_itemshoucang_title.setText(mList.get(i).get("houseTitle").toString());
            myViewHolder.iv_itemshoucang_zhuantu.setVisibility(View.GONE);
            myViewHolder.tv_itemgoodslist_ruzhushijian.setVisibility(View.GONE);
            myViewHolder.iv_itemshoucang_ruzhushiian.setVisibility(View.GONE);
        } else {
            myViewHolder.tv_itemshoucang_title.setText(mList.get(i).get("houseTitle").toString());
            myViewHolder.iv_itemshoucang_zhuantu.setVisibility(View.VISIBLE);
            myViewHolder.tv_itemgoodslist_ruzhushijian.setVisibility(View.VISIBLE);
            myViewHolder.iv_itemshoucang_ruzhushiian.setVisibility(View.VISIBLE);
            myViewHolder.tv_itemgoodslist_ruzhushijian.setText("预计入住时间：" + mList.get(i).get("SubletTime"));
        }
        // The same 999 cap applies here: a count of 1500 shows "999+" and 42 shows "42". Each
        // count must parse as an int.
        if (Integer.parseInt(mList.get(i).get("visitCount").toString()) > 999) {
            myViewHolder.tv_itemshoucang_yuyueshu.setText("999+");
        } else {
            myViewHolder.tv_itemshoucang_yuyueshu.setText(mList.get(i).get("visitCount").toString());
        }
        if (Integer.parseInt(mList.get(i).get("appointCount").toString()) > 999) {
            myViewHolder.tv_itemshoucang_yuyue.setText("999+");
        } else {
            myViewHolder.tv_itemshoucang_yuyue.setText(mList.get(i).get("appointCount").toString());
        }
        // "1" hides the count and shows "已锁定"; any other value shows the count and "人预约", as a
        // reused holder may still show a locked row.
        if (mList.get(i).get("is_lock").toString().equals("1")) {
            myViewHolder.tv_itemshoucang_yuyue.setVisibility(View.GONE);
            myViewHolder.tv_itemshoucang_yuyuexianshi.setText("已锁定");
        } else {
            myViewHolder.tv_itemshoucang_yuyue.setVisibility(View.VISIBLE);
            myViewHolder.tv_itemshoucang_yuyuexianshi.setText("人预约");
        }
        // The key read here is houseTag. The loops re-show slots that a previous row hid: with 1
        // tag, slot 0 is made visible and filled, and slots 1 and 2 are hidden.
        List<String> shuxing = (List<String>) mList.get(i).get("houseTag");
        int max = shuxing.size();
        if (max > 3) max = 3;
        for (int j = 0; j < max; j++) {
            myViewHolder.tv_shuxing[j].setVisibility(View.VISIBLE);
            myViewHolder.tv_shuxing[j].setText(shuxing.get(j).toString());
        }
        for (int j = max; j < 3; j++) {
            myViewHolder.tv_shuxing[j].setVisibility(View.GONE);
        }

        //因为checkbox是有自己独立的点击事件 所以只能在这做设置
        //当复用的时候要考虑选择是否保存
        myViewHolder.cb_itemshoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断点击之后的选中状态
                boolean ischeck = myViewHolder.cb_itemshoucang.isChecked();
                // 把点击的状态更新到集合中
                checkStatus.put(i, ischeck);
                // 根据选中状态回调不同的方法
                if (ischeck == true) {
                    // i is the position captured at this bind, and the listener is replaced on
                    // each bind to keep it current. checkStatus already holds the new state when
                    // onzhong or onno runs.
                    if (mItemClickListener != null) {
                        mItemClickListener.onzhong(i);
                    }
                } else {
                    if (mItemClickListener != null) {
                        mItemClickListener.onno(i);
                    }
                }
            }
        });
    }

    /**
     * onzhong and onno report a checkbox tick and untick, and xiangqing reports a row tap; each
     * receives an adapter position.
     */
    public interface OnItemClickListener {
        // 设置被点击事件
        void onzhong(int position);

        void onno(int position);

        void xiangqing(int position);
    }

    /**
     * The listener can be set or replaced at any time, because the click handlers read this field
     * when each click happens.
     */
    public void setItemClickListener(ShoucangAdapter.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    //获取数据的数量
    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Forwards the clicked view's tag to onzhong; the tag must be an Integer position, or the cast
     * throws.
     */
    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mItemClickListener.onzhong((int) v.getTag());
        }
    }

    /**
     * Looks up every row view once per holder. tv_shuxing always has three slots, matching the
     * three-slot tag loops in onBindViewHolder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_itemshoucang;       //选定框
        TextView tv_itemshoucang_title;   //标题

        ImageView iv_item_zhutu;
        ImageView iv_itemshoucang_zhuantu;
        TextView tv_mianji;
        TextView tv_itemshoucang_jiage;
        TextView tv_shuxing[];
        TextView tv_itemshoucang_dizhi;

        TextView tv_itemshoucang_yuyueshu;
        TextView tv_itemshoucang_yuyue;
        TextView tv_itemshoucang_yuyuexianshi;

        TextView tv_itemgoodslist_ruzhushijian;
        ImageView iv_itemshoucang_ruzhushiian;

        public MyViewHolder(View itemView) {
            super(itemView);
            cb_itemshoucang = itemView.findViewById(R.id.cb_itemshoucang);
            tv_itemshoucang_title = itemView.findViewById(R.id.tv_itemshoucang_title);
            iv_item_zhutu = itemView.findViewById(R.id.iv_itemshoucang_zhutu);
            iv_itemshoucang_zhuantu = itemView.findViewById(R.id.iv_itemshoucang_zhuantu);
            tv_mianji = itemView.findViewById(R.id.tv_itemshoucang_mianji);
            tv_itemshoucang_jiage = itemView.findViewById(R.id.tv_itemshoucang_jiage);
            tv_shuxing = new TextView[3];
            tv_shuxing[0] = itemView.findViewById(R.id.tv_itemshoucang_shuxing1);
            tv_shuxing[1] = itemView.findViewById(R.id.tv_itemshoucang_shuxing2);
            tv_shuxing[2] = itemView.findViewById(R.id.tv_itemshoucang_shuxing3);
            tv_itemshoucang_dizhi = itemView.findViewById(R.id.tv_itemshoucang_dizhi);

            tv_itemshoucang_yuyueshu = itemView.findViewById(R.id.tv_itemshoucang_yuyueshu);
            tv_itemshoucang_yuyue = itemView.findViewById(R.id.tv_itemshoucang_yuyue);
            tv_itemshoucang_yuyuexianshi = itemView.findViewById(R.id.tv_itemshoucang_yuyuexianshi);

            tv_itemgoodslist_ruzhushijian = itemView.findViewById(R.id.tv_itemgoodslist_ruzhushijian);
            iv_itemshoucang_ruzhushiian = itemView.findViewById(R.id.iv_itemshoucang_ruzhushiian);
        }
    }
}
