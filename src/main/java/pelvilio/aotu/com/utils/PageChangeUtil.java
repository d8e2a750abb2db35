/*
 * Swaps fragments in a container. ReplaceFragment removes whatever was there. switchFragment hides
 * the current fragment and shows the target, so the target keeps its state between switches. Both
 * commit asynchronously.
 */
package pelvilio.aotu.com.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * 描述： 切换主页的 Fragment：已加入的隐藏/显示，未加入的加入
 */
public class PageChangeUtil {
    public static void ReplaceFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    public static void switchFragment(FragmentActivity activity, Fragment from, Fragment to, int containerId) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction().hide(from);
        // Adding a fragment that is already added throws IllegalStateException, so it is shown
        // instead. It is added only on first use.
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(containerId, to);
        }
        transaction.commit();
    }
}
