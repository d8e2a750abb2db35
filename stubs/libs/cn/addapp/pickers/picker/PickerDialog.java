// Helper of the cn.addapp.pickers stand-ins: a plain Dialog with a row of NumberPickers and the
// buttons "取消" and "确定".
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

class PickerDialog {

    static void show(Activity activity, NumberPicker[] pickers, final Runnable onOk) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity), row = new LinearLayout(activity), buttons = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        for (NumberPicker picker : pickers) {
            row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        Button cancel = new Button(activity), ok = new Button(activity);
        cancel.setText("取消");
        ok.setText("确定");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onOk.run();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(row);
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.show();
    }

    static void range(NumberPicker picker, int lo, int hi, int value) {
        picker.setMinValue(0);
        picker.setMaxValue(hi);
        picker.setMinValue(lo);
        picker.setValue(Math.max(lo, Math.min(hi, value)));
    }

    static String two(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
