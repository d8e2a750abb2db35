/*
 * Subclass of JzvdStd that only adds constructors. The AttributeSet one lets it be inflated from
 * layout XML.
 */
package pelvilio.aotu.com.modulle.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * 描述： 房源视频播放器
 */
public class MyJzvdStd extends JzvdStd {
    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
