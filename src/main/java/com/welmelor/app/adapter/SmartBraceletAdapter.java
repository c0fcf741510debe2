/*
 * Backs a ListView of smart-bracelet rows inflated from item_smart_bracelet through
 * CommonViewHolder, each with a modify icon and a delete icon. setItem copies entries into the
 * adapter's own list and refreshes the view. The delete icon opens a CommonDialog that asks for
 * confirmation.
 */
package com.welmelor.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmelor.app.R;
import com.welmelor.app.entity.SmartBraceletInfo;
import com.welmelor.app.ui.CommonDialog;
import com.welmelor.app.ui.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SmartBraceletAdapter extends BaseAdapter {
    private static final String TAG = "SmartBraceletAdapter";
    private Context context;
    private List<SmartBraceletInfo> list = new ArrayList<>();

    public SmartBraceletAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies into the internal list rather than keeping the caller's list; a null argument leaves
     * the adapter's list empty. notifyDataSetChanged then makes the list view request its rows
     * again.
     */
    public void setItem(List<SmartBraceletInfo> list) {
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is a fixed five, independent of how many entries setItem stored.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // createCVH receives convertView and the parent, and the row handed back is
        // holder.convertView, so the icons looked up here belong to the row being returned.
        CommonViewHolder holder = CommonViewHolder.createCVH(convertView, parent, R.layout.item_smart_bracelet);

        holder.getTv(R.id.tv_smart_bracelet_name);
        ImageView modifyIv = holder.getIv(R.id.iv_smart_bracelet_modify);
        ImageView deleteIv = holder.getIv(R.id.iv_smart_bracelet_delete);

        modifyIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 修改手环");
            }
        });

        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        return holder.convertView;
    }

    /**
     * 弹出删除手环提示对话框
     */
    private void showDeleteDialog() {
        // A new dialog is created on each tap, and the confirm listener closes it through the
        // captured final reference.
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle(context.getString(R.string.delete_smart_bracelet));
        dialog.setMessage("");
        dialog.setConfirmClickListener(null, new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                dialog.dismiss();
                Log.d(TAG, "onConfirmClick: dialog");
            }
        });
        dialog.show();
    }
}
