/*
 * Backs a ListView of smart-home Equipment rows built from item_smart_home, where the single
 * isSmart flag set by setData styles every row at once. When true, rows get the gateway icon with
 * the modify icon and divider visible; when false, they get the infrared icon with both hidden.
 * Modify opens SmartHomeModifyActivity with the equipment as a Serializable extra. Delete asks for
 * confirmation and then posts SmartEvent(211, position) on the default EventBus; the adapter's own
 * list is not changed there.
 */
package com.welmelor.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.global.bean.Equipment;
import com.welmelor.app.R;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.smarthome.activity.SmartHomeModifyActivity;
import com.welmelor.app.ui.CommonDialog;
import com.welmelor.app.ui.CommonViewHolder;
import com.welmelor.app.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * 智能家居智能网关和红外控制器列表适配器
 */
public class SmartHomeAdapter extends BaseAdapter {
    private List<Equipment> mList = new ArrayList<>();
    private boolean isSmart;

    private Context context;

    public SmartHomeAdapter(Context context) {
        this.context = context;
    }

    /**
     * The flag and the rows are replaced together before a single notifyDataSetChanged; the list
     * is copied into mList, and a null list yields no rows.
     */
    public void setData(boolean isSmart, List<Equipment> list) {
        this.isSmart = isSmart;
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null for every position, so the row's Equipment is taken from mList
        // inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.createCVH(convertView, parent, R.layout.item_smart_home);

        ImageView iconIv = holder.getIv(R.id.iv_smart_home_icon);
        ImageView modifyIv = holder.getIv(R.id.iv_smart_home_modify);
        ImageView deleteIv = holder.getIv(R.id.iv_smart_home_delete);
        TextView nameTv = holder.getTv(R.id.tv_smart_home_name);
        View lineView = holder.getView(R.id.v_smart_home_line);

        iconIv.setImageResource(isSmart ? R.drawable.ic_smart_gateway : R.drawable.ic_smart_infrared);
        // Both visibility states are set explicitly, so the row always matches the current isSmart
        // even if it was last drawn under the other value.
        modifyIv.setVisibility(isSmart ? View.VISIBLE : View.GONE);
        lineView.setVisibility(isSmart ? View.VISIBLE : View.GONE);

        final Equipment equipment = mList.get(position);
        nameTv.setText(equipment.getDevice_name());

        modifyIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("onClick: modify");
                Bundle bundle = new Bundle();
                bundle.putSerializable("equipment", equipment);
                ActivityUtils.to(context, SmartHomeModifyActivity.class, bundle);
            }
        });

        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("onClick: delete");
                // The index captured when this row was drawn is what reaches the event; for
                // example, tapping delete on the third row sends 2.
                showDeleteDialog(position);
            }
        });

        return holder.convertView;
    }

    /**
     * 删除网关提示窗
     *
     * @param position 网关位置
     */
    private void showDeleteDialog(final int position) {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setMessage(context.getString(R.string.delete_smart_gateway));//提示信息
        dialog.setConfirmClickListener("", new CommonDialog.OnConfirmClickListener() {//确定按钮
            @Override
            public void onConfirmClick() {
                //通知移除网关
                EventBus.getDefault().post(new SmartEvent(211, position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
