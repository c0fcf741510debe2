package com.welmelor.app.smarthome.adapter;

import android.content.Context;

import com.welmelor.app.R;
import com.welmelor.app.smarthome.entity.Scene;

import java.util.List;

/**
 * Grid of a gateway's scenes; tapping a cell runs the scene (CtrlInfSceneActivity).
 */
public class InfraredSceneAdapter extends NameGridAdapter<Scene> {

    public InfraredSceneAdapter(Context context, List<Scene> scenes) {
        super(context, scenes, R.layout.infrared_scene_item, R.id.txtSceneName);
    }

    @Override
    protected String name(Scene scene) {
        return scene.getSceneName();
    }
}
