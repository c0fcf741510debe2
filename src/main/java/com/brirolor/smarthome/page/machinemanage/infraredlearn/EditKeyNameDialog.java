/*
 * A rename dialog for a single key of a custom remote. save() copies the key under the new name
 * and sends it to the controlling machine over the LAN. The page's callback hears the name only
 * once the machine confirms the change.
 */
package com.brirolor.smarthome.page.machinemanage.infraredlearn;

import android.content.Context;
import android.support.annotation.NonNull;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.InfraredKey;
import com.brirolor.areasdk.sdk.callback.EditKeyCallBack;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.ui.EditNameDialog;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

/**
 * Renames a key of a custom remote on the machine; the new name goes back to the page.
 */
public class EditKeyNameDialog extends EditNameDialog {

    public interface EditKeyNameCallBack {
        void onEdited(String editedKeyName);
    }

    /**
     * The key as it was before the edit. It is never changed, so after a failed save the caller
     * still holds the old name.
     */
    private final InfraredKey KEY;
    private final EditKeyNameCallBack CALLBACK;

    public EditKeyNameDialog(@NonNull Context context, InfraredKey key, EditKeyNameCallBack callBack) {
        super(context, "修改按键名称", key.getKeyName(), "名称不能为空", Integer.MAX_VALUE);
        KEY = key;
        CALLBACK = callBack;
    }

    @Override
    protected void save(final String name) {
        // With no controlling machine nothing is sent and the dialog stays open.
        if (!checkControllingEquipment()) {
            return;
        }
        // A new key is built with the same id, type, position and remote, so that only the name
        // differs from KEY.
        InfraredKey edited = new InfraredKey();
        edited.setKeyID(KEY.getKeyID());
        edited.setKeyName(name);
        edited.setKeyType(KEY.getKeyType());
        edited.setX(KEY.getX());
        edited.setY(KEY.getY());
        edited.setRemoteID(KEY.getRemoteID());
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        LoadingUtil.showLoadingDialog(CONTEXT, false);
        AreaNetClient.editInfraredKey(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), edited, new EditKeyCallBack() {
            @Override
            public void onSuccess() {
                // saved() runs first so the dialog's own finish happens before the page updates
                // its copy with the new name.
                saved();
                CALLBACK.onEdited(name);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // On failure the callback is never called, so the page keeps showing the old name.
                saveFailed(errCode);
            }
        });
    }
}
