/*
 * Shows selectable labels from the "name" key, any number of which can be on at once. A parallel
 * isClicks list holds one flag per row; tapping a label's text view flips its flag, reports the
 * position and new state to the OnItemClickListener, then rebinds all rows so colors follow the
 * flags. chongzhi sets every flag back to false.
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

public class PopshuaxinAdapter extends RecyclerView.Adapter<PopshuaxinAdapter.MyViewHolder> implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;

    List<Map<String, Object>> mList;
    /**
     * One entry per row of mList, filled in the constructor and in chongzhi; a row beyond its size
     * makes isClicks.get throw IndexOutOfBoundsException, so rows added to mList need chongzhi
     * first.
     */
    private List<Boolean> isClicks;

    /*ItemClick的回调接口*/
    public interface OnItemClickListener {
        void onItemClick(int position,boolean isChecked);
    }

    private OnItemClickListener mItemClickListener;

    public PopshuaxinAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        isClicks = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            isClicks.add(false);
        }
    }
    /**
     * Rebuilds the flags as all false, one per current row; rows show the reset only when they are
     * bound again.
     */
    public void chongzhi(){
        isClicks.clear();
        for (int i = 0; i < mList.size(); i++) {
            isClicks.add(false);
        }
    }

    @Override
    public PopshuaxinAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_popshuaxin, parent, false);
        v.setOnClickListener(this);
        PopshuaxinAdapter.MyViewHolder holder = new PopshuaxinAdapter.MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(PopshuaxinAdapter.MyViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        holder.tv_itempopshuaxin.setText(mList.get(position).get("name").toString());
        // Selected rows get the orange text and the tx_popshuaxiny background; both branches set
        // both values so recycled holders drop their old look.
        if (isClicks.get(position)) {
            holder.tv_itempopshuaxin.setTextColor(Color.parseColor("#FF9F00"));
            holder.tv_itempopshuaxin.setBackgroundResource(R.drawable.tx_popshuaxiny);
        } else {
            holder.tv_itempopshuaxin.setTextColor(Color.parseColor("#999999"));
            holder.tv_itempopshuaxin.setBackgroundResource(R.drawable.tx_popshuaxin);
        }
        // A new listener on each bind captures this row's position. The flag flips only when a
        // listener is set, so with none, taps change nothing.
        holder.tv_itempopshuaxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    if (isClicks.get(position)) {
                        isClicks.set(position, false);
                        mItemClickListener.onItemClick(position, false);
                    } else {
                        isClicks.set(position, true);
                        mItemClickListener.onItemClick(position, true);
                    }
                    // Rebinds every row so the toggled row picks up its new colors.
                    PopshuaxinAdapter.this.notifyDataSetChanged();
                }
            }
        });

    }

    //将方法暴露给外界使用
    public void setItemClickListener(PopshuaxinAdapter.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Row taps are handled by the text view listener set in onBindViewHolder, not here.
     */
    @Override
    public void onClick(View v) {

    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_itempopshuaxin;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_itempopshuaxin = (TextView) itemView.findViewById(R.id.tv_itempopshuaxin);
        }
    }
}
