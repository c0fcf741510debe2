package com.brirolor.smarthome.page.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.ui.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the machines by name; the chosen index goes back to the home page.
 */
public class SelectMachineDialog extends CommonDialog {

    private final ISmartHomeMain SMART_HOME_MAIN;
    private final List<Equipment> MACHINE_LIST;
    private ListView lv_select;

    public SelectMachineDialog(@NonNull Context context, ISmartHomeMain smartHomeMain, List<Equipment> machineList) {
        super(context);
        setCanceledOnTouchOutside(true);
        SMART_HOME_MAIN = smartHomeMain;
        MACHINE_LIST = machineList;
    }

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_select_listview;
    }

    @Override
    protected String setTitle() {
        return "请选择主机";
    }

    @Override
    protected void initViews(View rootView) {
        lv_select = (ListView) rootView.findViewById(R.id.lv_select);
        List<String> names = new ArrayList<>();
        for (Equipment equipment : MACHINE_LIST) {
            names.add(equipment.getDevice_name());
        }
        lv_select.setAdapter(new ArrayAdapter<>(CONTEXT, R.layout.item_select_tv, R.id.tv, names));
    }

    @Override
    protected void initListeners(View rootView) {
        lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SMART_HOME_MAIN.selectedMachine(position);
                cancel();
            }
        });
    }
}
