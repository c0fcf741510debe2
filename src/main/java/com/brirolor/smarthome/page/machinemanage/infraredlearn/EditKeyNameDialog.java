package com.brirolor.smarthome.page.machinemanage.infraredlearn;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.InfraredKey;
import com.brirolor.areasdk.sdk.callback.EditKeyCallBack;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.ui.CommonDialog;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

/**
 * Renames a key of a custom remote on the machine; the new name goes back to the page.
 */
public class EditKeyNameDialog extends CommonDialog {

    public interface EditKeyNameCallBack {
        void onEdited(String editedKeyName);
    }

    private final InfraredKey KEY;
    private final EditKeyNameCallBack CALLBACK;
    private EditText edt_name;

    public EditKeyNameDialog(@NonNull Context context, InfraredKey key, EditKeyNameCallBack callBack) {
        super(context);
        KEY = key;
        CALLBACK = callBack;
    }

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_edit_name;
    }

    @Override
    protected String setTitle() {
        return "修改按键名称";
    }

    @Override
    protected void initViews(View rootView) {
        edt_name = (EditText) rootView.findViewById(R.id.edt_name);
        edt_name.setText(KEY.getKeyName());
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
