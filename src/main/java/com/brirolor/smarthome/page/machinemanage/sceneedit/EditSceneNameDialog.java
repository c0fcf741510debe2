package com.brirolor.smarthome.page.machinemanage.sceneedit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.ui.CommonDialog;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.LoadingUtil;

/**
 * Renames a scene on the machine at ip; the new name goes back to the scene editor.
 */
public class EditSceneNameDialog extends CommonDialog {

    public interface EditSceneCallBack {
        void onChangeSuccess(String name);
    }

    private final String IP, NUM, PWD;
    private final Scene SCENE;
    private final EditSceneCallBack CALLBACK;
    private EditText edt_name;

    public EditSceneNameDialog(@NonNull Context context, String ip, String num, String pwd, Scene scene, EditSceneCallBack callBack) {
        super(context);
        IP = ip;
        NUM = num;
        PWD = pwd;
        SCENE = scene;
        CALLBACK = callBack;
    }

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_edit_name;
    }

    @Override
    protected String setTitle() {
        return "修改情景名称";
    }

    @Override
    protected void initViews(View rootView) {
        edt_name = (EditText) rootView.findViewById(R.id.edt_name);
        edt_name.setText(SCENE.getName());
        edt_name.setSelection(edt_name.getText().length());
    }

    @Override
    protected void initListeners(View rootView) {
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = edt_name.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(CONTEXT, "情景名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                Scene edited = new Scene();
                edited.setSceneID(SCENE.getSceneID());
                edited.setName(name);
                LoadingUtil.showLoadingDialog(CONTEXT, false);
                AreaNetClient.editScene(IP, NUM, PWD, edited, new com.brirolor.areasdk.sdk.callback.EditSceneCallBack() {
                    @Override
                    public void onSuccess() {
                        LoadingUtil.stopLoadingDialog();
                        cancel();
                        CALLBACK.onChangeSuccess(name);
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
