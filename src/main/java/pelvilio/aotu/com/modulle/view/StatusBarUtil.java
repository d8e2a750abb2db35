/*
 * Colours the status bar on Android M and later, and reports whether the device shows a software
 * navigation bar. setStatusBar uses the theme colour when the first flag is true. Otherwise a true
 * second flag gives a white bar with dark icons. With both flags false, only the bar-background
 * flag is added.
 */
package pelvilio.aotu.com.modulle.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import pelvilio.aotu.com.utils.ResUtils;
import pelvilio.aotu.com.R;

/**
 * 描述： 状态栏：主题色，或白底黑字
 */
public class StatusBarUtil {
    /**
     * @param useThemestatusBarColor   状态栏用主题色
     * @param withoutUseStatusBarColor 不用主题色时为白底黑字
     */
    public static void setStatusBar(Activity activity, boolean useThemestatusBarColor, boolean withoutUseStatusBarColor) {
        // The light status bar flag needs API 23, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        // Without this flag, setStatusBarColor has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (useThemestatusBarColor) {
            window.setStatusBarColor(ResUtils.getColor(R.color.maincs));
        } else if (withoutUseStatusBarColor) {
            window.setStatusBarColor(Color.WHITE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 是否有虚拟导航栏
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // The framework's config_showNavigationBar value is used when it exists. Otherwise a
        // navigation bar is assumed whenever there is no hardware menu key.
        return id > 0 ? resources.getBoolean(id) : !ViewConfiguration.get(context).hasPermanentMenuKey();
    }
}
