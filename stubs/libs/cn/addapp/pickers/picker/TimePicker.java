// Stand-in for cn.addapp.pickers.picker.TimePicker: show() opens a dialog of hour and minute pickers
// limited to the range, set at first to now (kept inside the range); "确定" hands the listener "HH", "mm".
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.Calendar;

public class TimePicker {
    private final Activity activity;
    private int startHour = 0, startMinute = 0, endHour = 23, endMinute = 59;
    private OnTimePickListener listener;

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    public TimePicker(Activity activity) {
        this.activity = activity;
    }

    public void setRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final NumberPicker hour = new NumberPicker(activity), minute = new NumberPicker(activity);
        Calendar now = Calendar.getInstance();
        int pick = Math.max(startHour * 60 + startMinute, Math.min(endHour * 60 + endMinute, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)));
        PickerDialog.range(hour, startHour, endHour, pick / 60);
        PickerDialog.range(minute, 0, 59, pick % 60);
        NumberPicker.OnValueChangeListener update = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int h = hour.getValue();
                PickerDialog.range(minute, h == startHour ? startMinute : 0, h == endHour ? endMinute : 59, minute.getValue());
            }
        };
        hour.setOnValueChangedListener(update);
        update.onValueChange(hour, 0, 0);
        PickerDialog.show(activity, new NumberPicker[]{hour, minute}, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTimePicked(PickerDialog.two(hour.getValue()), PickerDialog.two(minute.getValue()));
                }
            }
        });
    }
}
