/*
 * Renders each infrared gateway in the supplied list as a row showing its name, IP and ID, each
 * after a localized label. The first twelve characters of the gateway ID decide whether the row
 * shows its status text or the upgrade button. The added or not-added wording comes from the
 * shared IR host manager in SmartConfigs. Rows are recycled through a ViewHolder stored in each
 * view's tag.
 */
package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.until.SmartConfigs;

import java.util.List;

// 红外网关适配器
public class InfraredAdapter extends BaseAdapter {

    private Context mContext;
    private List<Infrared> mLists;
    private LayoutInflater inflater;
    /**
     * The start of each gateway ID is compared with this value. A match shows the upgrade button
     * instead of the status text.
     */
    private String devCode = "111111111111";

    public InfraredAdapter(Context context, List<Infrared> lists) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        mLists = lists;
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter instead of throwing.
        return mLists != null ? mLists.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its holder is kept as the tag. Recycled rows reuse that
        // holder, so findViewById runs only when a row is first created.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.infrared_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Infrared infrared = mLists.get(position);
        holder.txtInfraredName.setText(mContext.getResources().getString(R.string.host_name) + infrared.getGatewayName());
        holder.txtInfraredIP.setText(mContext.getResources().getString(R.string.host_ip) + infrared.getGatewayIP());
        holder.txtInfraredID.setText(mContext.getResources().getString(R.string.host_id) + infrared.getGatewayID());

        // Gateway IDs must have at least twelve characters. A shorter ID makes substring throw
        // StringIndexOutOfBoundsException while the row is drawn.
        String code = infrared.getGatewayID().substring(0, 12);
        // Each branch sets both visibilities, so a recycled row never keeps the previous gateway's
        // choice.
        if (devCode.equals(code)) {
            holder.txtIsAdd.setVisibility(View.GONE);
            holder.btnUpgrade.setVisibility(View.VISIBLE);
        } else {
            holder.txtIsAdd.setVisibility(View.VISIBLE);
            holder.btnUpgrade.setVisibility(View.GONE);
        }

        // The status text is set even when txtIsAdd is hidden. It is then already correct if the
        // same view later shows a gateway whose text is visible.
        if (SmartConfigs.mIRHostManager.isInWEBList(infrared)) {
            holder.txtIsAdd.setText(mContext.getResources().getString(R.string.yi_tian_jia));
        } else {
            holder.txtIsAdd.setText(mContext.getResources().getString(R.string.wei_tian_jia));
        }
        return convertView;
    }

    class ViewHolder {

        TextView txtInfraredName;
        TextView txtInfraredIP;
        TextView txtInfraredID;
        TextView txtIsAdd;
        Button btnUpgrade;

        public ViewHolder(View view) {
            txtInfraredName = (TextView) view.findViewById(R.id.txtInfraredName);
            txtInfraredIP = (TextView) view.findViewById(R.id.txtInfraredIP);
            txtInfraredID = (TextView) view.findViewById(R.id.txtInfraredID);
            txtIsAdd = (TextView) view.findViewById(R.id.txtIsAdd);
            btnUpgrade = (Button) view.findViewById(R.id.btnUpgrade);
        }
    }
}
