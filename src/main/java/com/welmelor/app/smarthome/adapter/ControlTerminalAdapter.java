/*
 * Binds a list of Equipment records to rows of the control_terminal_item layout, one row per
 * record. Row views are reused through a ViewHolder kept in each view's tag. The row image is
 * chosen by the record's dtid: 4 gets its own drawable and every other value shares one. The text
 * shows the device name. setItem refills the held list in place and then asks the view to redraw.
 */
package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.global.bean.Equipment;
import com.welmelor.app.R;

import java.util.List;

public class ControlTerminalAdapter extends BaseAdapter {

    private List<Equipment> mLists;
    private Context context;

    ImageView imgControlTerminal;
    TextView txtControlTerminal;

    public ControlTerminalAdapter(Context context, List<Equipment> list) {
        this.context = context;
        this.mLists = list;
    }

    /**
     * Empties the very list object given to the constructor and copies the new items into it, so
     * the caller's original list changes too. A null argument leaves the adapter with zero rows.
     */
    public void setItem(List<Equipment> lists) {
        this.mLists.clear();
        if (lists != null)
            this.mLists.addAll(lists);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int i) {
        return mLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A null view means there is nothing to recycle, so a row is inflated and its holder
        // stored in the tag. Otherwise the holder stored when that view was first inflated is read
        // back.
        if (view == null) {
            view = View.inflate(context, R.layout.control_terminal_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.imgControlTerminal = (ImageView) view.findViewById(R.id.imgControlTerminal);
        holder.txtControlTerminal = (TextView) view.findViewById(R.id.txtControlTerminal);
        // With an empty list nothing is filled in and the view is returned as it came.
        if (mLists.size() > 0) {

            Equipment info = mLists.get(i);
            // A null entry skips both the image and the text, so a recycled row keeps whatever it
            // showed before.
            if (info != null) {

                if (info.getDtid() == 4) {//红外遥控

                    holder.imgControlTerminal.setBackgroundResource(R.drawable.add_frared_let);
                } else {
                    holder.imgControlTerminal.setBackgroundResource(R.drawable.zhong_duan);
                }
                holder.txtControlTerminal.setText(info.getDevice_name());
            }
        }
        return view;
    }

    class ViewHolder {
        private ImageView imgControlTerminal;
        private TextView txtControlTerminal;

        public ViewHolder(View v) {
            imgControlTerminal = (ImageView) v.findViewById(R.id.imgControlTerminal);
            txtControlTerminal = (TextView) v.findViewById(R.id.txtControlTerminal);
        }
    }
}
