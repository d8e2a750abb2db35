/*
 * Lists entries that each show the map's "name" text next to an iv_sousuolishi icon. Two kinds of
 * tap reach the same OnItemClickListener. Tapping the row calls onItemClick through the adapter's
 * shared onClick and the row's position tag. Tapping the icon calls shanchu through a listener
 * attached on each bind. The adapter only reports positions and never changes mList itself.
 */
package pelvilio.aotu.com.modulle.home.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pelvilio.aotu.com.R;

public class SousuolishiAdapter extends RecyclerView.Adapter<SousuolishiAdapter.MyViewHolder> implements View.OnClickListener {
    private Context mContext;
    List<Map<String, Object>> mList;
    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;
    public SousuolishiAdapter(Context mContext, List<Map<String, Object>> mList) {
        this.mContext = mContext;
        this.mList = mList;
        mInflater=LayoutInflater.from(this.mContext);

    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(mContext).inflate(R.layout.item_suoduolis,parent,false);
        //给每个一级布局绑定一个监听器
        itemView.setOnClickListener(this);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // The row tag lets the shared onClick recover which position was tapped.
        holder.itemView.setTag(position);
        holder.tv_item_sousuo.setText(mList.get(position).get("name").toString());
        // A fresh listener is attached on every bind and captures this bind's position, so it
        // reports the index the row had when it was last bound.
        holder.iv_sousuolishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    // The icon's own listener handles this tap, so the row's onClick does not also
                    // fire.
                    mItemClickListener.shanchu(position);
                }
            }
        });
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_item_sousuo;
        ImageView iv_sousuolishi;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_item_sousuo=itemView.findViewById(R.id.tv_item_sousuo);
            iv_sousuolishi=itemView.findViewById(R.id.iv_sousuolishi);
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
        if (mItemClickListener != null) {
            // The tag set in onBindViewHolder gives the tapped position.
            mItemClickListener.onItemClick((Integer)v.getTag());
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
        /**
         * Receives the position whose iv_sousuolishi icon was tapped.
         */
        void shanchu(int position);
    }
}
