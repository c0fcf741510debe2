// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview.OptionsPickerView): a dialog with up to
// three linked wheels (the second lists the choices under the first, the third those under the
// second); confirm reports the three selected positions.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title;
        private Integer dividerColor, textColorCenter, contentTextSize;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setDividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            this.textColorCenter = color;
            return this;
        }

        public Builder setContentTextSize(int sp) {
            this.contentTextSize = sp;
            return this;
        }

        public OptionsPickerView build() {
            OptionsPickerView view = new OptionsPickerView(context, listener);
            view.title = title;
            if (dividerColor != null) view.dividerColor = dividerColor;
            if (textColorCenter != null) view.textColorCenter = textColorCenter;
            if (contentTextSize != null) view.textSizeSp = contentTextSize;
            return view;
        }
    }

    private final OnOptionsSelectListener listener;
    private List<?> options1;
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;
    private int select1, select2, select3;
    private NumberPicker wheel1, wheel2, wheel3;

    private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        select1 = option1;
        select2 = option2;
        select3 = option3;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        wheel1 = newWheel(row);
        fill(wheel1, names(options1), select1);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillLevel2(0);
                fillLevel3(0);
            }
        });
        if (options2 != null) {
            wheel2 = newWheel(row);
            fillLevel2(select2);
            wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fillLevel3(0);
                }
            });
        }
        if (options2 != null && options3 != null) {
            wheel3 = newWheel(row);
            fillLevel3(select3);
        }
    }

    private void fillLevel2(int index) {
        if (wheel2 != null) {
            fill(wheel2, names((List<?>) at(options2, wheel1.getValue())), index);
        }
    }

    private void fillLevel3(int index) {
        if (wheel3 != null) {
            fill(wheel3, names((List<?>) at((List<?>) at(options3, wheel1.getValue()), wheel2.getValue())), index);
        }
    }

    private static Object at(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static String[] names(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            // Each item is shown as String.valueOf(item), unlike Android-PickerView, which shows
            // getPickerViewText() for items that implement its IPickerViewData.
            names[i] = String.valueOf(items.get(i));
        }
        return names;
    }

    @Override
    protected void onSubmit(View v) {
        select1 = wheel1.getValue();
        select2 = wheel2 != null ? wheel2.getValue() : 0;
        select3 = wheel3 != null ? wheel3.getValue() : 0;
        if (listener != null) {
            listener.onOptionsSelect(select1, select2, select3, v);
        }
    }
}
