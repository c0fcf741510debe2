/*
 * Builds the whole popup in the constructor from the same list layout that PopListDialog uses. It
 * sets and shows the title and fills the rows from the array. The popup's width matches the
 * parent, its height wraps the rows, and it is focusable.
 */
package com.welmelor.app.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmelor.app.R;

/**
 * A pop-up list of texts under a title; a tap reports the row's position and closes it.
 */
public class TextListPop extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener itemCallback;

    public TextListPop(Context context, String title, String[] items) {
        // No parent is given to inflate, so the popup's size comes from the width and height
        // passed to PopupWindow.
        super(LayoutInflater.from(context).inflate(R.layout.dialog_pop_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        TextView tvTitle = (TextView) content.findViewById(R.id.dlg_title);
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        ListView listView = (ListView) content.findViewById(R.id.dlg_list);
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.item_pop_list, R.id.pop_item, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemCallback != null) {
                    itemCallback.onItemClick(position);
                }
                // Dismisses whether or not a callback is set, after any callback has run.
                dismiss();
            }
        });
        // A non-null background, together with setOutsideTouchable, lets a touch outside the list
        // dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
    }

    public void setItemCallback(OnItemClickListener callback) {
        this.itemCallback = callback;
    }
}
