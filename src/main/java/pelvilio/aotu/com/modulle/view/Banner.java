/*
 * A RelativeLayout holds a ViewPager with one page per URL. URLs with the extension mp4 become
 * MyJzvdStd video players, and all other URLs become ImageViews that Glide loads with center crop.
 * Call setDataList before startBanner, because startBanner hands the views list to a
 * BannerViewAdapter and selects autoCurrIndex. With two or more URLs, the list is padded with a
 * copy of the last URL at the front and the first URL at the end, and a page listener jumps from
 * those copies to the real pages, so paging wraps around. Selecting a page that is not a video
 * calls JzvdStd.goOnPlayOnPause.
 */
package pelvilio.aotu.com.modulle.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class Banner extends RelativeLayout {
    private ViewPager viewPager;
    private BannerViewAdapter mAdapter;
    private List<View> views;
    private List<String> list;
    /**
     * Index of the selected page, read by the idle-state wrap check; it starts at 1 when the list
     * is padded, so the first real URL shows first.
     */
    private int autoCurrIndex = 0;
    public Banner(Context context) {
        super(context);
        init();
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        // The pager is created in code so that every constructor, through init, ends up with the
        // same single child.
        viewPager = new ViewPager(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(layoutParams);
        addView(viewPager);
    }

    /**
     * A null list is treated as empty, which leaves views empty. The same views object is cleared
     * and refilled, so an adapter already holding it sees the new contents.
     */
    public void setDataList(List<String> list){
        if (list==null)
            list=new ArrayList<>();
        if (views==null)
            views = new ArrayList<>();
        else
            views.clear();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        if(list.size() > 1){
            autoCurrIndex = 1;
            // extra first/last pages wrap around to the opposite end
            for(int i = 0; i < list.size()+2 ; i++){
                String url = "";
                if(i == 0){
                    url = list.get(list.size()-1);
                }else if(i == list.size() + 1){
                    url = list.get(0);
                }else{
                    url = list.get(i - 1);
                }

                // The comparison is exact, so only a lowercase mp4 extension is treated as video.
                if(MimeTypeMap.getFileExtensionFromUrl(url).equals("mp4")){
                    final MyJzvdStd video = new MyJzvdStd(getContext());
                    video.setLayoutParams(layoutParams);
                    video.setUp(url,"");
                    video.startVideo();
                    views.add(video);
                }else {
                    ImageView img = new ImageView(getContext());
                    img.setLayoutParams(layoutParams);
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(getContext())
                            .load(url)
                            .apply(requestOptions)
                            .into(img);
                    views.add(img);
                }
            }
        }else if(list.size() == 1){
            // A single page gets no padding, and views.size() > 1 in the scroll listener then
            // turns off the wrap jump.
            autoCurrIndex = 0;
            String url =  list.get(0);
            if(MimeTypeMap.getFileExtensionFromUrl(url).equals("mp4")){
                final MyJzvdStd video = new MyJzvdStd(getContext());
                video.setLayoutParams(layoutParams);
                video.setUp(url,"");
                video.startVideo();
                views.add(video);
            }else {
                ImageView img = new ImageView(getContext());
                img.setLayoutParams(layoutParams);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(getContext())
                        .load(url)
                        .apply(requestOptions)
                        .into(img);
                views.add(img);
            }
        }
    }

    public void startBanner(){
        // The adapter keeps this same views list, so views must already be filled by setDataList.
        mAdapter = new BannerViewAdapter(views);
        viewPager.setAdapter(mAdapter);
        // Keeps one page attached on each side of the current page.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(autoCurrIndex);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Recorded here so that onPageScrollStateChanged knows which page the swipe
                // settled on.
                autoCurrIndex = position;
                pauseVideoOnImagePage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a swipe settles on a padded end page, jump without animation to the real
                // page it copies, so paging wraps around.
                if (state == ViewPager.SCROLL_STATE_IDLE && views.size() > 1) {
                    // Example with URLs A, B, C (views size 5): settling on 0 (copy of C) jumps to
                    // 3, and settling on 4 (copy of A) jumps to 1.
                    if (autoCurrIndex == 0) {
                        viewPager.setCurrentItem(views.size() - 2, false);
                    } else if (autoCurrIndex == views.size() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }



    /**
     * Only a page that is not a MyJzvdStd triggers JzvdStd.goOnPlayOnPause; selecting a video page
     * leaves playback as it is. The index comes from the ViewPager, so it lies between 0 and
     * views.size() - 1.
     */
    private void pauseVideoOnImagePage(int index){
        View view = views.get(index);
        if(view instanceof  MyJzvdStd){
            MyJzvdStd myJzvdStd = (MyJzvdStd) view;
        }else {
            JzvdStd.goOnPlayOnPause();
        }
    }
}
