/*
 * Binds a list of maps to single-choice rows: each row shows the map's "name" text, and the
 * selected row gets a highlight colour and a visible icon. The selection lives in isClicks, a
 * boolean list that runs parallel to mList. onClick clears every flag, sets the tapped index and
 * redraws all rows, and chongzhi resets the flags so the first row is chosen. The position travels
 * from onBindViewHolder to onClick through the row view's tag, and the registered listener then
 * receives that index.
 */
package pelvilio.aotu.com.modulle.home.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pelvilio.aotu.com.R;

public class PopweizhiAdapter extends RecyclerView.Adapter<PopweizhiAdapter.MyViewHolder> implements View.OnClickListener {
    private Context mContext;
    List<Map<String, Object>> mList;
    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;
    /**
     * Holds one flag per item of mList, and only the selected row's flag is true; onBindViewHolder
     * reads it by position, so it must hold at least as many entries as getItemCount reports.
     */
    private List<Boolean> isClicks;
    public PopweizhiAdapter(Context mContext, List<Map<String, Object>> mList) {
        this.mContext = mContext;
        this.mList = mList;
        mInflater=LayoutInflater.from(this.mContext);
        isClicks=new ArrayList<>();
        // Every row starts unselected, and the size of the list at this moment fixes how many
        // flags exist.
        for (int i = 0; i < mList.size(); i++) {
            isClicks.add(false);
        }
    }
    /**
     * Selects the first row and clears the rest: with three items the flags become true, false,
     * false. On an empty list it still adds one true flag, but getItemCount returns 0, so no row
     * is bound.
     */
    public void chongzhi(){
        isClicks.clear();
        isClicks.add(true);
        for (int i = 1; i < mList.size(); i++) {
            isClicks.add(false);
        }
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the layout params apply while
        // RecyclerView attaches the view itself.
        View itemView= LayoutInflater.from(mContext).inflate(R.layout.item_popweizhi,parent,false);
        //给每个一级布局绑定一个监听器
        itemView.setOnClickListener(this);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // The tag carries the position to onClick, because one listener is shared by all rows.
        holder.itemView.setTag(position);
        holder.tv_item_popweizhi.setText(mList.get(position).get("name").toString());
        // Both branches set the colour and the icon visibility, since a recycled holder keeps
        // whatever the previous row left on it.
        if (isClicks.get(position)) {
            //设置点击后的效果
            holder.tv_item_popweizhi.setTextColor(Color.parseColor("#FF9F00"));
            holder.iv_popweizhi.setVisibility(View.VISIBLE);
        } else {
            //设置点击前的效果
            holder.tv_item_popweizhi.setTextColor(Color.parseColor("#343434"));
            holder.iv_popweizhi.setVisibility(View.GONE);
        }
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_item_popweizhi;
        ImageView iv_popweizhi;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_item_popweizhi=itemView.findViewById(R.id.tv_item_popweizhi);
            iv_popweizhi=itemView.findViewById(R.id.iv_popweizhi);
        }
    }
    /**
     * 设置RecyclerView的点击事件监听
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        // The selection only changes while a listener is registered; without one, a tap does
        // nothing.
        if (mItemClickListener != null) {
            for (int i = 0; i < isClicks.size(); i++) {
                isClicks.set(i, false);
            }
            isClicks.set((Integer) v.getTag(), true);
            // Every row must be redrawn because the previously selected row, wherever it is, has
            // to lose its highlight.
            notifyDataSetChanged();
            mItemClickListener.onItemClick((Integer)v.getTag());
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
