package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolor.smarthome.bean.ControlScene;
import com.welmelor.app.R;

import java.util.List;

/**
 * Grid of a host's scenes from the backend; tapping a cell runs the scene (CtrlSceneActivity).
 */
public class ControlSceneAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<ControlScene> mScenes;

    public ControlSceneAdapter(Context context, List<ControlScene> scenes) {
        inflater = LayoutInflater.from(context);
        mScenes = scenes;
    }

    /** Shows this list (the one the screen's taps index). */
    public void setItem(List<ControlScene> scenes) {
        mScenes = scenes;
        notifyDataSetChanged();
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
        ((TextView) convertView.findViewById(R.id.txtSceneName)).setText(mScenes.get(position).getName());
        return convertView;
    }
}
