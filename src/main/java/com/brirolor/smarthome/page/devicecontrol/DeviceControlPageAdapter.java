/*
 * Renders a room's ControlDevice entries as RecyclerView rows, choosing a row layout from each
 * device's type code and passing user actions back through IDeviceControl. getItemType classifies
 * a position, createMViewHolder inflates the matching layout and holder subclass, and
 * onBindMViewHolder fills the row from the device's switch state before attaching listeners. The
 * device list is the same object the caller owns, so the caller changes it in place and then
 * notifies the adapter. Switch and seek bar rows call controlDevice with the row position and new
 * value; detail and function rows call toDetailControl.
 */
package com.brirolor.smarthome.page.devicecontrol;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.util.DeviceTypeUtil;
import com.brirolor.smarthome.util.ImageSrcUtil;

import java.util.List;

public class DeviceControlPageAdapter extends LoadMoreRecycleAdapter<DeviceControlPageAdapter.MHolder> {

    private static final String TAG = "DeviceControlAdapter";
    private final Context CONTEXT;
    /**
     * Same list object handed to the superclass and to the caller; every position used below
     * indexes into it.
     */
    private final List<ControlDevice> DEVICE_LIST;
    private final IDeviceControl DEVICE_CONTROL;

    /**
     * View type codes returned by getItemType and switched on in createMViewHolder; 1 is the
     * fallback when no predicate matches.
     */
    private static final int ITEM_TYPE_UNKNOWN = 1;
    private static final int ITEM_TYPE_OPEN_AND_CLOSE = 2;
    private static final int ITEM_TYPE_FUNCTION = 3;
    private static final int ITEM_TYPE_PERCENT = 4;
    private static final int ITEM_TYPE_DETAIL = 5;
    private static final int ITEM_TYPE_ALARM = 6;

    public DeviceControlPageAdapter(Context context, IDeviceControl iDeviceControl, List<ControlDevice> deviceList) {
        super(deviceList, false);
        CONTEXT = context;
        DEVICE_LIST = deviceList;
        DEVICE_CONTROL = iDeviceControl;
    }

    @Override
    public int getItemType(int position) {
        // The holder subclass chosen here must match the casts in initViews and initListeners,
        // which test the same DeviceTypeUtil predicates to decide which subclass they cast to.
        ControlDevice device = DEVICE_LIST.get(position);
        final int TYPE = device.getType();

        if (DeviceTypeUtil.isOpenAndCloseDevice(TYPE)) {
            return ITEM_TYPE_OPEN_AND_CLOSE;
        }

        // Type 104 is routed to the alarm row in addition to whatever isAlarmDevice accepts; the
        // same test is repeated in initViews.
        if (DeviceTypeUtil.isAlarmDevice(TYPE) || TYPE == 104) {
            return ITEM_TYPE_ALARM;
        }

        if (DeviceTypeUtil.isPercentDevice(TYPE)) {
            return ITEM_TYPE_PERCENT;
        }

        if (isDetailType(TYPE)) {
            return ITEM_TYPE_DETAIL;
        }

        if (isFunctionType(TYPE)) {
            return ITEM_TYPE_FUNCTION;
        }

        return ITEM_TYPE_UNKNOWN;
    }

    @Override
    public MHolder createMViewHolder(ViewGroup parent, int viewType) {
        MHolder holder = null;
        View view = null;

        switch (viewType) {
            case ITEM_TYPE_UNKNOWN:
                view = LayoutInflater.from(CONTEXT).inflate(R.layout.item_device_list_control_unkown, parent, false);
                holder = new MHolder(view);
                break;

            case ITEM_TYPE_OPEN_AND_CLOSE:
                view = LayoutInflater.from(CONTEXT).inflate(R.layout.item_device_list_control_open_and_close, parent, false);
                holder = new OpenAndCloseHolder(view);
                break;

            case ITEM_TYPE_PERCENT:
                view = LayoutInflater.from(CONTEXT).inflate(R.layout.item_device_list_control_percent, parent, false);
                holder = new PercentHolder(view);
                break;

            // Function and detail rows share one layout and the plain MHolder; they differ from
            // the fallback row only in the click listener added in initListeners.
            case ITEM_TYPE_FUNCTION:
            case ITEM_TYPE_DETAIL:
                view = LayoutInflater.from(CONTEXT).inflate(R.layout.item_device_list_control_detail, parent, false);
                holder = new MHolder(view);
                break;

            case ITEM_TYPE_ALARM:
                view = LayoutInflater.from(CONTEXT).inflate(R.layout.item_device_list_control_alarm, parent, false);
                holder = new AlarmHolder(view);
                break;

            default:
                break;
        }


        return holder;
    }

