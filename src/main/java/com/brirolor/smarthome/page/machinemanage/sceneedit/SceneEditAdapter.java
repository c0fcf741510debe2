/*
 * Turns the flat list of SceneEditBean rows into room, header, gap and device views, with one
 * layout for each kind. Each device row gets a spinner built from two parallel lists, display
 * names and operation values. Both lists start with "nothing" (-1), and the row's type and device
 * type set the other choices. Picking an entry writes its value straight into the row's bean, so
 * the bean list itself holds the edited scene. The custom remotes' keys arrive later through
 * showInfraredCustomKey, and the rows are then rebuilt.
 */
package com.brirolor.smarthome.page.machinemanage.sceneedit;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.bean.InfraredKey;
import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.enums.keyandname.IKeyAndName;
import com.brirolor.smarthome.util.DeviceTypeUtil;
import com.brirolor.smarthome.util.FunctionSpinnerUtil;
import com.brirolor.smarthome.util.ImageSrcUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the scene editor (see SceneEditBean): rooms, group headers, and one row a device
 * whose choice sets what the scene does to it: nothing, off/on (disarm/arm for alarms), a level
 * of 0-100 in steps of 20, or a key (a custom remote's learned keys, once read).
 */
public class SceneEditAdapter extends LoadMoreRecycleAdapter<SceneEditAdapter.MHolder> {

    private final Activity ACTIVITY;
    /**
     * Reports whether the custom keys are still being read, so a row without keys can say so.
     */
    private final ISceneEdit SCENE_EDIT;
    /**
     * This is the same list given to the base adapter; positions and item types are read from it.
     */
    private final List<SceneEditBean> BEAN_LIST;
    private final FunctionSpinnerUtil functionSpinnerUtil = new FunctionSpinnerUtil();
    /**
     * Both are null until showInfraredCustomKey supplies them; a null list means that remote's row
     * offers only "nothing".
     */
    private List<InfraredKey> customKeys1, customKeys2;

    public SceneEditAdapter(Activity activity, ISceneEdit sceneEdit, List<SceneEditBean> beanList) {
        super(beanList, false);
        ACTIVITY = activity;
        SCENE_EDIT = sceneEdit;
        BEAN_LIST = beanList;
    }

    /** The keys of custom remotes 1 and 2, for their rows. */
    public void showInfraredCustomKey(List<InfraredKey> custom1, List<InfraredKey> custom2) {
        customKeys1 = custom1;
        customKeys2 = custom2;
        // Rebinds every row so the custom-remote spinners pick up the new keys.
        notifyDataSetChanged();
    }

    @Override
    public int getItemType(int position) {
        return BEAN_LIST.get(position).getItemType();
    }

    @Override
    public MHolder createMViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // Types 101 to 103 share the header layout and differ only in the text set on bind; type 4
        // is the gap row; every other type, including 108, gets the device layout.
        switch (viewType) {
            case 100:
                layout = R.layout.item_scene_edit_room;
                break;
            case 101:
            case 102:
            case 103:
                layout = R.layout.item_scene_edit_title;
                break;
            case 4:
                layout = R.layout.item_scene_edit_driving;
                break;
            default:
                layout = R.layout.item_scene_edit_device;
                break;
        }
        return new MHolder(LayoutInflater.from(ACTIVITY).inflate(layout, parent, false));
    }

    @Override
    public void onBindMViewHolder(MHolder holder, int position) {
        final SceneEditBean bean = BEAN_LIST.get(position);
        switch (bean.getItemType()) {
            case 100:
                holder.tv_name.setText(bean.getItemName());
                break;
            case 101:
                holder.tv_name.setText("开关设备");
                break;
            case 102:
                holder.tv_name.setText("安防设备");
                break;
            case 103:
                holder.tv_name.setText("其他设备");
                break;
            // The gap row has nothing to fill in.
            case 4:
                break;
            default:
                bindDevice(holder, bean);
                break;
        }
    }

    private void bindDevice(MHolder holder, final SceneEditBean bean) {
        Device device = bean.getDevice();
        int icon = ImageSrcUtil.matchDeviceIconSrc(device.getDevType());
        // INVISIBLE, not GONE, keeps the icon's space, so names stay lined up when a type has no
        // icon (0).
        holder.imv_deviceIcon.setVisibility(icon != 0 ? View.VISIBLE : View.INVISIBLE);
        if (icon != 0) {
            holder.imv_deviceIcon.setImageResource(icon);
        }
        holder.tv_name.setText(device.getName());

        // names and values stay index-aligned: entry i of the spinner means values.get(i), and
        // index 0 is always "nothing" (-1).
        final List<String> names = new ArrayList<>();
        final List<Integer> values = new ArrayList<>();
        names.add("不操作");
        values.add(-1);
        addOptions(bean, names, values);
        // For example, a switch row offers -1, 0 and 1; a stored 3 is appended as the text "3"
        // with value 3, so it can still be selected and is kept if untouched.
        if (!values.contains(bean.getOperation())) {
            // a stored action this row does not offer stays as it is
            names.add(String.valueOf(bean.getOperation()));
            values.add(bean.getOperation());
        }
        // The holder may be recycled from another row, and its old listener still holds that row's
        // bean and values. Removing it first stops the new adapter and selection from writing into
        // the wrong bean.
        holder.spinner_operation.setOnItemSelectedListener(null);
        holder.spinner_operation.setAdapter(new ArrayAdapter<>(ACTIVITY, R.layout.item_spinner_dialog, R.id.tv_name, names));
        // indexOf is never -1 here, because the previous step makes sure the stored operation is
        // in values.
        holder.spinner_operation.setSelection(values.indexOf(bean.getOperation()));
        holder.spinner_operation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // values is the list built for this binding, so the position maps to the value
                // shown at that position.
                bean.setOperation(values.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void addOptions(SceneEditBean bean, List<String> names, List<Integer> values) {
        int type = bean.getDevice().getDevType();
        switch (bean.getItemType()) {
            case 104:
                // Alarm devices use the same 0 and 1 values as switches, only labelled disarm and
                // arm.
                if (DeviceTypeUtil.isAlarmDevice(type)) {
                    addOption(names, values, "撤防", 0);
                    addOption(names, values, "布防", 1);
                } else {
                    addOption(names, values, "关", 0);
                    addOption(names, values, "开", 1);
                }
                break;
            case 105:
                // There are six levels: 0, 20, 40, 60, 80 and 100, each stored as its own number.
                for (int level = 0; level <= 100; level += 20) {
                    addOption(names, values, level + "%", level);
                }
                break;
            case 106:
                if (type == 5) {
                    // Device ID 5 reads the first custom list, and any other ID reads the second.
                    List<InfraredKey> keys = bean.getDevice().getDevID() == 5 ? customKeys1 : customKeys2;
                    if (keys == null) {
                        if (SCENE_EDIT.isSearchingCustom()) {
                            // Until the keys arrive, only the "nothing" label changes, to show
                            // that keys are still being read; no other entry is offered.
                            names.set(0, "不操作（按键查询中）");
                        }
                    } else {
                        for (InfraredKey key : keys) {
                            addOption(names, values, key.getKeyName(), key.getKeyID());
                        }
                    }
                } else {
                    // Function devices other than custom remotes take a fixed key list for their
                    // type.
                    for (IKeyAndName key : functionSpinnerUtil.getKeyAndNames(type)) {
                        addOption(names, values, key.getName(), key.getKey());
                    }
                }
                break;
            default:
                // Any other row type, such as 108, falls back to off and on.
                addOption(names, values, "关", 0);
                addOption(names, values, "开", 1);
                break;
        }
    }

    private static void addOption(List<String> names, List<Integer> values, String name, int value) {
        names.add(name);
        values.add(value);
    }

    /**
     * Only device rows fill the icon and spinner; room and header rows use tv_name alone.
     */
    class MHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        ImageView imv_deviceIcon;
        Spinner spinner_operation;

        MHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            imv_deviceIcon = (ImageView) itemView.findViewById(R.id.imv_deviceIcon);
            spinner_operation = (Spinner) itemView.findViewById(R.id.spinner_operation);
        }
    }
}
