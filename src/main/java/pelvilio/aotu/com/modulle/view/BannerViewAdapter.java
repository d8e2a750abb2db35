/*
 * A PagerAdapter serves a list of views that the caller has already built. Each position adds its
 * view to the pager container and removes it again when destroyed. The adapter keeps the list
 * object it was given, so the caller's later changes to that list show up in getCount.
 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes ViewPager rebuild every
 * page.
 */
package pelvilio.aotu.com.modulle.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BannerViewAdapter extends PagerAdapter {
    private List<View> listBean;

    public BannerViewAdapter(List<View> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        listBean = list;
    }

    /**
     * Null or empty lists are ignored, and the previous list stays in place.
     */
    public void setDataList(List<View> list){
        if (list!=null&&list.size()>0){
            listBean = list;
        }
    }

    @Override
    public int getCount() {
        return listBean.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object for each page is the view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = listBean.get(position);
        // A view can have only one parent, so this depends on destroyItem having removed the view
        // before it is added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
