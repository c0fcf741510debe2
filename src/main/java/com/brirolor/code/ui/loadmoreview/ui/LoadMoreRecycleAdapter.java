package com.brirolor.code.ui.loadmoreview.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirolor.code.R;

import java.util.List;

/**
 * RecyclerView adapter over a list that it shares with its owner; subclasses make and fill their
 * own holders. With loadMore a last row says that more is loading.
 */
public abstract class LoadMoreRecycleAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final List<?> data;
    private final boolean loadMore;

    public LoadMoreRecycleAdapter(List<?> data, boolean loadMore) {
        this.data = data;
        this.loadMore = loadMore;
    }

    public abstract VH createMViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindMViewHolder(VH holder, int position);

    /** The view type of a data row. */
    public abstract int getItemType(int position);

    @Override
    public int getItemCount() {
        return data.size() + (loadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? getItemType(position) : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
            ((TextView) footer.findViewById(R.id.tv_loadMore)).setText(R.string.load_more);
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return createMViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < data.size()) {
            onBindMViewHolder((VH) holder, position);
        }
    }

    /** Removes the row from the shared list and updates the rows after it. */
    public void notifyItemRemovedAndRangeChanged(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }
}
