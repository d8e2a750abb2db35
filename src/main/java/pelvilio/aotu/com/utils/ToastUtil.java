/*
 * Shows a short toast through the application context, so no activity is needed. It must be called
 * on a looper thread.
 */
package pelvilio.aotu.com.utils;

import android.widget.Toast;

import pelvilio.aotu.com.PelvilioApp;

public class ToastUtil {
    public static void shortToast(String text) {
        Toast.makeText(PelvilioApp.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
