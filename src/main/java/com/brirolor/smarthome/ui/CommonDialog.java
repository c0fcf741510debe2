package com.brirolor.smarthome.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.smarthome.R;
import com.brirolor.util.ControllingMachineHolder;

/**
 * A dialog of the smart-home pages: a title (setTitle) over the subclass's own layout
 * (setRootLayout: a layout id or a view), whose views and listeners are set up once it is made.
 */
public abstract class CommonDialog extends Dialog {

    protected final Context CONTEXT;

    public CommonDialog(@NonNull Context context) {
        super(context, R.style.SmartHomeDialog);
        CONTEXT = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View frame = LayoutInflater.from(getContext()).inflate(R.layout.dialog_common_frame, null);
        TextView title = (TextView) frame.findViewById(R.id.tv_dialogTitle);
        String text = setTitle();
        title.setText(text);
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        ViewGroup content = (ViewGroup) frame.findViewById(R.id.vg_dialogContent);
        Object layout = setRootLayout();
        View rootView = layout instanceof Integer
                ? LayoutInflater.from(getContext()).inflate((Integer) layout, content, false) : (View) layout;
        content.addView(rootView);
        setContentView(frame);
        initViews(rootView);
        initListeners(rootView);
    }

    /** A layout id (Integer) or a View. */
    protected abstract Object setRootLayout();

    /** The title, or null for none. */
    protected abstract String setTitle();

    protected abstract void initViews(View rootView);

    protected abstract void initListeners(View rootView);

    /**
     * @return false, after a toast and closing the dialog, when no machine is under control
     */
    protected boolean checkControllingEquipment() {
        if (ControllingMachineHolder.getInstance().getEquipment() == null) {
            Toast.makeText(CONTEXT, "主机信息错误，请重试", Toast.LENGTH_SHORT).show();
            cancel();
            return false;
        }
        return true;
    }

    /** Whether the dialog is still shown in a living activity (for late callbacks). */
    public boolean isAlive() {
        return isShowing() && !(CONTEXT instanceof Activity && ((Activity) CONTEXT).isFinishing());
    }
}
