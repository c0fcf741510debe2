/*
 * Dialog that builds a temporary door-lock password. It shows a random six-digit code, a usable
 * count (1–9) and a usable time (0.5–3), and an optional start moment picked through a date picker
 * followed by a time picker. onDateSet stores year/month/day, and onTimeSet combines them into
 * mCalendar. A null mCalendar means the password starts now. On confirm, getDoorPsw assembles a
 * SmartDoorTempPwd, and requestAddPsw sends it either through the REST client (cloud branch) or
 * through AreaNetClient. On success the dialog is cancelled and AddPswCallBack.onAdded is called.
 */
package com.brirolor.smarthome.page.devicecontrol.doorlock.doorpassword;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.DoorLockPassword;
import com.brirolor.areasdk.sdk.callback.AddDoorLockKeyCallBack;
import com.brirolor.code.http.RestClient;
import com.brirolor.code.utils.TimeUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.resultcallback.ResultDataCallBack;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.SmartDoorTempPwd;
import com.brirolor.smarthome.ui.CommonDialog;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

/**
 * 添加门锁临时密码对话框
 */

public class AddDoorPswDialog extends CommonDialog implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Hosts the date and time picker dialogs that the date row opens.
     */
    private final FragmentManager FRAGMENT_MANAGER;//日期、时间选择器的

    /**
     * Supplies the lock id: sent as the string "opid" over REST, and parsed to an int for
     * AreaNetClient.
     */
    private final ControlDevice DOOR_LOCK;
    private final AddPswCallBack CALLBACK;

    private TextView tv_psw, tv_date;
    private Spinner spinner_usableCount, spinner_usableTime;

    /**
     * Stays null until a time is picked in onTimeSet. getDoorPsw treats null as "effective from
     * now".
     */
    private Calendar mCalendar;

    /**
     * Spinner positions index these arrays directly. getDoorPsw parses the selected count with
     * Integer.parseInt and the selected time with Double.parseDouble.
     */
    private String[] usableCount = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private String[] usableTime = {"0.5", "1", "1.5", "2", "2.5", "3"};

    /**
     * Holds the picked date between onDateSet and onTimeSet. The month comes from a picker seeded
     * with Calendar.MONTH, so it is zero-based as Calendar.set expects.
     */
    private int year, month, day;

    public AddDoorPswDialog(@NonNull Context context, FragmentManager fragmentManager, ControlDevice doorLock, AddPswCallBack callBack) {
        super(context);

        FRAGMENT_MANAGER = fragmentManager;
        CALLBACK = callBack;
        DOOR_LOCK = doorLock;
    }

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_door_psw_add;
    }

    @Override
    protected void initViews(View rootView) {
        tv_psw = (TextView) rootView.findViewById(R.id.tv_psw);
        tv_date = (TextView) rootView.findViewById(R.id.tv_date);

        spinner_usableCount = (Spinner) rootView.findViewById(R.id.spinner_usableCount);
        spinner_usableTime = (Spinner) rootView.findViewById(R.id.spinner_usableTime);

        //初始化数据
        tv_psw.setText(createPsw());
        // Runs after the random password is shown, so the dialog opens fully filled in.
        initSpinner();
    }

    private void initSpinner() {
        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), R.layout.item_spinner_dialog2, R.id.tv_name, usableCount);
        spinner_usableCount.setAdapter(arrayAdapter);
        // Position 2 is "3" in usableCount, and position 5 below is "3" in usableTime, so both
        // default to 3.
        spinner_usableCount.setSelection(2);

        arrayAdapter = new ArrayAdapter(getContext(), R.layout.item_spinner_dialog2, R.id.tv_name, usableTime);
        spinner_usableTime.setAdapter(arrayAdapter);
        spinner_usableTime.setSelection(5);
    }

    @Override
    protected void initListeners(View rootView) {
        rootView.findViewById(R.id.btn_changePsw).setOnClickListener(this);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.vg_usableData).setOnClickListener(this);
    }


    /**
     * 生成六位数密码
     *
     * @return
     */
    private String createPsw() {
        // 100000 plus nextInt(900000) gives 100000 to 999999, which is always six digits with no
        // leading zero. For example, a draw of 23456 yields "123456".
        return String.valueOf(100000 + new SecureRandom().nextInt(900000));
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        TimePickerDialog datePickerDialog2 = TimePickerDialog.newInstance(this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true,
                false);
        datePickerDialog2.setVibrate(true);
        datePickerDialog2.setCloseOnSingleTapMinute(false);
        datePickerDialog2.show(FRAGMENT_MANAGER, "timePickerDialog");
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        mCalendar = Calendar.getInstance();
        // Calendar.set with five fields keeps the current seconds and milliseconds. For example,
        // picking 18:30 at 10:15:42 stores 18:30:42.
        mCalendar.set(year, month, day, hourOfDay, minute);

        tv_date.setText(TimeUtil.dateToyyyy_MM_dd_HH_mm(mCalendar.getTime()));
    }

    /**
     * effectDelay is in seconds from now. A start 90 minutes ahead gives 5400. A start at or
     * before now gives -1. Integer division drops the leftover milliseconds. With no pick,
     * effectTime is the current time and effectDelay stays -1.
     */
    private SmartDoorTempPwd getDoorPsw() {
        String effectTime;//时效起始时间
        long effectDelay = -1;//距离现在的时效起始时间的延迟时间，单位：秒

        if (mCalendar == null) {
            effectTime = TimeUtil.dateToyyyy_MM_dd_HH_mm(new Date());
        } else {
            // Reuses the displayed text, which onTimeSet wrote from mCalendar in the same format.
            effectTime = tv_date.getText().toString();

            long time = (mCalendar.getTimeInMillis() - new Date().getTime()) / 1000;
            effectDelay = time > 0 ? time : -1;
        }

        SmartDoorTempPwd smartDoorTempPwd = new SmartDoorTempPwd();
        smartDoorTempPwd.setTempPWD(tv_psw.getText().toString());
        smartDoorTempPwd.setEffectTime(effectTime);
        smartDoorTempPwd.setEffectDelay(effectDelay);
        smartDoorTempPwd.setEffectiveNum(Integer.parseInt(usableCount[spinner_usableCount.getSelectedItemPosition()]));
        smartDoorTempPwd.setEffectiveTime(Double.parseDouble(usableTime[spinner_usableTime.getSelectedItemPosition()]));

        return smartDoorTempPwd;
    }

    private void requestAddPsw(SmartDoorTempPwd smartDoorTempPwd) {
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // Without a controlling machine the dialog just closes, and no request or callback is
        // made.
        if (equipment == null) {
            cancel();
        } else {
            if (equipment.getDtid() == 3 || SmartHomeAreaUtil.currentNetMode == 0) {//云
                requestAddPswByWan(equipment, smartDoorTempPwd);
            } else {//HDMI及WIFI
                requestAddPswByArea(equipment, smartDoorTempPwd);
            }
        }
    }

    /**
     * Sends the password, delay, usable time and count as request parameters. The builder's
     * loading option shows the progress, so no separate loading dialog is opened here.
     */
    private void requestAddPswByWan(Equipment equipment, SmartDoorTempPwd smartDoorTempPwd) {
        RestClient.builder()
                .loading(getContext(), false)
                .url("/api/app/ctrl/SetTempPassWord")
                .param("account", SessionCache.get().getAccount())
                .param("devId", equipment.getDevice_num())
                .param("opid", DOOR_LOCK.getId())
                .param("actionType", "0")
                .param("tempPWD", smartDoorTempPwd.getTempPWD())
                .param("effectDelay", String.valueOf(smartDoorTempPwd.getEffectDelay()))
                .param("effectiveTime", smartDoorTempPwd.getEffectiveTime())
                .param("effectiveNum", smartDoorTempPwd.getEffectiveNum())
                .param("state", "1")
                .callback(new ResultDataCallBack<String>(String.class) {
                    @Override
                    public void onSuccess(String data) {
                        addPswSuccess();
                    }

                    @Override
                    public void onFail(String errorCode, String msg) {
                        addPswFail(msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * Converts the password to DoorLockPassword, which carries the effectTime string but not
     * effectDelay.
     */
    private void requestAddPswByArea(Equipment equipment, SmartDoorTempPwd smartDoorTempPwd) {
        LoadingUtil.showLoadingDialog(getContext());

        AreaNetClient.addDoorLockPassword(
                equipment.getAreaIP(),
                equipment.getDevice_num(),
                equipment.getDevice_pwd(),
                Integer.parseInt(DOOR_LOCK.getId()),
                smartDoorTempPwdToDoorLockPassword(smartDoorTempPwd),
                new AddDoorLockKeyCallBack() {
                    @Override
                    public void onSuccess() {
                        addPswSuccess();
                    }

                    @Override
                    public void onFail(int errCode, String detail) {
                        addPswFail(SmartHomeAreaUtil.getErrMsg(errCode));
                    }
                });
    }

    /**
     * Keeps the dialog open so the user can retry.
     */
    private void addPswFail(String msg) {
        LoadingUtil.stopLoadingDialog();
        Toast.makeText(CONTEXT, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the dialog before notifying the caller, so onAdded runs only after a successful add.
     */
    private void addPswSuccess() {
        LoadingUtil.stopLoadingDialog();
        cancel();
        CALLBACK.onAdded();
    }

    private DoorLockPassword smartDoorTempPwdToDoorLockPassword(SmartDoorTempPwd smartDoorTempPwd) {
        if (smartDoorTempPwd == null) {
            return null;
        }

        DoorLockPassword doorLockPassword = new DoorLockPassword();
        // effectiveTime is narrowed from double to float, which is exact for the offered halves
        // (0.5 to 3). A null input returns null.
        doorLockPassword.setPswHour((float) smartDoorTempPwd.getEffectiveTime());
        doorLockPassword.setPswData(smartDoorTempPwd.getEffectTime());
        doorLockPassword.setPsw(smartDoorTempPwd.getTempPWD());
        doorLockPassword.setPswNum(smartDoorTempPwd.getEffectiveNum());

        return doorLockPassword;
    }

    /**
     * 监听事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Confirm sends the request, the change button draws a new six-digit code, and the date
        // row starts the date-then-time picking chain.
        if (id == R.id.btn_confirm) {
            SmartDoorTempPwd smartDoorTempPwd = getDoorPsw();
            requestAddPsw(smartDoorTempPwd);
        } else if (id == R.id.btn_changePsw) {
            tv_psw.setText(createPsw());
        } else if (id == R.id.vg_usableData) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            // The picker starts at today. Selectable years are limited to 1985–2028, and a single
            // tap on a day does not close it.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), true);
            datePickerDialog.setVibrate(true);
            datePickerDialog.setYearRange(1985, 2028);
            datePickerDialog.setCloseOnSingleTapDay(false);
            datePickerDialog.show(FRAGMENT_MANAGER, "datePickerDialog");
        }
    }

    @Override
    protected String setTitle() {
        return "添加临时密码";
    }

    /**
     * Callback to the dialog's creator, called only after a successful add and after the dialog
     * has been cancelled.
     */
    public interface AddPswCallBack {
        void onAdded();
    }
}