    @Override
    public void onBindMViewHolder(final MHolder holder, final int position) {
        // initViews runs first because it clears the old switch and seek bar listeners before
        // setting the bound state; with the order reversed, setChecked or setProgress on a
        // recycled row would fire a fresh listener and send a control command.
        final ControlDevice device = DEVICE_LIST.get(position);
        initViews(holder, device);
        initListeners(holder, device, position);
    }

    private void initViews(final MHolder holder, final ControlDevice device) {
        final int TYPE = device.getType();
        final int STATE = device.getSwitchState();
        //设备图标
        final int ICON_SRC = ImageSrcUtil.matchDeviceIconSrc(device.getType());
        // A result of 0 means no icon matches the type; the view is hidden rather than left alone
        // so a recycled row does not keep the previous device's icon.
        if (ICON_SRC != 0) {
            holder.imv_deviceIcon.setVisibility(View.VISIBLE);
            holder.imv_deviceIcon.setImageResource(ICON_SRC);
        } else {
            holder.imv_deviceIcon.setVisibility(View.GONE);
        }

        //设备名称
        holder.tv_deviceName.setText(device.getName());

        // Unknown, detail and function rows get only the icon and name set above.
        if (DeviceTypeUtil.isAlarmDevice(TYPE) || TYPE == 104) {
            initAlarmDevices((AlarmHolder) holder, STATE);
        } else if (DeviceTypeUtil.isPercentDevice(TYPE)) {
            //百分比设备
            initPercentDevices((PercentHolder) holder, STATE);
        } else if (DeviceTypeUtil.isOpenAndCloseDevice(TYPE)) {
            //开关设备
            initOpenAndCloseDevices((OpenAndCloseHolder) holder, STATE);
        }
    }

    private void initListeners(final MHolder holder, final ControlDevice device, final int position) {
        final int TYPE = device.getType();
        // Alarm rows get no listener, so they only display state; all other row types get either a
        // widget listener or a click listener.
        if (DeviceTypeUtil.isPercentDevice(TYPE)) {
            initPercentListener((PercentHolder) holder, device, position);
        } else if (DeviceTypeUtil.isOpenAndCloseDevice(TYPE)) {//开关设备
            initOpenAndCloseListener((OpenAndCloseHolder) holder, device, position);
        } else if (isFunctionType(TYPE) || isDetailType(TYPE)) {//功能设备
            initDetailListener(holder, device, position);
        }
    }

    private void initAlarmDevices(AlarmHolder holder, int STATE) {
        // State 0 and negative states both use the grey color, with different texts; any positive
        // state uses the theme color.
        if (STATE == 0) {
            holder.tv_alarm.setText("撤防");
            holder.tv_alarm.setTextColor(Color.parseColor("#969899"));
        } else if (STATE > 0) {
            holder.tv_alarm.setText("布防");
            holder.tv_alarm.setTextColor(CONTEXT.getResources().getColor(R.color.themeColor));
        } else {
            holder.tv_alarm.setText("未知");
            holder.tv_alarm.setTextColor(Color.parseColor("#969899"));
        }
    }

    private void initPercentDevices(PercentHolder holder, int STATE) {
        // Negative states are shown as 0, so a state of -1 displays 0 with the bar empty.
        STATE = (STATE < 0) ? 0 : STATE;
        //因为adapter复用的问题,所以加上这句代码来保证初始化状态的进度条不影响滑动
        holder.seekBar_percent.setOnSeekBarChangeListener(null);
        holder.tv_progress.setText(String.valueOf(STATE));
        holder.seekBar_percent.setMax(100);
        holder.seekBar_percent.setProgress(STATE);
    }

