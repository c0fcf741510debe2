/*
 * Dialog listing scene names; tapping one reports its index to ISceneControl and closes the
 * dialog. Names are copied from the scene list in order, so a clicked row position indexes
 * straight back into that list.
 */
package com.brirolor.smarthome.page.devicecontrol;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brirolor.smarthome.R;
import com.brirolor.smarthome.bean.ControlScene;
import com.brirolor.smarthome.ui.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class SceneControlDialog extends CommonDialog {

    private final List<ControlScene> SCENE_LIST;
    private final ISceneControl SCENE_CONTROL;
    private ListView lv_select;


    public SceneControlDialog(@NonNull Context context, ISceneControl iSceneControl, List<ControlScene> sceneList) {
        super(context);
        SCENE_LIST = sceneList;
        SCENE_CONTROL = iSceneControl;
    }

    @Override
    protected String setTitle() {
        return "请选择情景";
    }

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_select_listview;
    }

    @Override
    protected void initViews(View rootView) {
        lv_select = rootView.findViewById(R.id.lv_select);
        initAdapter();
    }

    private void initAdapter() {
        List<String> nameList = new ArrayList<>();
        // Order is kept so the ListView position maps one to one onto SCENE_LIST.
        for (ControlScene scene : SCENE_LIST) {
            nameList.add(scene.getName());
        }
        // Each row uses the item_select_tv layout with its text shown in the view whose id is tv.
        ArrayAdapter<String>  adapter = new ArrayAdapter<>(CONTEXT, R.layout.item_select_tv, R.id.tv, nameList);
        lv_select.setAdapter(adapter);
    }

    @Override
    protected void initListeners(View rootView) {
        lv_select.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is passed; the receiver resolves it against its own scene list
                // before the dialog is cancelled.
                SCENE_CONTROL.controlScene(position);
                cancel();
            }
        });
    }
}
