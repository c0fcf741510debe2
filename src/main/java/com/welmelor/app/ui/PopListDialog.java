/*
 * The constructor inflates the list layout and installs one item-click handler. That handler
 * forwards positions to whatever callback the field holds at tap time, so setOnItemCallback,
 * setListData and setTitle can come in any order. The rows come from an ArrayAdapter over a plain
 * string array.
 */
package com.welmelor.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelor.app.R;

/**
 * A choice list with an optional title; a tap reports the row's position (the listener closes
 * the dialog). setGravity, after show, docks it to the bottom of the screen at full width.
 */
public class PopListDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final TextView tvTitle;
    private final ListView listView;
    private OnItemClickListener itemCallback;

    public PopListDialog(Context context) {
        super(context, R.style.myDialogTheme);
        setContentView(R.layout.dialog_pop_list);
        tvTitle = (TextView) findViewById(R.id.dlg_title);
        listView = (ListView) findViewById(R.id.dlg_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a callback a tap is ignored; the dialog never dismisses itself here.
                if (itemCallback != null) {
                    itemCallback.onItemClick(position);
                }
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setListData(String[] items) {
        // Each call builds a new adapter that replaces the previous rows; each string fills the
        // pop_item text of one item_pop_list row.
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_pop_list, R.id.pop_item, items));
    }

    public void setOnItemCallback(OnItemClickListener callback) {
        this.itemCallback = callback;
    }

    public void setGravity(Activity activity) {
        Window window = getWindow();
        // With no window there is nothing to size, so the call has no effect.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is the display width in pixels, so the dialog spans the screen; the change
        // takes effect only once it is passed back through setAttributes.
        lp.width = activity.getWindowManager().getDefaultDisplay().getWidth();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }
}
