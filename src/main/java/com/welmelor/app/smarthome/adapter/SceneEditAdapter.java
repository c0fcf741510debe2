/*
 * Lists scenes for editing, with each row showing the scene name plus delete and modify buttons.
 * Clicks pass the row's Scene to static methods on SceneEditActivity, which shows the matching
 * dialog. The delete button is hidden for the first four positions and shown for all later ones.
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
import com.welmelor.app.smarthome.activity.SceneEditActivity;
import com.welmelor.app.smarthome.entity.Scene;

import java.util.List;

// 场景编辑适配器
public class SceneEditAdapter extends BaseAdapter {

    private Context mContext;
    private List<Scene> mLists;
    private LayoutInflater inflater;

    public SceneEditAdapter(Context context, List<Scene> lists) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mLists = lists;
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter.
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
        final ViewHolder holder;
        // New rows are inflated and tagged with a holder. Recycled rows read the holder back from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scene_edit_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Kept final so the click listeners below capture the scene bound to this row.
        final Scene scene = mLists.get(position);
        holder.txtSceneName.setText(scene.getSceneName());
        // 前四个场景不可删除
        if (position < 4) {
            // INVISIBLE keeps the button's space in the layout, so protected rows keep the same
            // layout as deletable ones.
            holder.btnDelete.setVisibility(View.INVISIBLE);
        } else {
            // Set explicitly because a view recycled from one of the first four rows would
            // otherwise keep its hidden button.
            holder.btnDelete.setVisibility(View.VISIBLE);
        }

        // The listeners are replaced on each bind, so a recycled row acts on its current scene and
        // not on the one it first showed.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneEditActivity._showDeleteDialog(scene);
            }
        });

        holder.btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneEditActivity._showModifyDialog(scene);
            }
        });
        return convertView;
    }

    class ViewHolder {

        TextView txtSceneName;
        Button btnDelete;
        Button btnModify;

        public ViewHolder(View view) {
            txtSceneName = (TextView) view.findViewById(R.id.txtSceneName);
            btnDelete = (Button) view.findViewById(R.id.btnDelete);
            btnModify = (Button) view.findViewById(R.id.btnModify);
        }
    }
}
