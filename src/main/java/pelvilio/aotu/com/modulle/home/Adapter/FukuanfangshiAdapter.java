/*
 * Shows one row per map with the "rentType" text, a line combining "pledge" and "serveFee", and a
 * monthly price from "houseRent". Each row view carries its position as a tag, and the adapter,
 * set as that view's click listener, reports the position to the OnItemClickListener.
 */
package pelvilio.aotu.com.modulle.home.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pelvilio.aotu.com.R;

public class FukuanfangshiAdapter extends RecyclerView.Adapter<FukuanfangshiAdapter.MyViewHolder> implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    List<Map<String,Object>> mList;

    /*ItemClick的回调接口*/
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    /**
     * Stays null until setItemClickListener is called; onClick checks for that before calling it.
     */
    private FukuanfangshiAdapter.OnItemClickListener mItemClickListener;

    public FukuanfangshiAdapter(Context context, List<Map<String,Object>> list){
        mContext=context;
        mList=list;
        mInflater=LayoutInflater.from(mContext);
    }

    @Override
    public FukuanfangshiAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=LayoutInflater.from(mContext).inflate(R.layout.item_fukuanfangshi, parent,false);
        v.setOnClickListener(this);
        FukuanfangshiAdapter.MyViewHolder holder=new FukuanfangshiAdapter.MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(FukuanfangshiAdapter.MyViewHolder holder, int position) {
        // Read back in onClick; it is rewritten on each bind because holders are recycled to other
        // positions.
        holder.itemView.setTag(position);
        holder.tv_fukuanfangshiitem_yuefu.setText(mList.get(position).get("rentType").toString());
        // For pledge 2000 and serveFee 300 this reads "押金￥2000元，服务费￥300元/年". Every value is read
        // with toString, so a missing key throws NullPointerException.
        holder.tv_fukuanfangshiitem_jianjie.setText("押金￥"+mList.get(position).get("pledge").toString()+"元，服务费￥"+mList.get(position).get("serveFee").toString()+"元/年");
        // For houseRent 1500 the price reads "￥1500元/月".
        holder.tv_fukuanfangshiitem_jiage.setText("￥"+mList.get(position).get("houseRent").toString()+"元/月");

    }

    //将方法暴露给外界使用
    public void setItemClickListener(FukuanfangshiAdapter.OnItemClickListener listener) {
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


    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_fukuanfangshiitem_yuefu;
        TextView tv_fukuanfangshiitem_jianjie;
        TextView tv_fukuanfangshiitem_jiage;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_fukuanfangshiitem_yuefu=(TextView) itemView.findViewById(R.id.tv_fukuanfangshiitem_yuefu);
            tv_fukuanfangshiitem_jianjie=(TextView) itemView.findViewById(R.id.tv_fukuanfangshiitem_jianjie);
            tv_fukuanfangshiitem_jiage=(TextView) itemView.findViewById(R.id.tv_fukuanfangshiitem_jiage);
        }
    }
}
