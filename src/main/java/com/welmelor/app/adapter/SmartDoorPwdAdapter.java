/*
 * Supplies the twelve keys of a keypad grid; item and id both equal the position, so click
 * handlers work from the position alone.
 */
package com.welmelor.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welmelor.app.R;
import com.welmelor.app.ui.CommonViewHolder;

/**
 * The lock keypad, 3 x 4 keys: positions 0-8 are the digits 1-9, 9 clears, 10 is 0, 11 confirms.
 */
public class SmartDoorPwdAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return 12;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder cvh = CommonViewHolder.createCVH(convertView, parent, R.layout.item_smart_door_pwd);
        if (position == 9) {
            cvh.getTv(R.id.tv_smart_door_pwd_key).setText(R.string.smart_door_pwd_clear);
        } else if (position == 11) {
            cvh.getTv(R.id.tv_smart_door_pwd_key).setText(R.string.dialog_confirm);
        } else {
            // Positions 0-8 show position + 1 and position 10 shows 0, for example position 4
            // shows 5; 9 and 11 get text labels above.
            cvh.getTv(R.id.tv_smart_door_pwd_key).setText(String.valueOf(position == 10 ? 0 : position + 1));
        }
        return cvh.convertView;
    }
}
