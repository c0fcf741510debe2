/*
 * Feeds a ListView from a list of beans, each row built from one layout and filled by the subclass
 * in showView. With loadMore, one extra row after the data shows the load-more text.
 * getItemViewType tells that row apart by position, and the two view types keep their recycled
 * views separate.
 */
package com.brirolor.code.ui.loadmoreview.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolor.code.R;
import com.brirolor.code.ui.loadmoreview.viewholder.SuperViewHolder;

import java.util.List;

/**
 * ListView adapter over a list, one layout per row; showView fills a row. With loadMore a last
 * row says that more is loading.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Held as given, not copied, so changes to it show after notifyDataSetChanged.
     */
    private final List<T> data;
    private final boolean loadMore;
    private final int layoutId;

    public CommonAdapter(List<T> data, boolean loadMore, int layoutId) {
        this.data = data;
        this.loadMore = loadMore;
        this.layoutId = layoutId;
    }

    public abstract void showView(SuperViewHolder holder, T bean, int position, int viewType);

    @Override
    public int getCount() {
        // E.g. ten beans with loadMore give 11 rows, and the last one, at position 10, is the
        // footer.
        return data.size() + (loadMore ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // The footer row has no bean, so it yields null.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With two types, the ListView hands a row's convertView back only to a row of the same
        // type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            SuperViewHolder footer = SuperViewHolder.get(convertView, parent, R.layout.item_load_more);
            footer.setText(R.id.tv_loadMore, parent.getContext().getString(R.string.load_more));
            return footer.getItemView();
        }
        SuperViewHolder holder = SuperViewHolder.get(convertView, parent, layoutId);
        // viewType is always TYPE_ITEM here, since the footer returns above.
        showView(holder, data.get(position), position, TYPE_ITEM);
        return holder.getItemView();
    }
}
