/*
 * Looks up colour resources through the application context, so it works only after
 * PelvilioApp.onCreate has set that context.
 */
package pelvilio.aotu.com.utils;

import android.support.v4.content.ContextCompat;

import pelvilio.aotu.com.PelvilioApp;

public class ResUtils {
    public static int getColor(int colorId) {
        return ContextCompat.getColor(PelvilioApp.getContext(), colorId);
    }
}
