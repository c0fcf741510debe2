/*
 * Fills a list from the subclass's names(). A tap passes the row's index to onSelected and then
 * closes the dialog. A tap outside closes it with no choice made. The subclass maps the index back
 * to its own data.
 */
package com.brirolor.smarthome.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brirolor.smarthome.R;

import java.util.List;

/**
 * Lists names to pick one (dialog_select_listview); the chosen index goes to onSelected and the
 * dialog closes.
 */
public abstract class SelectNameDialog extends CommonDialog {

    private final String TITLE;
    private ListView lv_select;

    protected SelectNameDialog(@NonNull Context context, String title) {
        super(context);
        // Closing by an outside tap calls no onSelected, so the caller sees no choice.
        setCanceledOnTouchOutside(true);
        TITLE = title;
    }

    protected abstract List<String> names();

    protected abstract void onSelected(int position);

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_select_listview;
    }

    @Override
    protected String setTitle() {
        return TITLE;
    }

    @Override
    protected void initViews(View rootView) {
        lv_select = (ListView) rootView.findViewById(R.id.lv_select);
        // names() is read once, when the dialog is created, so the list doesn't change while it is
        // shown.
        lv_select.setAdapter(new ArrayAdapter<>(CONTEXT, R.layout.item_select_tv, R.id.tv, names()));
    }

    @Override
    protected void initListeners(View rootView) {
        // lv_select is set in initViews, which CommonDialog.onCreate always calls before
        // initListeners.
        lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The subclass hears of the choice before the dialog is cancelled.
                onSelected(position);
                cancel();
            }
        });
    }
}
