// Stand-in for cn.addapp.pickers.picker.DatePicker: show() opens a dialog of year, month and day pickers
// limited to the range, set at first to today (kept inside the range); "确定" hands the listener
// "yyyy", "MM", "dd".
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker {
    private final Activity activity;
    private int startYear = 2000, startMonth = 1, startDay = 1, endYear = 2050, endMonth = 12, endDay = 31;
    private OnYearMonthDayPickListener listener;

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final NumberPicker year = new NumberPicker(activity), month = new NumberPicker(activity), day = new NumberPicker(activity);
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        int pick = Math.max(startYear * 10000 + startMonth * 100 + startDay, Math.min(endYear * 10000 + endMonth * 100 + endDay, today));
        PickerDialog.range(year, startYear, endYear, pick / 10000);
        PickerDialog.range(month, 1, 12, pick / 100 % 100);
        PickerDialog.range(day, 1, 31, pick % 100);
        NumberPicker.OnValueChangeListener update = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int y = year.getValue();
                PickerDialog.range(month, y == startYear ? startMonth : 1, y == endYear ? endMonth : 12, month.getValue());
                int m = month.getValue();
                int days = new GregorianCalendar(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                PickerDialog.range(day, y == startYear && m == startMonth ? startDay : 1,
                        y == endYear && m == endMonth ? Math.min(endDay, days) : days, day.getValue());
            }
        };
        year.setOnValueChangedListener(update);
        month.setOnValueChangedListener(update);
        update.onValueChange(year, 0, 0);
        PickerDialog.show(activity, new NumberPicker[]{year, month, day}, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDatePicked(String.valueOf(year.getValue()), PickerDialog.two(month.getValue()), PickerDialog.two(day.getValue()));
                }
            }
        });
    }
}
