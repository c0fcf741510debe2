package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A grid of names, a cell (layout) each with the name in its text view (textId): the rooms and
 * scenes of a host or gateway.
 */
public abstract class NameGridAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layout, textId;
    private List<T> mItems;

    protected NameGridAdapter(Context context, List<T> items, int layout, int textId) {
        inflater = LayoutInflater.from(context);
        mItems = items;
        this.layout = layout;
        this.textId = textId;
    }

    protected abstract String name(T item);

    /** Shows this list (the one the screen's taps index). */
    public void setItem(List<T> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(textId)).setText(name(mItems.get(position)));
        return convertView;
    }
}
