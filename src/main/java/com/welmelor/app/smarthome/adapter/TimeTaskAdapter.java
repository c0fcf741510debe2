/*
 * Shows timed tasks as rows with a zero-padded HH:MM time, a scene name looked up in the shared
 * SmartConfigs.scenes, and a stop or start label from the task status. Inflated rows are reused
 * through a ViewHolder kept in the view tag. The task list is held by reference, so the caller's
 * changes appear after notifyDataSetChanged.
 */
package com.welmelor.app.smarthome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.smarthome.entity.TimeTaskInfo;
import com.welmelor.app.smarthome.until.SmartConfigs;

import java.util.List;

/**
 * 时间任务列表
 *
 */
public class TimeTaskAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference. A null list gives zero rows, but getItem would then throw.
     */
    private List<TimeTaskInfo> mLists;
    private LayoutInflater inflater;

    public TimeTaskAdapter(Context context, List<TimeTaskInfo> lists) {
        this.mContext = context;
        this.mLists = lists;
        inflater = LayoutInflater.from(mContext);
    }

    class ViewHolder {

        public ViewHolder(View view) {
            txtTime = (TextView) view.findViewById(R.id.txtTime);
            txtScene = (TextView) view.findViewById(R.id.txtScene);
            txtState = (TextView) view.findViewById(R.id.txtState);
        }

        TextView txtTime;
        TextView txtScene;
        TextView txtState;

    }

    @Override
    public int getCount() {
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when there is none to reuse. Its holder is stored as the tag so
        // that later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.timed_task_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TimeTaskInfo timetask = mLists.get(position);
        if (timetask != null) {
            String H;
            String M;
            // Values below 10 get a leading "0": hour 7 and minute 5 give "07:05", while 12 and 30
            // give "12:30".
            if (timetask.getTime_H() < 10) {
                H = "0" + timetask.getTime_H();
            } else {
                H = timetask.getTime_H() + "";
            }
            if (timetask.getTime_M() < 10) {
                M = "0" + timetask.getTime_M();
            } else {
                M = timetask.getTime_M() + "";
            }
            viewHolder.txtTime.setText(H + ":" + M);
            // The scene name comes from the shared SmartConfigs.scenes, matched by comparing each
            // scene id with the task's id as text. If several scenes match, the last one wins. If
            // none matches, the scene text is left empty.
            viewHolder.txtScene.setText("");
            if (SmartConfigs.scenes != null && SmartConfigs.scenes.size() > 0) {
                int len = SmartConfigs.scenes.size();
                for (int j = 0; j < len; j++) {
                    // The task's id is turned into text with String.valueOf, so a task id of 5
                    // becomes "5" and matches only a scene id of exactly "5", not "05".
                    if (SmartConfigs.scenes.get(j).getSceneID()
                            .equals(String.valueOf(timetask.getSceneID()))) {
                        viewHolder.txtScene
                                .setText(SmartConfigs.scenes.get(j).getSceneName());
                    }
                }
            }

            // Status 0 shows R.string.stop and 1 shows R.string.start. Any other value leaves the
            // text as the reused view last had it.
            if (timetask.getTaskStatus() == 0) {
                viewHolder.txtState.setText(R.string.stop);
            } else if (timetask.getTaskStatus() == 1) {
                viewHolder.txtState.setText(R.string.start);
            }

        }
        return convertView;
    }

}
