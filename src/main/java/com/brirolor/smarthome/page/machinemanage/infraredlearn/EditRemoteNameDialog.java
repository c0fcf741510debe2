/*
 * A rename dialog for an infrared remote. save() copies the remote under the new name and sends it
 * to the controlling machine over the LAN. On success it passes the name to the page, which then
 * updates its own Remote and title.
 */
package com.brirolor.smarthome.page.machinemanage.infraredlearn;

import android.content.Context;
import android.support.annotation.NonNull;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.areasdk.sdk.callback.EditInfraredCallBack;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.ui.EditNameDialog;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

/**
 * Renames an infrared remote on the machine; the new name goes back to the page.
 */
public class EditRemoteNameDialog extends EditNameDialog {

    public interface EditRemoteNameCallBack {
        void onEdited(String newName);
    }

    /**
     * The remote as it was before the edit. It is left unchanged, so after a failure the page's
     * data is untouched.
     */
    private final Remote REMOTE;
    private final EditRemoteNameCallBack CALLBACK;

    public EditRemoteNameDialog(@NonNull Context context, Remote remote, EditRemoteNameCallBack callBack) {
        super(context, "修改遥控器名称", remote.getName(), "名称不能为空", Integer.MAX_VALUE);
        REMOTE = remote;
        CALLBACK = callBack;
    }

    @Override
    protected void save(final String name) {
        // No request is sent if the controlling machine check fails.
        if (!checkControllingEquipment()) {
            return;
        }
        // The copy carries the remote id, device id and device type, so the machine can match it
        // to the existing remote.
        Remote edited = new Remote();
        edited.setRemoteID(REMOTE.getRemoteID());
        edited.setDevID(REMOTE.getDevID());
        edited.setDevType(REMOTE.getDevType());
        edited.setName(name);
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        LoadingUtil.showLoadingDialog(CONTEXT, false);
        AreaNetClient.editInfrared(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), edited, new EditInfraredCallBack() {
            @Override
            public void onSuccess() {
                saved();
                // This is called only after the machine has confirmed the change. On failure,
                // saveFailed shows the error code and the name is not passed on.
                CALLBACK.onEdited(name);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                saveFailed(errCode);
            }
        });
    }
}
