/*
 * Shows Equipment records as rows of the dev_management_item layout, filling each row's image,
 * title and subtitle from its record. An editor area appears only for records whose dtid is 4.
 * Tapping that area looks up the record's device number in the shared SmartConfigs.mIRHostManager.
 * When it is found there, the matching Infrared object is flagged as LAN, put in a Bundle under
 * the key "infrared" and handed to InfraredEditorActivity; otherwise a long toast is shown. Row
 * views are recycled through a ViewHolder in each view's tag, and setItem refills the held list in
 * place before redrawing.
 */
package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.global.bean.Equipment;
import com.welmelor.app.R;
import com.welmelor.app.smarthome.activity.InfraredEditorActivity;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.until.SmartConfigs;

import java.util.List;

public class DevManageAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<Equipment> mLists;

    public DevManageAdapter(Context context, List<Equipment> list) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.mLists = list;
    }

    /**
     * Clears and refills the same list object the constructor received, so the caller's list is
     * changed too. A null argument leaves zero rows.
     */
    public void setItem(List<Equipment> list) {
        this.mLists.clear();
        if (list != null)
            this.mLists.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view asks for no item or row view.
        return mLists == null ? 0 : mLists.size();
    }

    @Override
    public Object getItem(int i) {
        return mLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // Inflates and tags a holder only for a fresh row; a recycled view already carries its
        // holder, which saves repeated findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.dev_management_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Equipment info = mLists.get(i);
        if (info.getDtid() == 4) {
            holder.ll_devEditor.setVisibility(View.VISIBLE);
            holder.imgEquipment.setBackgroundResource(R.drawable.infrared_manage);//红外
        } else {
            // GONE rather than INVISIBLE removes the editor area from the layout for other types,
            // so it takes no space and cannot be tapped. It is reset on every bind because the
            // view may come from a dtid 4 row.
            holder.ll_devEditor.setVisibility(View.GONE);
            holder.imgEquipment.setBackgroundResource(R.drawable.zhong_duan);//主机
        }

        // The title is the host_name string followed directly by the device name, with no
        // separator added here. For example, if host_name were "A-" and the name "B", the text
        // would be "A-B".
        holder.txtEquipmentname.setText(mContext.getResources().getString(R.string.host_name) + info.getDevice_name());
        holder.txtEquipmentusername.setText(info.getDevice_num());
        // A new listener is set on every bind and captures this row's Equipment. On a recycled
        // view it replaces the old one, so a tap acts on the record now shown.
        holder.ll_devEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SmartConfigs.mIRHostManager.isInLocList(info.getDevice_num())) {
                    Infrared infrared = SmartConfigs.mIRHostManager.findInfrared(info.getDevice_num());
                    // Sets the LAN flag before the object goes into the Bundle, so the editor
                    // activity receives it already set.
                    infrared.setLan(true);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("infrared", infrared);
                    Intent intent = new Intent(mContext, InfraredEditorActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.gai_zhu_ji_bu_zai_ju_yu_wang_nei), Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView imgEquipment;//设备图片
        TextView txtEquipmentname;//设备名称
        TextView txtEquipmentusername;//设备用户名称
        LinearLayout ll_devEditor;

        public ViewHolder(View v) {
            imgEquipment = (ImageView) v.findViewById(R.id.imgEquipment);
            txtEquipmentname = (TextView) v.findViewById(R.id.txtEquipmentname);
            txtEquipmentusername = (TextView) v.findViewById(R.id.txtEquipmentusername);
            ll_devEditor = (LinearLayout) v.findViewById(R.id.ll_devEditor);
        }
    }
}
