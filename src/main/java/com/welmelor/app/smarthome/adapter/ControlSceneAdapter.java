package com.welmelor.app.smarthome.adapter;

import android.content.Context;

import com.brirolor.smarthome.bean.ControlScene;
import com.welmelor.app.R;

import java.util.List;

/**
 * Grid of a host's scenes from the backend; tapping a cell runs the scene (CtrlSceneActivity).
 */
public class ControlSceneAdapter extends NameGridAdapter<ControlScene> {

    public ControlSceneAdapter(Context context, List<ControlScene> scenes) {
        super(context, scenes, R.layout.infrared_scene_item, R.id.txtSceneName);
    }

    @Override
    protected String name(ControlScene scene) {
        return scene.getName();
    }
}
