// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview.TimePickerView): a dialog with wheels for
// year, month, day, hour, minute and second (setType picks which show); confirm reports the date;
// a hidden field keeps the value of the start date.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int START_YEAR = 1900, END_YEAR = 2100;
    /** Calendar fields in wheel order */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Integer contentSize;
        private boolean[] type;
        private String[] labels;
        private Float lineSpacing;
        private boolean centerLabel = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setContentSize(int sp) {
            this.contentSize = sp;
            return this;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            this.lineSpacing = multiplier;
            return this;
        }

        /** true: one label beside each wheel; false: the label follows every item on the wheel. */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public TimePickerView build() {
            TimePickerView view = new TimePickerView(context, listener);
            if (date != null) view.date.setTimeInMillis(date.getTimeInMillis());
            if (contentSize != null) view.textSizeSp = contentSize;
            if (type != null) view.type = type;
            if (labels != null) view.labels = labels;
            if (lineSpacing != null) view.lineSpacingMultiplier = lineSpacing;
            view.centerLabel = centerLabel;
            return view;
        }
    }

    private final OnTimeSelectListener listener;
    private final Calendar date = Calendar.getInstance();
    private boolean[] type = {true, true, true, false, false, false};
    private String[] labels = {"", "", "", "", "", ""};
    private boolean centerLabel = true;
    private final NumberPicker[] wheels = new NumberPicker[6];

    private TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        for (int i = 0; i < 6; i++) {
            if (i >= type.length || !type[i]) {
                continue;
            }
            wheels[i] = newWheel(row);
            // With centerLabel set, the label here is a separate TextView placed after the wheel,
            // unlike Android-PickerView, which draws the label beside the selected item inside the
            // wheel.
            if (centerLabel && labels[i] != null && !labels[i].isEmpty()) {
                TextView label = new TextView(context);
                label.setText(labels[i]);
                row.addView(label);
            }
            fillWheel(i);
            final int index = i;
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    read(index);
                    if (index < 2 && wheels[2] != null) {
                        fillWheel(2);   // the month length follows year and month
                    }
                }
            });
        }
    }

    private int first(int i) {
        return i == 0 ? START_YEAR : (i == 1 || i == 2) ? 1 : 0;
    }

    private void fillWheel(int i) {
        int from = first(i);
        int to = i == 0 ? END_YEAR : i == 1 ? 12 : i == 2 ? date.getActualMaximum(Calendar.DAY_OF_MONTH)
                : i == 3 ? 23 : 59;
        String label = centerLabel || labels[i] == null ? "" : labels[i];
        String[] values = new String[to - from + 1];
        for (int v = from; v <= to; v++) {
            values[v - from] = (i == 0 ? String.valueOf(v) : String.format(Locale.US, "%02d", v)) + label;
        }
        int current = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
        fill(wheels[i], values, Math.min(current, to) - from);
        read(i);
    }

    /** Takes wheel i's value into the date. */
    private void read(int i) {
        int value = wheels[i].getValue() + first(i) - (i == 1 ? 1 : 0);
        if (i == 0 || i == 1) {
            // keep the day inside the new month
            int day = date.get(Calendar.DAY_OF_MONTH);
            date.set(Calendar.DAY_OF_MONTH, 1);
            date.set(FIELDS[i], value);
            date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            date.set(FIELDS[i], value);
        }
    }

    @Override
    protected void onSubmit(View v) {
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) {
                read(i);
            }
        }
        if (listener != null) {
            listener.onTimeSelect(date.getTime(), v);
        }
    }
}
