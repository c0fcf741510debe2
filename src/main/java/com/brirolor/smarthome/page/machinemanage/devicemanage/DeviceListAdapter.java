/*
 * Shows one room's devices as rows, each with an icon for its type and the device name. A tap on a
 * row's edit area goes back to the IDeviceListPage owner with the device and its row position. The
 * device list is held by reference, so the owner changes the rows by changing that same list and
 * then calling a notify method.
 */
package com.brirolor.smarthome.page.machinemanage.devicemanage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.util.ImageSrcUtil;

import java.util.List;

/**
 * 设备列表适配器  用于设备列表页面  设备列表管理
 */
public class DeviceListAdapter extends LoadMoreRecycleAdapter<DeviceListAdapter.MHolder> {

    private final Context CONTEXT;
    /**
     * The same list object the owner passes in, not a copy, so when the owner clears and refills
     * it the next notify shows the new rows.
     */
    private final List<Device> DEVICE_LIST;
    private final IDeviceListPage DEVICE_LIST_MANAGE;

    public DeviceListAdapter(Context context, IDeviceListPage foot_manage, List<Device> allDevices) {
        super(allDevices, false);
        CONTEXT = context;
        this.DEVICE_LIST = allDevices;
        DEVICE_LIST_MANAGE = foot_manage;
    }

    @Override
    public MHolder createMViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(CONTEXT).inflate(R.layout.item_device_list_manage, parent, false);
        return new MHolder(view);
    }

    @Override
    public void onBindMViewHolder(MHolder holder, final int position) {
        // The device and position are captured as finals for the click listener, which is replaced
        // on every bind, so a reused row view forwards the device it now shows.
        final Device device = DEVICE_LIST.get(position);
        int iconSrc = ImageSrcUtil.matchDeviceIconSrc(device.getDevType());
        // A result of 0 means no icon resource. setImageResource is then skipped and the view
        // is cleared so it does not keep an image from a previous row.
        if (iconSrc != 0) {
            holder.imv_deviceIcon.setImageResource(iconSrc);
        } else {
            holder.imv_deviceIcon.setImageDrawable(null);
        }
        holder.tv_deviceName.setText(device.getName());
        holder.vg_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DEVICE_LIST_MANAGE.editDevice(device, position);
            }
        });
    }

    @Override
    public int getItemType(int position) {
        // Returns the same constant for every position, so all rows share one view type and one
        // layout.
        return 1;
    }

    class MHolder extends RecyclerView.ViewHolder {

        ImageView imv_deviceIcon;
        TextView tv_deviceName;
        ViewGroup vg_edit;

        MHolder(View itemView) {
            super(itemView);
            imv_deviceIcon = (ImageView) itemView.findViewById(R.id.imv_deviceIcon);
            vg_edit = (ViewGroup) itemView.findViewById(R.id.vg_edit);
            tv_deviceName = (TextView) itemView.findViewById(R.id.tv_deviceName);
        }
    }
}
