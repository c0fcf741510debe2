/*
 * Collects a scene name and asks the equipment held in ControllingMachineHolder to create that
 * scene through AreaNetClient. The confirm button runs both checks, shows a loading dialog, then
 * sends the request with the equipment's area IP, device number and password. On success the
 * loading dialog stops, the caller's AddSceneCallBack is told and the dialog is cancelled. On
 * failure the loading dialog stops and a toast shows the reason, while the dialog stays open so
 * the name can be edited and sent again.
 */
package com.brirolor.smarthome.page.machinemanage.scenemode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.ui.CommonDialog;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

public class AddSceneDialog extends CommonDialog {

    private EditText edt_sceneName;
    /**
     * Caller's listener, invoked only after the device reports success and just before this dialog
     * is cancelled.
     */
    private final AddSceneCallBack CALLBACK;

    public AddSceneDialog(@NonNull Context context, AddSceneCallBack callBack) {
        super(context);

        this.CALLBACK = callBack;
    }

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_scene_add;
    }

    @Override
    protected void initViews(View rootView) {
        edt_sceneName = (EditText) rootView.findViewById(R.id.edt_sceneName);
    }

    @Override
    protected void initListeners(View rootView) {
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because && short-circuits, checkForm runs only when the equipment check passes,
                // so no empty-name toast can appear on top of that check's failure.
                if (checkControllingEquipment() && checkForm()) {
                    LoadingUtil.showLoadingDialog(CONTEXT);

                    Scene addScene = new Scene();
                    addScene.setName(edt_sceneName.getText().toString());
                    // Read at click time, so the scene goes to whichever equipment is held at that
                    // moment.
                    Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
                    AreaNetClient.addScene(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), addScene, new com.brirolor.areasdk.sdk.callback.AddSceneCallBack() {
                        @Override
                        public void onSuccess() {
                            LoadingUtil.stopLoadingDialog();
                            CALLBACK.onSuccess();
                            AddSceneDialog.this.cancel();
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            // Error code -16 gets a local name-length message in place of the
                            // message sent back; any other code shows errMsg as given.
                            if (-16 == errCode) {
                                editFail("名字长度错误");
                            } else {
                                editFail(errMsg);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shared failure path that stops the loading dialog started on confirm and toasts the message,
     * leaving this dialog open.
     */
    private void editFail(String msg) {
        LoadingUtil.stopLoadingDialog();
        Toast.makeText(CONTEXT, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查表单
     *
     * @return boolean
     */
    private boolean checkForm() {
        String deviceName = edt_sceneName.getText().toString().trim();
        // Checked after trimming, so a name of only spaces counts as empty and no request is sent.
        if (deviceName.equals("")) {
            Toast.makeText(CONTEXT, "情景名称不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected String setTitle() {
        return "添加情景模式";
    }

    public interface AddSceneCallBack {
        void onSuccess();
    }
}
