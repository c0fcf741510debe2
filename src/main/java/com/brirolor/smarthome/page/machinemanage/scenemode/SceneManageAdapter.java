/*
 * Shows one row per scene with only its name. A tap on a row passes that scene and its position to
 * the ISceneManage owner, which opens the editor. All rows share one view type and one layout.
 */
package com.brirolor.smarthome.page.machinemanage.scenemode;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.smarthome.R;

import java.util.List;

/**
 * The scenes of the machine, one row each; a row opens the scene's editor.
 */
public class SceneManageAdapter extends LoadMoreRecycleAdapter<SceneManageAdapter.MHolder> {

    private final Context CONTEXT;
    private final ISceneManage SCENE_MANAGE;
    /**
     * This is the same list handed to the base adapter, so positions here match the rows it
     * counts.
     */
    private final List<Scene> SCENE_LIST;

    public SceneManageAdapter(Context context, ISceneManage sceneManage, List<Scene> sceneList) {
        super(sceneList, false);
        CONTEXT = context;
        SCENE_MANAGE = sceneManage;
        SCENE_LIST = sceneList;
    }

    @Override
    public MHolder createMViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // the RecyclerView adds the view itself.
        return new MHolder(LayoutInflater.from(CONTEXT).inflate(R.layout.item_scene_manage, parent, false));
    }

    @Override
    public void onBindMViewHolder(MHolder holder, final int position) {
        final Scene scene = SCENE_LIST.get(position);
        holder.tv_sceneName.setText(scene.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was last bound, passed along with
                // the scene object itself.
                SCENE_MANAGE.editScene(scene, position);
            }
        });
    }

    @Override
    public int getItemType(int position) {
        // Every row is the same kind, so a single constant type is enough.
        return 1;
    }

    class MHolder extends RecyclerView.ViewHolder {

        TextView tv_sceneName;

        MHolder(View itemView) {
            super(itemView);
            tv_sceneName = (TextView) itemView.findViewById(R.id.tv_sceneName);
        }
    }
}
