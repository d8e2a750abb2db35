/*
 * Shows house rows, each with a description, a title, a monthly rent and an image that Glide loads
 * from a fixed host plus the map's "houseImg" path. One RequestOptions, built in the constructor,
 * supplies the placeholder and error images for every load. Row taps go through the adapter's own
 * onClick, which reads the position from the row's tag and passes it to the registered listener.
 * The adapter keeps no selection state.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Map;

import pelvilio.aotu.com.R;

public class ShouyeAdapter extends RecyclerView.Adapter<ShouyeAdapter.MyViewHolder> implements View.OnClickListener {
    private Context mContext;
    List<Map<String, Object>> mList;
    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;
    /**
     * Built once and applied to each Glide request, so every row uses the same placeholder and
     * failure image.
     */
    RequestOptions requestOptions;
    public ShouyeAdapter(Context mContext, List<Map<String, Object>> mList) {
        this.mContext = mContext;
        this.mList = mList;
        mInflater=LayoutInflater.from(this.mContext);
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.fangyuankong);//图片加载出来前，显示的图片
        requestOptions.error(R.mipmap.fangyuankong);//图片加载失败后，显示的图片
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(mContext).inflate(R.layout.item_shouye,parent,false);
        //给每个一级布局绑定一个监听器
        itemView.setOnClickListener(this);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ShouyeAdapter.MyViewHolder holder, int position) {
        // Stored so that onClick, which is shared by every row, can tell which position was
        // tapped.
        holder.itemView.setTag(position);
        // Each map must hold non-null houseDescription, houseTitle and houseRent values, since
        // toString is called on them directly.
        holder.tv_itemshouye_didian.setText(mList.get(position).get("houseDescription").toString());
        holder.tv_itemshouye_title.setText(mList.get(position).get("houseTitle").toString());
        // The rent is wrapped with the ￥ sign and "/月", so a houseRent of 1500 displays as
        // ￥1500/月.
        holder.tv_item_jiage.setText("￥"+mList.get(position).get("houseRent").toString()+"/月");
        // houseImg is appended to the host as a relative path; fangyuankong shows while the image
        // loads and if the load fails.
        Glide.with(mContext).load("http://rental.example/"+mList.get(position).get("houseImg")).apply(requestOptions).into(holder.iv_itemshouye);

    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_itemshouye_didian;
        ImageView iv_itemshouye;
        TextView tv_itemshouye_title;
        TextView tv_item_jiage;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_itemshouye_didian=itemView.findViewById(R.id.tv_itemshouye_didian);
            iv_itemshouye=itemView.findViewById(R.id.iv_itemshouye);
            tv_itemshouye_title=itemView.findViewById(R.id.tv_itemshouye_title);
            tv_item_jiage=itemView.findViewById(R.id.tv_item_jiage);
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
        // Without a listener, taps are ignored.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((Integer)v.getTag());
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
