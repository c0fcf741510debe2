package com.brirolor.smarthome.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirolor.smarthome.R;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.LoadingUtil;

/**
 * Renames one thing (dialog_edit_name): the field starts at the old name; confirm hands the new
 * name, trimmed and checked (not empty, at most maxLength), to save, which ends in saved or
 * saveFailed.
 */
public abstract class EditNameDialog extends CommonDialog {

    private final String TITLE, OLD_NAME, TIP;
    private final int MAX_LENGTH;
    private EditText edt_name;

    /** @param tip the toast for a name that is empty or longer than maxLength */
    protected EditNameDialog(@NonNull Context context, String title, String oldName, String tip, int maxLength) {
        super(context);
        TITLE = title;
        OLD_NAME = oldName;
        TIP = tip;
        MAX_LENGTH = maxLength;
    }

    protected abstract void save(String name);

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_edit_name;
    }

    @Override
    protected String setTitle() {
        return TITLE;
    }

    @Override
    protected void initViews(View rootView) {
        edt_name = (EditText) rootView.findViewById(R.id.edt_name);
        edt_name.setText(OLD_NAME);
        edt_name.setSelection(edt_name.getText().length());
    }

    @Override
    protected void initListeners(View rootView) {
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edt_name.getText().toString().trim();
                if (name.isEmpty() || name.length() > MAX_LENGTH) {
                    Toast.makeText(CONTEXT, TIP, Toast.LENGTH_SHORT).show();
                    return;
                }
                save(name);
            }
        });
    }

    /** The name is saved: the loading dialog and this one close. */
    protected void saved() {
        LoadingUtil.stopLoadingDialog();
        cancel();
    }

    protected void saveFailed(String msg) {
        LoadingUtil.stopLoadingDialog();
        Toast.makeText(CONTEXT, msg, Toast.LENGTH_SHORT).show();
    }

    /** The machine's reason (-16: the name's length). */
    protected void saveFailed(int errCode) {
        saveFailed(errCode == -16 ? "名字长度错误" : SmartHomeAreaUtil.getErrMsg(errCode));
    }
}
