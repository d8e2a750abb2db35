/*
 * Fills listing rows from maps: a main image, visit and appointment counts capped at "999+", a
 * lock state, optional sublet fields, title, area and level, monthly rent, up to three tags from
 * "houseTag" and a description. Every bind sets each conditional view in both states, because
 * RecyclerView reuses holders for other rows. The row view's tag holds its position, and the
 * adapter's onClick forwards it to the OnItemClickListener.
 */
package pelvilio.aotu.com.modulle.home.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Map;

import pelvilio.aotu.com.R;

public class GoodlistAdapter extends RecyclerView.Adapter<GoodlistAdapter.MyViewHolder> implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Each map must hold the keys read in onBindViewHolder; most are read through toString and
     * throw NullPointerException when absent.
     */
    List<Map<String, Object>> mList;

    RequestOptions requestOptions;

    /*ItemClick的回调接口*/
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    private OnItemClickListener mItemClickListener;

    public GoodlistAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        requestOptions=new RequestOptions();
        requestOptions.placeholder(R.mipmap.fangyuankong);
        requestOptions.error(R.mipmap.fangyuankong);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_goodslist, parent, false);
        v.setOnClickListener(this);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Read back by onClick; rewritten on each bind since holders move between positions.
        holder.itemView.setTag(position);
        Glide.with(mContext).load("http://house.example/"+mList.get(position).get("houseImg")).apply(requestOptions).into(holder.iv_itemgoodslist_zhutu);
        // The count is parsed as an int, so a non-numeric value throws NumberFormatException. With
        // 1500 the label shows "999+"; with 999 or 42 it shows the number as is.
        if (Integer.parseInt(mList.get(position).get("visitCount").toString())>999) {
            holder.tv_itemgoodslist_yuyueshu.setText("999+");
        } else {
            holder.tv_itemgoodslist_yuyueshu.setText(mList.get(position).get("visitCount").toString());
        }
        // Same cap for "appointCount": 1000 becomes "999+", while 999 stays "999".
        if (Integer.parseInt(mList.get(position).get("appointCount").toString())>999) {
            holder.tv_itemgoodslist_yuyue.setText("999+");
        } else {
            holder.tv_itemgoodslist_yuyue.setText(mList.get(position).get("appointCount").toString());
        }
        // Only the exact string "1" counts as locked. The appointment count is then hidden and the
        // label replaced. Both branches set them because holders are recycled.
        if (mList.get(position).get("is_lock").toString().equals("1")) {
            holder.tv_itemgoodslist_yuyue.setVisibility(View.GONE);
            holder.tv_itemgoodslist_yuyuexianshi.setText("已锁定");
        } else {
            holder.tv_itemgoodslist_yuyue.setVisibility(View.VISIBLE);
            holder.tv_itemgoodslist_yuyuexianshi.setText("人已预约");
        }
        // Only the exact string "0" hides the sublet image, date text and its icon; any other
        // value shows them and then requires "SubletTime".
        if (mList.get(position).get("isSublet").toString().equals("0")) {
            holder.iv_itemgoodslist_zhuantu.setVisibility(View.GONE);
            holder.tv_itemgoodslist_ruzhushijian.setVisibility(View.GONE);
            holder.iv_itemgoodslist_ruzhushiian.setVisibility(View.GONE);
        } else {
            holder.iv_itemgoodslist_zhuantu.setVisibility(View.VISIBLE);
            holder.tv_itemgoodslist_ruzhushijian.setVisibility(View.VISIBLE);
            holder.iv_itemgoodslist_ruzhushiian.setVisibility(View.VISIBLE);
            holder.tv_itemgoodslist_ruzhushijian.setText("预计入住时间：" + mList.get(position).get("SubletTime").toString());
        }
        holder.tv_itemgoodslist_title.setText(mList.get(position).get("houseTitle").toString());
        // For houseArea 80 and a houseLevel of X the text is "80㎡|X".
        holder.tv_itemgoodslist_mianji.setText(mList.get(position).get("houseArea").toString() + "㎡|" + mList.get(position).get("houseLevel").toString());
        // houseRent is joined by string concatenation without toString, so an absent value shows
        // as "null" instead of throwing; 1500 gives "￥1500/月".
        holder.tv_itemgoodslist_jiage.setText("￥" + mList.get(position).get("houseRent") + "/月");
        // The value must be a List whose elements are CharSequence, such as String, or the cast at
        // setText throws ClassCastException; a null list throws at size().
        List shuxinglist = (List) mList.get(position).get("houseTag");
        int tagCount;
        // Caps the shown tags at the three views in the holder: five tags show the first three,
        // while two tags show two and hide the third.
        if (shuxinglist.size() > 3) {
            tagCount = 3;
        } else {
            tagCount = shuxinglist.size();
        }
        for (int i = 0; i < tagCount; i++) {
            holder.tv_itemgoodslist_shuxing[i].setText((CharSequence) shuxinglist.get(i));
            holder.tv_itemgoodslist_shuxing[i].setVisibility(View.VISIBLE);
        }
        // Unused tag views are hidden, so a recycled holder shows no tags of an earlier row.
        for (int i = tagCount; i < 3; i++) {
            holder.tv_itemgoodslist_shuxing[i].setVisibility(View.GONE);
        }
        // Read with toString like the other texts, so this key must be present.
        holder.tv_itemgoodslist_dizhi.setText(mList.get(position).get("pruductDescription").toString());
    }

    //将方法暴露给外界使用
    public void setItemClickListener(GoodlistAdapter.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mItemClickListener.onItemClick((int) v.getTag());
        }
    }

    /**
     * Holds the row's views, looked up once per inflated row so binding does not search the layout
     * again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_itemgoodslist_zhutu;
        TextView tv_itemgoodslist_yuyueshu;
        ImageView iv_itemgoodslist_zhuantu;
        TextView tv_itemgoodslist_title;
        TextView tv_itemgoodslist_mianji;
        TextView tv_itemgoodslist_jiage;
        TextView[] tv_itemgoodslist_shuxing;
        TextView tv_itemgoodslist_dizhi;
        TextView tv_itemgoodslist_yuyue;
        TextView tv_itemgoodslist_yuyuexianshi;
        TextView tv_itemgoodslist_ruzhushijian;
        ImageView iv_itemgoodslist_ruzhushiian;
        public MyViewHolder(View itemView) {
            super(itemView);
            iv_itemgoodslist_zhutu = (ImageView) itemView.findViewById(R.id.iv_itemgoodslist_zhutu);
            tv_itemgoodslist_yuyueshu = (TextView) itemView.findViewById(R.id.tv_itemgoodslist_yuyueshu);
            iv_itemgoodslist_zhuantu = (ImageView) itemView.findViewById(R.id.iv_itemgoodslist_zhuantu);
            tv_itemgoodslist_title = (TextView) itemView.findViewById(R.id.tv_itemgoodslist_title);
            tv_itemgoodslist_mianji = (TextView) itemView.findViewById(R.id.tv_itemgoodslist_mianji);
            tv_itemgoodslist_jiage = (TextView) itemView.findViewById(R.id.tv_itemgoodslist_jiage);
            // The fixed length 3 is the upper bound used by both tag loops in onBindViewHolder.
            tv_itemgoodslist_shuxing = new TextView[3];
            tv_itemgoodslist_shuxing[0] = (TextView) itemView.findViewById(R.id.tv_itemgoodslist_shuxing1);
            tv_itemgoodslist_shuxing[1] = (TextView) itemView.findViewById(R.id.tv_itemgoodslist_shuxing2);
            tv_itemgoodslist_shuxing[2] = (TextView) itemView.findViewById(R.id.tv_itemgoodslist_shuxing3);
            tv_itemgoodslist_dizhi = (TextView) itemView.findViewById(R.id.tv_itemgoodslist_dizhi);
            tv_itemgoodslist_yuyue = (TextView) itemView.findViewById(R.id.tv_itemgoodslist_yuyue);
            tv_itemgoodslist_yuyuexianshi = (TextView) itemView.findViewById(R.id.tv_itemgoodslist_yuyuexianshi);
            tv_itemgoodslist_ruzhushijian=(TextView)itemView.findViewById(R.id.tv_itemgoodslist_ruzhushijian);
            iv_itemgoodslist_ruzhushiian=(ImageView)itemView.findViewById(R.id.iv_itemgoodslist_ruzhushiian);
        }
    }
}
