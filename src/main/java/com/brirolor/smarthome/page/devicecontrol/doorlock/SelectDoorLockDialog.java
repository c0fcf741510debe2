package com.brirolor.smarthome.page.devicecontrol.doorlock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brirolor.smarthome.R;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.ui.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the door locks by name; the chosen index goes back to the door-lock page.
 */
public class SelectDoorLockDialog extends CommonDialog {

    private final IDoorLockMain DOOR_LOCK_MAIN;
    private final List<ControlDevice> DOOR_LOCK_LIST;
    private ListView lv_select;

    public SelectDoorLockDialog(@NonNull Context context, IDoorLockMain doorLockMain, List<ControlDevice> doorLockList) {
        super(context);
        setCanceledOnTouchOutside(true);
        DOOR_LOCK_MAIN = doorLockMain;
        DOOR_LOCK_LIST = doorLockList;
    }

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_select_listview;
    }

    @Override
    protected String setTitle() {
        return "请选择门锁";
    }

    @Override
    protected void initViews(View rootView) {
        lv_select = (ListView) rootView.findViewById(R.id.lv_select);
        List<String> names = new ArrayList<>();
        for (ControlDevice doorLock : DOOR_LOCK_LIST) {
            names.add(doorLock.getName());
        }
        lv_select.setAdapter(new ArrayAdapter<>(CONTEXT, R.layout.item_select_tv, R.id.tv, names));
    }

    @Override
    protected void initListeners(View rootView) {
        lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DOOR_LOCK_MAIN.selectedDoorLock(position);
                cancel();
            }
        });
    }
}
