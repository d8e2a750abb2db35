/*
 * Shows labels from the "jinname" key with single selection: isClicks keeps one flag per row, and
 * at most one is true after a tap. A tap on a row view reaches onClick through the adapter
 * listener set in onCreateViewHolder; onClick clears all flags, sets the tapped row's flag,
 * rebinds every row and then reports the position. chongzhi clears the selection and refreshes the
 * rows.
 */
package pelvilio.aotu.com.modulle.home.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pelvilio.aotu.com.R;

public class PopsoufangzujinAdapter extends RecyclerView.Adapter<PopsoufangzujinAdapter.MyViewHolder> implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;

    List<Map<String, Object>> mList;
    /**
     * Must have one entry per row of mList; the constructor and chongzhi size it from mList, so
     * added rows need chongzhi before binding.
     */
    private List<Boolean> isClicks;

    /*ItemClick的回调接口*/
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private PopsoufangzujinAdapter.OnItemClickListener mItemClickListener;

    public PopsoufangzujinAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        isClicks = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            isClicks.add(false);
        }
    }
    public void chongzhi(){
        isClicks.clear();
        for (int i = 0; i < mList.size(); i++) {
            isClicks.add(false);
        }
        notifyDataSetChanged();
    }


    @Override
    public PopsoufangzujinAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_popzujinshaixuan, parent, false);
        v.setOnClickListener(this);
        PopsoufangzujinAdapter.MyViewHolder holder = new PopsoufangzujinAdapter.MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(PopsoufangzujinAdapter.MyViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.tv_itempopshuaxin.setText(mList.get(position).get("jinname").toString());
        // Both branches set color and background, so a recycled holder loses any earlier
        // highlight.
        if (isClicks.get(position)) {
            holder.tv_itempopshuaxin.setTextColor(Color.parseColor("#FF9F00"));
            holder.tv_itempopshuaxin.setBackgroundResource(R.drawable.tx_popshuaxiny);
        } else {
            holder.tv_itempopshuaxin.setTextColor(Color.parseColor("#999999"));
            holder.tv_itempopshuaxin.setBackgroundResource(R.drawable.tx_popzujin);
        }
    }

    //将方法暴露给外界使用
    public void setItemClickListener(PopsoufangzujinAdapter.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps leave the selection unchanged.
        if (mItemClickListener != null) {
            // Clearing and then setting gives single selection: tapping row 2 while row 0 is on
            // leaves only row 2 true.
            for (int i = 0; i < isClicks.size(); i++) {
                isClicks.set(i,false);
            }
            isClicks.set((int) v.getTag(),true);
            // The flags are already updated before the listener runs, so the callback sees the new
            // selection stored in isClicks.
            notifyDataSetChanged();
            //注意这里使用getTag方法获取数据
            mItemClickListener.onItemClick((int) v.getTag());
        }
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_itempopshuaxin;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_itempopshuaxin = (TextView) itemView.findViewById(R.id.tv_itempopshuaxin);
        }
    }
}
