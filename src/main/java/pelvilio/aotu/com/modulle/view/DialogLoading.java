/*
 * Loading dialog whose only content is a ProgressBar. It cannot be cancelled, so back does not
 * close it and callers must dismiss it.
 */
package pelvilio.aotu.com.modulle.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import pelvilio.aotu.com.R;

/**
 * 描述： 加载中弹窗
 */
public class DialogLoading extends Dialog {
    public DialogLoading(Context context) {
        super(context, R.style.dialog);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
