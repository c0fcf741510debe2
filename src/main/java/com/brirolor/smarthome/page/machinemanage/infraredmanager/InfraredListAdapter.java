/*
 * A RecyclerView adapter for a room's remotes. Each row shows the icon for the remote's device
 * type and its name. A tap hands the remote and its position to the IInfraredListPage.
 */
package com.brirolor.smarthome.page.machinemanage.infraredmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.util.ImageSrcUtil;

import java.util.List;

/**
 * The remotes of a room, one row each; a row opens its remote's learn page.
 */
public class InfraredListAdapter extends LoadMoreRecycleAdapter<InfraredListAdapter.MHolder> {

    private final Context CONTEXT;
    private final IInfraredListPage LIST_PAGE;
    /**
     * The same list is given to the superclass, so rows read the entries the page holds.
     */
    private final List<Remote> REMOTE_LIST;

    public InfraredListAdapter(Context context, IInfraredListPage listPage, List<Remote> remoteList) {
        super(remoteList, false);
        CONTEXT = context;
        LIST_PAGE = listPage;
        REMOTE_LIST = remoteList;
    }

    @Override
    public MHolder createMViewHolder(ViewGroup parent, int viewType) {
        return new MHolder(LayoutInflater.from(CONTEXT).inflate(R.layout.item_device_list_manage, parent, false));
    }

    @Override
    public void onBindMViewHolder(MHolder holder, final int position) {
        final Remote remote = REMOTE_LIST.get(position);
        // A result of 0 means no icon matches the device type, and setImageResource is then
        // skipped.
        int iconSrc = ImageSrcUtil.matchDeviceIconSrc(remote.getDevType());
        if (iconSrc != 0) {
            holder.imv_deviceIcon.setImageResource(iconSrc);
        }
        holder.tv_deviceName.setText(remote.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound and passed as it was then.
                LIST_PAGE.selectRemote(remote, position);
            }
        });
    }

    @Override
    public int getItemType(int position) {
        // Every row has the same type, 1.
        return 1;
    }

    /**
     * Holds the icon and name views of item_device_list_manage so they are looked up only once per
     * row view.
     */
    class MHolder extends RecyclerView.ViewHolder {

        ImageView imv_deviceIcon;
        TextView tv_deviceName;

        MHolder(View itemView) {
            super(itemView);
            imv_deviceIcon = (ImageView) itemView.findViewById(R.id.imv_deviceIcon);
            tv_deviceName = (TextView) itemView.findViewById(R.id.tv_deviceName);
        }
    }
}