    private void initOpenAndCloseDevices(OpenAndCloseHolder holder, int STATE) {
        //因为adapter复用的问题,所以加上这句代码来保证初始化状态的显示的Switch不影响滑动
        holder.switch_status.setOnCheckedChangeListener(null);
        // Any positive state shows the switch as on, for example both 1 and 100.
        holder.switch_status.setChecked(STATE > 0);
    }

    private void initDetailListener(final MHolder holder, ControlDevice device, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time and resolved against the fragment's device
                // list when the row is clicked.
                DEVICE_CONTROL.toDetailControl(position);
            }
        });
    }

    private void initPercentListener(final PercentHolder holder, final ControlDevice device, final int position) {
        holder.seekBar_percent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs when onStopTrackingTouch calls setProgress, so the label follows both
                // dragging and snapping.
                holder.tv_progress.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            /**
             * 当手动触摸滚动后调用，确定进度
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtil.d(TAG, "onStopTrackingTouch: ");
                // Snaps to the nearest multiple of 20, with a remainder of exactly 10 rounding
                // down: 47 gives remainder 7 and becomes 40, 53 gives 13 and becomes 60, 50 gives
                // 10 and becomes 40, 95 gives 15 and becomes 100, so with the max of 100 the
                // result is always 0, 20, 40, 60, 80 or 100.
                int progress = seekBar.getProgress();
                int surplus = progress % 20;//取余
                if (surplus > 10) {
                    progress = progress + (20 - surplus);
                } else {
                    progress = progress - surplus;
                }
                seekBar.setProgress(progress);
                holder.tv_progress.setText(String.valueOf(progress));
                // Only the snapped value is sent, once per release of the thumb, not on each
                // progress change.
                DEVICE_CONTROL.controlDevice(position, progress);
            }
        });
    }

    private void initOpenAndCloseListener(final OpenAndCloseHolder holder, final ControlDevice device, final int position) {
        holder.switch_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                //						点击打开按钮
                if (isChecked && (device.getSwitchState() != 1 && device.getSwitchState() != 100)) {
                    DEVICE_CONTROL.controlDevice(position, 1);
                }
//						点击关闭按钮
                else if (!isChecked && device.getSwitchState() != 0) {
                    DEVICE_CONTROL.controlDevice(position, 0);
                }
            }
        });
    }

    private boolean isDetailType(int TYPE) {
        // Infrared and door lock types both open the detail view instead of an inline control.
        return DeviceTypeUtil.isInfraredDevice(TYPE) || DeviceTypeUtil.isDoorLockDevice(TYPE);
    }

    private boolean isFunctionType(int TYPE) {
        // Only one type code counts as a function device.
        return TYPE == 0x19;
    }

    /**
     * Base holder with the icon and name every layout provides; subclasses add the widget their
     * layout carries, and the itemView field holds the same view as the inherited one.
     */
    class MHolder extends RecyclerView.ViewHolder {

        ImageView imv_deviceIcon;
        TextView tv_deviceName;

        View itemView;

        MHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imv_deviceIcon = itemView.findViewById(R.id.imv_deviceIcon);
            tv_deviceName = itemView.findViewById(R.id.tv_deviceName);
        }
    }

    private class OpenAndCloseHolder extends MHolder {

        Switch switch_status;

        OpenAndCloseHolder(View itemView) {
            super(itemView);
            switch_status = itemView.findViewById(R.id.switch_status);
        }
    }

    private class PercentHolder extends MHolder {

        SeekBar seekBar_percent;
        TextView tv_progress;

        PercentHolder(View itemView) {
            super(itemView);
            seekBar_percent = itemView.findViewById(R.id.seekBar_percent);
            tv_progress = itemView.findViewById(R.id.tv_progress);
        }
    }

    private class FunctionHolder extends MHolder {

        ViewGroup vg_function;
        TextView tv_function;

        FunctionHolder(View itemView) {
            super(itemView);
            vg_function = itemView.findViewById(R.id.vg_function);
            tv_function = itemView.findViewById(R.id.tv_function);
        }
    }

    /**
     * Holds the text view that initAlarmDevices fills with the armed, disarmed or unknown text.
     */
    private class AlarmHolder extends MHolder {

        TextView tv_alarm;

        AlarmHolder(View itemView) {
            super(itemView);
            tv_alarm = itemView.findViewById(R.id.tv_alarm);
        }
    }
}
