/*
 * Renames a scene by pairing the generic name dialog with the machine's scene call. The base
 * dialog checks the typed name and passes it to save. Save sends the scene's ID and the new name
 * to AreaNetClient.editScene under a non-cancelable loading dialog. Success closes both dialogs
 * and hands the name to the caller's callback.
 */
package com.brirolor.smarthome.page.machinemanage.sceneedit;

import android.content.Context;
import android.support.annotation.NonNull;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.smarthome.ui.EditNameDialog;
import com.brirolor.util.LoadingUtil;

/**
 * Renames a scene on the machine at ip; the new name goes back to the scene editor.
 */
public class EditSceneNameDialog extends EditNameDialog {

    public interface EditSceneCallBack {
        void onChangeSuccess(String name);
    }

    private final String IP, NUM, PWD;
    private final Scene SCENE;
    private final EditSceneCallBack CALLBACK;

    public EditSceneNameDialog(@NonNull Context context, String ip, String num, String pwd, Scene scene, EditSceneCallBack callBack) {
        // With Integer.MAX_VALUE as the limit, only an empty name is refused here; a length error
        // comes back from the machine as -16.
        super(context, "修改情景名称", scene.getName(), "情景名称不能为空", Integer.MAX_VALUE);
        IP = ip;
        NUM = num;
        PWD = pwd;
        SCENE = scene;
        CALLBACK = callBack;
    }

    @Override
    protected void save(final String name) {
        // A new Scene carries only the scene's ID and the new name, not the rest of the existing
        // scene.
        Scene edited = new Scene();
        edited.setSceneID(SCENE.getSceneID());
        edited.setName(name);
        LoadingUtil.showLoadingDialog(CONTEXT, false);
        AreaNetClient.editScene(IP, NUM, PWD, edited, new com.brirolor.areasdk.sdk.callback.EditSceneCallBack() {
            @Override
            public void onSuccess() {
                // saved() closes the loading dialog and this dialog before the caller hears of the
                // new name.
                saved();
                CALLBACK.onChangeSuccess(name);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // On failure this dialog stays open with the machine's message shown, so the name
                // can be corrected and sent again.
                saveFailed(errCode);
            }
        });
    }
}
