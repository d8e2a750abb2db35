/*
 * Shows a list of maps as RecyclerView rows built from item_yuyue, one map per row. Each inflated
 * row uses this adapter as its click listener. onBindViewHolder stores the row position in the
 * view's tag, and onClick reads it back and passes it to the listener given to
 * setItemClickListener. Images are loaded with Glide using one shared RequestOptions. The list is
 * held by reference, so getItemCount and binding always follow its current contents.
 */
package pelvilio.aotu.com.modulle.mine.Adapter;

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

public class YuyueAdapter extends RecyclerView.Adapter<YuyueAdapter.MyViewHolder> implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Each map is one row, read by string key in onBindViewHolder; getItemCount returns its size.
     */
    List<Map<String, Object>> mList;
    RequestOptions requestOptions;
    private OnItemClickListener mItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public YuyueAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        // The placeholder and the error image are the same drawable, so a row whose image is
        // loading looks the same as one whose image failed.
        requestOptions = new RequestOptions().placeholder(R.mipmap.fangyuankong).error(R.mipmap.fangyuankong);
    }

    @Override
    public void onClick(View v) {
        // Clicks made before setItemClickListener is called are dropped. The int cast works
        // because onBindViewHolder always sets an Integer tag before the row can be shown.
        if (mItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mItemClickListener.onItemClick((int)v.getTag());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_yuyue,parent,false);
        // A single listener, the adapter itself, serves every row; the row is identified by its
        // tag, not by the holder.
        view.setOnClickListener(this);
        return new MyViewHolder(view);    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The tag is rewritten on each bind because recycled views come back for other positions;
        // without this, a click would report a stale position.
        holder.itemView.setTag(position);
        holder.tv_item_dingdanhao.setText("订单号："+mList.get(position).get("orderNo").toString());
        holder.tv_mianji.setText(mList.get(position).get("houseArea").toString() + "㎡/" + mList.get(position).get("houseLevel").toString());
        holder.tv_itemyuyue_jiage.setText("￥" + mList.get(position).get("houseRent").toString()+"/月");
        holder.tv_yuyue_dizhi.setText(mList.get(position).get("pruductDescription").toString());
        // The houseImg value is appended to a fixed base address; through string concatenation a
        // null value becomes the text "null", which then shows the error image.
        Glide.with(mContext).load("http://house-app.example/" + mList.get(position).get("houseImg")).apply(requestOptions).into(holder.iv_item_zhutu);
        // A value of "0" hides the three extra views; any other value shows them and fills the
        // time text with a prefix plus SubletTime. Both branches set visibility because a recycled
        // holder keeps whatever state its previous row left.
        if (("0").equals(mList.get(position).get("isSublet").toString())) {
            holder.tv_itemyinyue_title.setText(mList.get(position).get("houseTitle").toString());
            holder.iv_itemyuyue_zhuantu.setVisibility(View.GONE);
            holder.tv_itemyuyue_ruzhushiian.setVisibility(View.GONE);
            holder.iv_itemyuyue_ruzhushiian.setVisibility(View.GONE);
        } else {
            holder.tv_itemyinyue_title.setText(mList.get(position).get("houseTitle").toString());
            holder.iv_itemyuyue_zhuantu.setVisibility(View.VISIBLE);
            holder.tv_itemyuyue_ruzhushiian.setVisibility(View.VISIBLE);
            holder.iv_itemyuyue_ruzhushiian.setVisibility(View.VISIBLE);
            holder.tv_itemyuyue_ruzhushiian.setText("预计入住时间："+mList.get(position).get("SubletTime"));
        }
        // Counts above 999 are capped for display: 1500 shows "999+" and 999 shows "999". The
        // value must parse as an int, or parseInt throws NumberFormatException.
        if (Integer.parseInt(mList.get(position).get("visitCount").toString()) > 999) {
            holder.tv_itemyuyue_yuyueshu.setText("999+");
        } else {
            holder.tv_itemyuyue_yuyueshu.setText(mList.get(position).get("visitCount").toString());
        }
        if (Integer.parseInt(mList.get(position).get("appointCount").toString()) > 999) {
            holder.tv_itemyuyue_yuyue.setText("999+");
        } else {
            holder.tv_itemyuyue_yuyue.setText(mList.get(position).get("appointCount").toString());
        }
        // When is_lock is "1", the appointCount text is hidden and the label switches to a fixed
        // string. Any other value shows the count with the other label. Both branches set
        // visibility for recycled rows.
        if (mList.get(position).get("is_lock").toString().equals("1")) {
            holder.tv_itemyuyue_yuyue.setVisibility(View.GONE);
            holder.tv_itemyuyue_yuyuexianshi.setText("已锁定");
        } else {
            holder.tv_itemyuyue_yuyue.setVisibility(View.VISIBLE);
            holder.tv_itemyuyue_yuyuexianshi.setText("人预约");
        }

        // show at most three tags, hide the unused tag views
        List<String> list = (List<String>) mList.get(position).get("houseTag");
        // houseTag must hold a List; the cast is unchecked. With 5 tags, size becomes 3 and only
        // the first three are shown. With 1 tag, only slot 0 is filled.
        int size=list.size();
        if (size>3){
            size=3;
        }
        for (int i=0;i<size;i++){
            holder.tv_shuxing[i].setVisibility(View.VISIBLE);
            holder.tv_shuxing[i].setText(list.get(i).toString());
        }
        // Hiding the unused slots clears tags left over from a recycled row; with 1 tag, slots 1
        // and 2 become GONE.
        for (int j=size;j<3;j++){
            holder.tv_shuxing[j].setVisibility(View.GONE);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up every view once per inflated row, so binding only sets values and does not search
     * the view tree.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_itemyinyue_title, tv_mianji, tv_itemyuyue_jiage, tv_yuyue_dizhi, tv_item_dingdanhao, tv_itemyuyue_ruzhushiian, tv_itemyuyue_yuyueshu, tv_itemyuyue_yuyue, tv_itemyuyue_yuyuexianshi;
        TextView[] tv_shuxing;
        ImageView iv_item_zhutu, iv_itemyuyue_zhuantu, iv_itemyuyue_ruzhushiian;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_itemyinyue_title = (TextView) itemView.findViewById(R.id.tv_itemyinyue_title);
            iv_item_zhutu = (ImageView) itemView.findViewById(R.id.iv_item_zhutu);
            iv_itemyuyue_zhuantu = (ImageView) itemView.findViewById(R.id.iv_itemyuyue_zhuantu);
            tv_mianji = (TextView) itemView.findViewById(R.id.tv_mianji);
            tv_itemyuyue_jiage = (TextView) itemView.findViewById(R.id.tv_itemyuyue_jiage);
            // The length of 3 matches the cap of 3 tags in onBindViewHolder, which is what keeps
            // the loop indices in range.
            tv_shuxing = new TextView[3];
            tv_shuxing[0] = (TextView) itemView.findViewById(R.id.tv_shuxing1);
            tv_shuxing[1] = (TextView) itemView.findViewById(R.id.tv_shuxing2);
            tv_shuxing[2] = (TextView) itemView.findViewById(R.id.tv_shuxing3);
            tv_yuyue_dizhi = (TextView) itemView.findViewById(R.id.tv_yuyue_dizhi);
            tv_item_dingdanhao = (TextView) itemView.findViewById(R.id.tv_item_dingdanhao);
            tv_itemyuyue_yuyueshu = (TextView) itemView.findViewById(R.id.tv_itemyuyue_yuyueshu);
            tv_itemyuyue_yuyue = (TextView) itemView.findViewById(R.id.tv_itemyuyue_yuyue);
            tv_itemyuyue_yuyuexianshi=(TextView) itemView.findViewById(R.id.tv_itemyuyue_yuyuexianshi);
            iv_itemyuyue_ruzhushiian=(ImageView) itemView.findViewById(R.id.iv_itemyuyue_ruzhushiian);
            tv_itemyuyue_ruzhushiian=(TextView) itemView.findViewById(R.id.tv_itemyuyue_ruzhushiian);
        }
    }
}
