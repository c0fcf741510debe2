package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.smarthome.entity.Scene;

import java.util.List;

/**
 * Grid of a gateway's scenes; tapping a cell runs the scene (CtrlInfSceneActivity).
 */
public class InfraredSceneAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Scene> mScenes;

    public InfraredSceneAdapter(Context context, List<Scene> scenes) {
        inflater = LayoutInflater.from(context);
        mScenes = scenes;
    }

    @Override
    public int getCount() {
        return mScenes == null ? 0 : mScenes.size();
    }

    @Override
    public Object getItem(int position) {
        return mScenes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.infrared_scene_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.txtSceneName);
        name.setText(mScenes.get(position).getSceneName());
        return convertView;
    }
}
