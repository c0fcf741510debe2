/*
 * Shows each Equipment as a row of item_machine_list, with the icon and the arrow picked by its
 * dtid, and passes row taps and edit taps to the IMachineList owner. The adapter keeps the same
 * List object the owner gives it, so when the owner refills that list and calls
 * notifyDataSetChanged, the rows show the new entries. getItemType reports the dtid as the row
 * type, but every type is inflated from the same layout.
 */
package com.brirolor.smarthome.page.machinemanage.machinelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;

import java.util.List;

public class MachineListAdapter extends LoadMoreRecycleAdapter<MachineListAdapter.MHolder> {

    private final Context CONTEXT;
    private final IMachineList IMACHINE_LIST;
    /**
     * The same list instance handed to the superclass; the fragment clears and refills it in place
     * and never replaces it, so every index read here follows the fragment's current contents.
     */
    private List<Equipment> mDataList;

    MachineListAdapter(Context context, IMachineList machineList, List<Equipment> dataList) {
        // The list is passed up together with false, so the base adapter counts items from this
        // same shared list.
        super(dataList, false);
        CONTEXT = context;
        IMACHINE_LIST = machineList;
        mDataList = dataList;
    }

    @Override
    public MHolder createMViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(CONTEXT).inflate(R.layout.item_machine_list, parent, false);
        return new MHolder(view);
    }

    @Override
    public void onBindMViewHolder(MHolder holder, int position) {
        initViews(holder, position);
        setListeners(holder, position);
    }

    private void initViews(MHolder holder, int position) {
        Equipment equipment = mDataList.get(position);
        int dtid = equipment.getDtid();
        // For example, dtid 100 gets the gateway_mini icon and a visible arrow, and dtid 3 gets
        // the intelligent_terminal icon with the arrow made invisible; other dtid values change
        // neither view.
        if (dtid == 1 || dtid == 100) {
            holder.imv_machineIcon.setImageResource(R.drawable.gateway_mini);
            holder.imv_enter.setVisibility(View.VISIBLE);
        } else if (dtid == 2 || dtid == 101) {
            holder.imv_machineIcon.setImageResource(R.drawable.intelligent_infrared_host);
            holder.imv_enter.setVisibility(View.VISIBLE);
        } else if (dtid == 3) {
            holder.imv_machineIcon.setImageResource(R.drawable.intelligent_terminal);
            holder.imv_enter.setVisibility(View.INVISIBLE);
        }
        // The name is set for every row, whichever dtid branch ran above.
        holder.tv_machineName.setText(equipment.getDevice_name());
    }

    private void setListeners(MHolder holder, final int position) {
        // The dtid is read when the row is bound, so a dtid 3 row ignores plain taps, while its
        // edit area still opens editing like any other row.
        final int type = mDataList.get(position).getDtid();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type != 3) {
                    IMACHINE_LIST.toMachineManage(mDataList.get(position));
                }
            }
        });
        holder.vg_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMACHINE_LIST.toMachineEdit(mDataList.get(position));
            }
        });
    }


    @Override
    public int getItemType(int position) {
        // The dtid doubles as the view type, yet createMViewHolder ignores viewType, so all types
        // share one layout.
        return mDataList.get(position).getDtid();
    }


    /**
     * Looks up the row's child views once, so binding does not call findViewById again.
     */
    class MHolder extends RecyclerView.ViewHolder {

        ViewGroup itemView, vg_edit;
        TextView tv_machineName;
        ImageView imv_machineIcon, imv_enter;


        MHolder(View itemView) {
            super(itemView);
            // This field hides ViewHolder.itemView with the inner R.id.itemView group, so the
            // click listener in setListeners goes on that inner group and not on the inflated
            // root.
            this.itemView = (ViewGroup) itemView.findViewById(R.id.itemView);
            tv_machineName = (TextView) itemView.findViewById(R.id.tv_machineName);
            imv_machineIcon = (ImageView) itemView.findViewById(R.id.imv_machineIcon);
            vg_edit = (ViewGroup) itemView.findViewById(R.id.vg_edit);
            imv_enter = (ImageView) itemView.findViewById(R.id.imv_enter);
        }
    }
}
