/*
 * Binds the shared Tab list into item_tab rows for RcvScrollTabView. Every item uses one view
 * type; each bind colors the text and bottom bar from the tab's selected flag and wires a click
 * that hands the row's position back to the owning tab view, which updates the flags and asks this
 * adapter to rebind the changed rows.
 */
package com.brirolor.smarthome.ui.scrolltabview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.smarthome.R;

import java.util.List;

public class RcvTabAdapter extends LoadMoreRecycleAdapter<RcvTabAdapter.MViewHolder> {
    /**
     * Same list instance as the tab view's listTab, so tabs added there show up here after a
     * notify.
     */
    private final List<Tab> DATAS;
    private final Context CONTEXT;
    private final RcvScrollTabView TAB_VIEW;

    public RcvTabAdapter(List<Tab> DATAS, Context context, RcvScrollTabView tab_view) {
        super(DATAS, false);
        this.DATAS = DATAS;
        this.CONTEXT = context;
        this.TAB_VIEW = tab_view;
    }


    /**
     * Always 0: one layout serves every tab.
     */
    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public MViewHolder createMViewHolder(ViewGroup parent, int parentType) {
        View view = LayoutInflater.from(CONTEXT).inflate(R.layout.item_tab, parent, false);
        return new MViewHolder(view);
    }

    @Override
    public void onBindMViewHolder(final MViewHolder holder, final int position) {
        Tab tab = DATAS.get(position);
        holder.tv_tabName.setText(tab.getText());
        // Unselected tabs use this fixed color and a transparent bottom bar; selected ones use
        // themeColor for both, so the rebind after setSelectedPosition swaps the highlight.
        int textColor = Color.parseColor("#787a7a");
        if (tab.isSelected()) {
            textColor = CONTEXT.getResources().getColor(R.color.themeColor);
        }
        holder.tv_tabName.setTextColor(textColor);
        holder.tabBottomView.setBackgroundColor(tab.isSelected() ? CONTEXT.getResources().getColor(R.color.themeColor) : CONTEXT.getResources().getColor(android.R.color.transparent));

        // The cast holds only when tab_content is the root of item_tab, since only the root
        // receives its layout params from the RecyclerView.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.tab_content.getLayoutParams();
        // All three branches set both margins to scrollTabMarginBetween, so first, last and middle
        // tabs are spaced alike.
        if (position == 0) {//第一个 左右均分
            params.leftMargin = (int) CONTEXT.getResources().getDimension(R.dimen.scrollTabMarginBetween);
            params.rightMargin = (int) CONTEXT.getResources().getDimension(R.dimen.scrollTabMarginBetween);
        } else if (position == DATAS.size() - 1) {//最后一个 左右均分
            params.leftMargin = (int) CONTEXT.getResources().getDimension(R.dimen.scrollTabMarginBetween);
            params.rightMargin = (int) CONTEXT.getResources().getDimension(R.dimen.scrollTabMarginBetween);
        } else {
            params.leftMargin = (int) CONTEXT.getResources().getDimension(R.dimen.scrollTabMarginBetween);
            params.rightMargin = (int) CONTEXT.getResources().getDimension(R.dimen.scrollTabMarginBetween);
        }
        // The click captures the position from this bind; it stays right only while every list
        // change is followed by a notify that rebinds the rows.
        holder.tab_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TAB_VIEW.setSelectedPosition(position);
            }
        });
    }

    class MViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_tabName;
        private View tabBottomView;
        private RelativeLayout tab_content;


        MViewHolder(View itemView) {
            super(itemView);
            this.tv_tabName = (TextView) itemView.findViewById(R.id.tv_tabName);
            this.tabBottomView = itemView.findViewById(R.id.tabBottomView);
            this.tab_content = (RelativeLayout) itemView.findViewById(R.id.tab_content);
        }

    }

}
