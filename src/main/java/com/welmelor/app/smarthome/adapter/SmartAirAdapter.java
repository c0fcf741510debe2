/*
 * Fixed twenty-row menu whose labels come only from the row position, with no backing data. It
 * holds the R.string.close label, fifteen temperature entries, the sao_feng and feng_su labels,
 * and the letters A and B.
 */
package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.ui.CommonViewHolder;

public class SmartAirAdapter extends BaseAdapter {
    private Context context;

    public SmartAirAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must stay 20 to match the branches in getView. Any extra position would get no text.
        return 20;
    }

    @Override
    public Object getItem(int i) {
        // No item objects exist, so callers must work from the position alone.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        CommonViewHolder holder = CommonViewHolder.createCVH(convertView, viewGroup, R.layout.item_smart_air);
        TextView tv = holder.getTv(R.id.tv_item_air);
        if (i == 0) {
            tv.setText(R.string.close);
        } else if (i > 0 && i < 16) {
            // Temperatures run from 16 to 30: position 1 gives 1 + 15 = 16, and position 15 gives
            // 30. The + "" turns the number into the string that the format receives.
            tv.setText(String.format(context.getString(R.string.string_smart_air_open_temp), i + 15 + ""));
        } else if (i == 16) {
            tv.setText(R.string.sao_feng);
        } else if (i == 17) {
            tv.setText(R.string.feng_su);
        } else if (i == 18) {
            tv.setText("A");
        } else if (i == 19) {
            tv.setText("B");
        }
        return holder.convertView;
    }
}
