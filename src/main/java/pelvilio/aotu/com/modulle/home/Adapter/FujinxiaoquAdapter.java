/*
 * Fills rows from a list of maps, one map per row, showing the "regionName", "regionDescription"
 * and "regionAddress" texts and a thumbnail loaded with Glide from "regionThumb".
 * onCreateViewHolder makes the adapter the click listener of every row view, and onBindViewHolder
 * stores the row position in that view's tag, so onClick can hand the position to the
 * OnItemClickListener. The list is kept by reference, so a caller that changes it must notify the
 * adapter.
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

public class FujinxiaoquAdapter extends RecyclerView.Adapter<FujinxiaoquAdapter.MyViewHolder> implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;

    List<Map<String, Object>> mList;

    /**
     * Built once in the constructor and shared by every image load; the same drawable is shown
     * while loading and when the load fails.
     */
    RequestOptions requestOptions;
    /*ItemClick的回调接口*/
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mItemClickListener;

    public FujinxiaoquAdapter(Context context, List<Map<String,Object>> list){
        mContext=context;
        mList=list;
        mInflater=LayoutInflater.from(mContext);

        requestOptions=new RequestOptions();
        requestOptions.placeholder(R.mipmap.fangyuankong);
        requestOptions.error(R.mipmap.fangyuankong);
    }

    @Override
    public FujinxiaoquAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.item_fujinxiaoqu, parent,false);
        v.setOnClickListener(this);
        FujinxiaoquAdapter.MyViewHolder holder=new FujinxiaoquAdapter.MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(FujinxiaoquAdapter.MyViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // Each of these values must be non-null, since calling toString on a missing key throws
        // NullPointerException.
        holder.tv_itemxiaoqu_xiaoquname.setText(mList.get(position).get("regionName").toString());
        holder.tv_itemxiaoqu_xiaoqujianjie.setText(mList.get(position).get("regionDescription").toString());
        holder.tv_itemxiaoqu_adress.setText(mList.get(position).get("regionAddress").toString());
        // The "regionThumb" value is appended to a fixed base address; handing the image view to
        // Glide replaces any earlier load still bound to a recycled holder.
        Glide.with(mContext).load("http://house.example/"+mList.get(position).get("regionThumb")).apply(requestOptions).into(holder.iv_itemxiaoqu_xiaoqutu);
    }

    //将方法暴露给外界使用
    public void setItemClickListener(FujinxiaoquAdapter.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set do nothing. The tag holds the position from the last bind,
        // unboxed from Integer by the cast.
        if (mItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mItemClickListener.onItemClick((int) v.getTag());
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_itemxiaoqu_xiaoqutu;
        TextView tv_itemxiaoqu_xiaoquname;
        TextView tv_itemxiaoqu_xiaoqujianjie;
        TextView tv_itemxiaoqu_adress;
        public MyViewHolder(View itemView) {
            super(itemView);
            iv_itemxiaoqu_xiaoqutu=(ImageView)itemView.findViewById(R.id.iv_itemxiaoqu_xiaoqutu);
            tv_itemxiaoqu_xiaoquname=(TextView) itemView.findViewById(R.id.tv_itemxiaoqu_xiaoquname);
            tv_itemxiaoqu_xiaoqujianjie=(TextView) itemView.findViewById(R.id.tv_itemxiaoqu_xiaoqujianjie);
            tv_itemxiaoqu_adress=(TextView) itemView.findViewById(R.id.tv_itemxiaoqu_adress);
        }
    }
}
