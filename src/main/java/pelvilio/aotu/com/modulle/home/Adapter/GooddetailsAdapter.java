/*
 * Shows one row per map with a "name" text and an image loaded with Glide from "path", appended to
 * a fixed base address. Each row view carries its bound position as a tag; the adapter, registered
 * as click listener on every row view in onCreateViewHolder, forwards that position to the
 * OnItemClickListener if one is set.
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

public class GooddetailsAdapter extends RecyclerView.Adapter<GooddetailsAdapter.MyViewHolder> implements View.OnClickListener {
private Context mContext;
    private LayoutInflater mInflater;

    List<Map<String, Object>> mList;

    /**
     * Shared by every load: the same drawable serves as placeholder while loading and as the error
     * image.
     */
    RequestOptions requestOptions;
    /*ItemClick的回调接口*/
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mItemClickListener;

    public GooddetailsAdapter(Context context, List<Map<String,Object>> list){
        mContext=context;
        mList=list;
        mInflater=LayoutInflater.from(mContext);

        requestOptions=new RequestOptions();
        requestOptions.placeholder(R.mipmap.fangyuankong);
        requestOptions.error(R.mipmap.fangyuankong);
    }

    @Override
    public GooddetailsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.item_gooddetails, parent,false);
        v.setOnClickListener(this);
        GooddetailsAdapter.MyViewHolder holder=new GooddetailsAdapter.MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(GooddetailsAdapter.MyViewHolder holder, int position) {
        // Rewritten on every bind, since a recycled holder may move to another position.
        holder.itemView.setTag(position);
        // "name" must be present and non-null, or toString throws NullPointerException.
        holder.tv_itemgooddetails.setText(mList.get(position).get("name").toString());
        Glide.with(mContext).load("http://house.example/"+mList.get(position).get("path")).apply(requestOptions).into(holder.iv_itemgooddetails);
    }

    //将方法暴露给外界使用
    public void setItemClickListener(GooddetailsAdapter.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The count follows the held list directly; because the list is not copied, changes to it
        // need notifyDataSetChanged or a similar call.
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mItemClickListener.onItemClick((int) v.getTag());
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView iv_itemgooddetails;
        TextView tv_itemgooddetails;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_itemgooddetails=(ImageView)itemView.findViewById(R.id.iv_itemgooddetails);
            tv_itemgooddetails=(TextView) itemView.findViewById(R.id.tv_itemgooddetails);
        }
    }
}
