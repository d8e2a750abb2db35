/*
 * Builds a swipeable media carousel from a fixed list of URLs. Each URL ending in mp4 becomes a
 * video player view, and every other URL becomes an image loaded by Glide. initView fills the URL
 * list and setDataList turns it into the views list. Only after that is the adapter built from
 * views and attached to the ViewPager. A page listener pauses playback when an image page is
 * selected, and the resume and pause callbacks drive the player through JzvdStd's static calls.
 */
package pelvilio.aotu.com.modulle.home.Activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.modulle.view.Banner;
import pelvilio.aotu.com.modulle.view.BannerViewAdapter;
import pelvilio.aotu.com.modulle.view.MyJzvdStd;

public class CeshiActivity extends AppCompatActivity {

    Banner banner;
    /**
     * 存放图片
     */
    private List<View> views;
    private BannerViewAdapter mAdapter;
    private List<String> list;
    private int autoCurrIndex = 0;
    ViewPager vp_xuanhuan;
    MyJzvdStd ceshi_vido;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ceshi);
        initView();
    }

    /**
     * setDataList must run first because the adapter is built from views, which stays null until
     * setDataList creates it. With the four URLs here, the .mp4 one becomes the video view at
     * index 0, and the rest become ImageViews at indexes 1 to 3.
     */
    private void initView() {
        list =new ArrayList<>();
        list.add("http://media.example/Public/Uploads/fangyuan/2019-08-13/video.mp4");
        list.add("http://img2.imgtn.bdimg.com/it/u=3817131034,1038857558&fm=27&gp=0.jpg");
        list.add("http://img1.imgtn.bdimg.com/it/u=4194723123,4160931506&fm=200&gp=0.jpg");
        list.add("http://img5.imgtn.bdimg.com/it/u=1812408136,1922560783&fm=27&gp=0.jpg");
        setDataList(list);


        vp_xuanhuan = findViewById(R.id.vp_xuanhuan);
        mAdapter = new BannerViewAdapter(views);
        vp_xuanhuan.setAdapter(mAdapter);
        vp_xuanhuan.setOffscreenPageLimit(0);
        vp_xuanhuan.setCurrentItem(autoCurrIndex);

        vp_xuanhuan.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                autoCurrIndex = position;
                View v = views.get(position);
                if (v instanceof MyJzvdStd) {
                    MyJzvdStd videoplayer = (MyJzvdStd) v;
                } else {
                    JzvdStd.goOnPlayOnPause();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds one view per URL in the same order, so a page index equals its URL's index. A null
     * list is treated as empty and leaves views empty. Calling it again clears the old views
     * first, so the caller must notify any adapter already built on this list.
     */
    public void setDataList(List<String> imgList) {
        if (imgList == null) {
            imgList =  new ArrayList<>();
        }
        if (views == null) {
            views = new ArrayList<>();
        }else {
            views.clear();
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        RequestOptions options = new RequestOptions();

        options
                .centerCrop();
        // The one-item branch does the same work as the loop, except that it also resets
        // autoCurrIndex to 0.
        if (imgList.size() < 1) {
        } else if (imgList.size() == 1) {
            autoCurrIndex = 0;
            String imgUrl = imgList.get(0);
            // The comparison with "mp4" is exact and case-sensitive, so an upper-case extension
            // goes to the image branch.
            if (MimeTypeMap.getFileExtensionFromUrl(imgUrl).equals("mp4")) {
                MyJzvdStd myJzvdStd = new MyJzvdStd(this);
                myJzvdStd.setLayoutParams(layoutParams);
                myJzvdStd.setUp(imgUrl, "");
                // Each video is started as soon as its view is built, before the ViewPager has
                // attached it.
                myJzvdStd.startVideo();
                views.add(myJzvdStd);
            }else {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                Glide.with(this)
                        .load(imgUrl)
                        .apply(options)
                        .into(imageView);
                views.add(imageView);
            }
        } else {
            for (int j = 0; j < imgList.size(); j++) {
                String imgUrl = imgList.get(j);
                if (MimeTypeMap.getFileExtensionFromUrl(imgUrl).equals("mp4")) {
                    MyJzvdStd myJzvdStd = new MyJzvdStd(this);
                    myJzvdStd.setLayoutParams(layoutParams);
                    myJzvdStd.setUp(imgUrl, "");
                    myJzvdStd.startVideo();
                    views.add(myJzvdStd);
                }else {
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    Glide.with(this)
                            .load(imgUrl)
                            .apply(options)
                            .into(imageView);

                    views.add(imageView);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These static calls act on the library's current player, so the activity needs no
        // reference to the video view.
        JzvdStd.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JzvdStd.goOnPlayOnPause();
    }
}
