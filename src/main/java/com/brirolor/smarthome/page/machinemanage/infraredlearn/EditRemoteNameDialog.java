package com.brirolor.smarthome.page.machinemanage.infraredlearn;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.areasdk.sdk.callback.EditInfraredCallBack;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.ui.CommonDialog;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

/**
 * Renames an infrared remote on the machine; the new name goes back to the page.
 */
public class EditRemoteNameDialog extends CommonDialog {

    public interface EditRemoteNameCallBack {
        void onEdited(String newName);
    }

    private final Remote REMOTE;
    private final EditRemoteNameCallBack CALLBACK;
    private EditText edt_name;

    public EditRemoteNameDialog(@NonNull Context context, Remote remote, EditRemoteNameCallBack callBack) {
        super(context);
        REMOTE = remote;
        CALLBACK = callBack;
    }

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_edit_name;
    }

    @Override
    protected String setTitle() {
        return "修改遥控器名称";
    }

    @Override
    protected void initViews(View rootView) {
        edt_name = (EditText) rootView.findViewById(R.id.edt_name);
        edt_name.setText(REMOTE.getName());
        edt_name.setSelection(edt_name.getText().length());
    }

    @Override
    protected void initListeners(View rootView) {
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = edt_name.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(CONTEXT, "名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkControllingEquipment()) {
                    return;
                }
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
                        LoadingUtil.stopLoadingDialog();
                        cancel();
                        CALLBACK.onEdited(name);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        LoadingUtil.stopLoadingDialog();
                        Toast.makeText(CONTEXT, errCode == -16 ? "名字长度错误" : SmartHomeAreaUtil.getErrMsg(errCode), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
