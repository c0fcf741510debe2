/*
 * Shows each linkage as a row with a device name, a state label and a scene name. Names are not
 * stored on the linkage. They are looked up at draw time in the shared lists
 * SmartConfigs.mDevInfos and SmartConfigs.scenes, so rows get names only after those lists are
 * filled. Rows reuse a ViewHolder kept in the view tag.
 */
package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.smarthome.entity.Linkage;
import com.welmelor.app.smarthome.entity.Scene;
import com.welmelor.app.smarthome.until.SmartConfigs;

import java.util.List;

// 联动列表适配器
public class LinkageAdapter extends BaseAdapter {

    private Context mContext;
    private List<Linkage> mLists;
    private LayoutInflater inflater;

    public LinkageAdapter(Context context, List<Linkage> lists) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mLists = lists;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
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
        // Inflation and the three view lookups happen only for new rows. Recycled rows take their
        // holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.linkage_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Linkage linkage = mLists.get(position);

        // The name comes from the global device list by matching devId. If several devices match,
        // the last one wins. If none match, the name is left empty.
        holder.txtLinkageName.setText("");
        // Unlike scenes below, mDevInfos is not null-checked here, so it must be non-null whenever
        // a row is drawn.
        if (SmartConfigs.mDevInfos.size() > 0) {
            for (int j = 0; j < SmartConfigs.mDevInfos.size(); j++) {
                if (SmartConfigs.mDevInfos.get(j).getDevId() == linkage.getDevID()) {
                    holder.txtLinkageName.setText(SmartConfigs.mDevInfos.get(j).getDevName());
                }
            }
        }

        // Only statuses 0, 1 and 2 have a label. Any other value leaves txtLinkageState unchanged,
        // so a recycled row keeps the text of the linkage it showed before.
        if (linkage.getDevStatus() == 0) {
            holder.txtLinkageState.setText(mContext.getResources().getString(R.string.linkage_close));
        } else if (linkage.getDevStatus() == 1) {
            holder.txtLinkageState.setText(mContext.getResources().getString(R.string.linkage_open));
        } else if (linkage.getDevStatus() == 2) {
            holder.txtLinkageState.setText(mContext.getResources().getString(R.string.linkage_trigger));
        }

        // Scene IDs are stored as strings, so the numeric linkage ID is converted first. For
        // example, 5 matches "5" but not "05". If nothing matches, the scene is left empty.
        holder.txtLinkageScene.setText("");
        if (SmartConfigs.scenes != null && SmartConfigs.scenes.size() > 0) {
            for (Scene scene : SmartConfigs.scenes) {
                // The loop does not stop at the first match. If several scenes share an ID, the
                // last one's name is shown.
                if (scene.getSceneID().equals(String.valueOf(linkage.getSceneID()))) {
                    holder.txtLinkageScene.setText(scene.getSceneName());
                }
            }
        }
        return convertView;
    }

    class ViewHolder {

        TextView txtLinkageName;
        TextView txtLinkageState;
        TextView txtLinkageScene;

        /**
         * Looks up the three text fields once per inflated row.
         */
        public ViewHolder(View view) {
            txtLinkageName = (TextView) view.findViewById(R.id.txtLinkageName);
            txtLinkageState = (TextView) view.findViewById(R.id.txtLinkageState);
            txtLinkageScene = (TextView) view.findViewById(R.id.txtLinkageScene);
        }
    }
}
