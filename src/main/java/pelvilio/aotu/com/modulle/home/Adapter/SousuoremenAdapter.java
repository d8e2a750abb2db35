/*
 * Binds a list of maps to plain text rows in the item_remen layout, each showing the map's "name"
 * value. A tap on any row goes to the adapter's single onClick, which recovers the position from
 * the row's tag and hands it to the registered listener. No selection or other state is kept.
 */
package pelvilio.aotu.com.modulle.home.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pelvilio.aotu.com.R;

public class SousuoremenAdapter extends RecyclerView.Adapter<SousuoremenAdapter.MyViewHolder> implements View.OnClickListener {
    private Context mContext;
    List<Map<String, Object>> mList;
    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;
    /**
     * mList is held by reference, so a caller that changes it must notify the adapter for
     * getItemCount and binding to follow.
     */
    public SousuoremenAdapter(Context mContext, List<Map<String, Object>> mList) {
        this.mContext = mContext;
        this.mList = mList;
        mInflater=LayoutInflater.from(this.mContext);
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(mContext).inflate(R.layout.item_remen,parent,false);
        //给每个一级布局绑定一个监听器
        itemView.setOnClickListener(this);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The tag is set again on each bind because a recycled row would otherwise keep the
        // position of the item it showed before.
        holder.itemView.setTag(position);
        // A map without a non-null "name" value makes toString throw here.
        holder.tv_itemrenmen.setText(mList.get(position).get("name").toString());
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_itemrenmen;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_itemrenmen=itemView.findViewById(R.id.tv_itemrenmen);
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
        // With no listener registered, taps are ignored.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((Integer)v.getTag());
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
