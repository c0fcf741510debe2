/*
 * Shows the controllable devices of one room in a pull-to-refresh list and sends control commands
 * for them. initBundle fills deviceList from JSON in the launching bundle and also reads the
 * gateway Equipment and the room id and name. initData wraps that same list object in the adapter,
 * so each refresh clears and refills the list in place and then calls notifyDataSetChanged.
 * Tapping a row branches on the device type: some types open a percentage or choice dialog, and
 * infrared types open their own activity. Dialog confirms, choice picks and EventBus events all
 * end in setControlDevice, which posts to the device's control URL and, for every type but 18,
 * reloads the list from the server.
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brirolor.code.http.RestClient;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.resultcallback.ResultDataCallBack;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.ControlDeviceBean;
import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.adapter.SmartDeviceAdapter;
import com.welmelor.app.ui.PopListDialog;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
智能家居-房间设备列表的页面
 */
public class SmartDeviceActivity extends EventBaseActivity {

    /**
     * The refresh spinner started by the pull gesture is stopped in onAfter of the list request,
     * for success and error alike.
     */
    private SwipeRefreshLayout srl;
    private ListView lv;
    /**
     * Compared as a string against each device's room id when refresh results are filtered.
     */
    private String roomId = "";
    private String roomName;
    /**
     * The adapter is built on this exact list object, so after initData it must be mutated in
     * place, never reassigned, or the ListView stops seeing changes.
     */
    private List<ControlDevice> deviceList = new ArrayList<>();//控制设备列表
    private SmartDeviceAdapter adapter;
    /**
     * Its device number is sent as deviceNum or devId in every detail bundle and control request,
     * so it must be non-null before any row is tapped or refreshed.
     */
    private Equipment mEquipment;

    /**
     * Static handle set in initView and cleared in onDestroy; the control dialogs use it as their
     * Context for inflating and building.
     */
    public static SmartDeviceActivity instance;//Activity对象

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_device;
    }

    @Override
    protected void initBundle(Bundle bundle) {
        // The bundle must be non-null here, since every value is read from it without a check.
        mEquipment = (Equipment) bundle.getSerializable("equipment");
        String deviceListJson = bundle.getString("deviceList");//获取房间设备列表的json
        // With empty or missing JSON, the field keeps its initial empty ArrayList, so the adapter
        // always gets a non-null list.
        if (!TextUtils.isEmpty(deviceListJson)) {
            // The anonymous TypeToken subclass captures the generic List<ControlDevice> type,
            // which a plain class literal cannot express.
            deviceList = JsonConvert.fromJson(deviceListJson, new TypeToken<List<ControlDevice>>() {
            }.getType());
        }
        roomId = bundle.getString("roomId");
        roomName = bundle.getString("roomName");
    }

    @Override
    public void initView() {
        // Set before any dialog can open, because the dialog methods inflate and build with this
        // static reference.
        instance = this;
        //标题栏
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(roomName);
        //下拉刷新控件
        srl = (SwipeRefreshLayout) findViewById(R.id.srl_smart_device);
        // A pull-down reloads from the server; local list state is replaced, not merged.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getControlDeviceList();//实时更新各种电器、窗帘的状态
            }
        });
        //listView
        lv = (ListView) findViewById(R.id.lv_smart_device);
        //点击设备进入详情页
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //根据位置，获取数据
                final int type;
                // The row position indexes deviceList directly, which holds because the adapter
                // wraps this same list and no header views are added.
                final ControlDevice device = deviceList.get(position);
                //需要传给详情页的参数
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", device);
                bundle.putString("deviceNum", mEquipment.getDevice_num());
                //进入各个详情页之前做各种判断
                switch (type = device.getType()) {//区分设备类型
                    case 7: //可调控设备---(各个电器控制)
                        // Types 7 and 10 share the same 0–100 percentage dialog.
                        adjust_percentage(device);
                        break;
                    case 8://智能窗帘(布尔量---0,1)---抽象智能窗帘
                        break;
                    case 10://智能窗帘(百分比控制---0,20,40,60,80,100)---抽象智能窗帘
                        adjust_percentage(device);
                        break;
                    case 18:
                        // The four entries map by index to setSmartDoor: 0 unlock, 1 keys, 2
                        // temporary key, 3 unlock records. An empty title leaves the dialog
                        // untitled.
                        showControlDialog(type, device, "", new String[]{getString(R.string.one_key_open), getString(R.string.key),
                                getString(R.string.temp_key), getString(R.string.open_lock_record)});
                        break;
                    case 40: //红外空调
                        // Each infrared screen gets the bundle holding the device and the gateway
                        // number.
                        startActivity(SmartInfraredAirActivity.class, bundle);
                        break;
                    case 41: //红外电视
                        startActivity(SmartInfraredTVActivity.class, bundle);
                        break;
                    case 42: //红外DVD
                        startActivity(SmartInfraredDVDActivity.class, bundle);
                        break;
                    case 43: //红外机顶盒
                        startActivity(SmartInfraredTopBoxActivity.class, bundle);
                        break;
                    case 44: //自定义红外遥控器1
                        // Types 44 and 45 open the same activity, told apart only by this flag.
                        bundle.putBoolean("isCustom1", true);
                        startActivity(SmartInfraredCustomActivity.class, bundle);
                        break;
                    case 45: //自定义红外遥控器2
                        bundle.putBoolean("isCustom1", false);
                        startActivity(SmartInfraredCustomActivity.class, bundle);
                        break;
                    case 25://新风部分
                        // The picked index 0–3 is sent unchanged as the control status.
                        showControlDialog(type, device, "", new String[]{getString(R.string.off), getString(R.string.low_speed), getString(R.string.mid_speed),
                                getString(R.string.high_speed)});
                        break;
                    case 31://新风系统
                        // Ten entries; the picked index 0–9 is sent as the status, so reordering
                        // this array changes which command each entry sends.
                        showControlDialog(type, device, "", new String[]{getString(R.string.off), getString(R.string.on), getString(R.string.low_speed),
                                getString(R.string.mid_speed), getString(R.string.high_speed), getString(R.string.ventilation), getString(R.string.exhaust),
                                getString(R.string.intelligence), getString(R.string.powerful), getString(R.string.power_save)});
                        break;

                }
            }
        });
    }

    /**
     * 新风系统、智能门锁设置弹框
     */
    private void showControlDialog(final int type, final ControlDevice device, String title, String[] items) {
        final PopListDialog dialog = new PopListDialog(this);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);//设置标题
        }
        dialog.setListData(items);
        dialog.setOnItemCallback(new PopListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Every pick dismisses the dialog first, then acts according to the type captured
                // from the row tap.
                dialog.dismiss();
                // For 25 and 31 the list index itself is the status value; for example, picking
                // the third entry of the type-31 list sends status 2.
                switch (type) {
                    case 18: //智能门锁
                        setSmartDoor(device, position);
                        break;
                    case 25: //新风部分
                        if (position == 0) {//OFF
                            setControlDevice(device, position);
                        } else {
                            setControlDevice(device, position);
                        }
                        break;
                    case 31: //新风系统
                        setControlDevice(device, position);
                        break;
                }
            }
        });
        dialog.show();
        dialog.setGravity(this);
    }

    /**
     * 智能门锁弹框点击
     *
     * @param device
     * @param status
     */
    private void setSmartDoor(ControlDevice device, int status) {
        // Handles the index picked from the type-18 dialog: index 0 sends a command, indexes 1–3
        // open screens given the gateway number as devId and the device id as opId, and any other
        // index does nothing.
        Bundle bundle;
        switch (status) {
            case 0: {//一键开锁
                // Sends status 0; setControlDevice skips the list reload on success for type 18.
                setControlDevice(device, 0);
                break;
            }
            case 1: {//密钥管理
                bundle = new Bundle();
                bundle.putString("devId", mEquipment.getDevice_num());
                bundle.putString("opId", device.getId());
                startActivity(SmartDoorKeyActivity.class, bundle);
                break;
            }
            case 2: {//临时密钥
                bundle = new Bundle();
                bundle.putString("devId", mEquipment.getDevice_num());
                bundle.putString("opId", device.getId());
                startActivity(SmartDoorTempKeyActivity.class, bundle);
                break;
            }
            case 3: {//开锁记录
                bundle = new Bundle();
                bundle.putString("devId", mEquipment.getDevice_num());
                bundle.putString("opId", device.getId());
                startActivity(SmartDoorMsgActivity.class, bundle);
                break;
            }
        }
    }

    @Override
    public void initData() {
        // Needs initView to have run first, since lv is assigned there; the adapter shares
        // deviceList rather than holding a copy.
        adapter = new SmartDeviceAdapter(this, deviceList);
        lv.setAdapter(adapter);//适配器
    }

    /**
     * 查询控制设备列表
     */
    private void getControlDeviceList() {
        // Requests every control device of the gateway and keeps only those whose room id matches
        // roomId.
        OkHttpRequest.getControlDeviceList(this, mEquipment.getDevice_num(), new JsonCallback<ResultObj<ControlDeviceBean>>() {

            @Override
            public void onBefore(BaseRequest request) {
                // The progress dialog shown here is hidden in onAfter, together with the refresh
                // spinner.
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<ControlDeviceBean> resultObj, Call call, Response response) {

                // Cleared first, so a failing result code or an empty payload leaves an empty list
                // on screen next to the toast.
                deviceList.clear();
                if (Utils.isState(resultObj.getResultCode())) {
                    ControlDeviceBean bean = resultObj.getData();
                    if (bean != null && Utils.isListNotNull(bean.getDevices())) {
                        for (ControlDevice device : bean.getDevices()) {
                            // Appending "" turns the device's room id into a string for
                            // comparison; a room id of 3 becomes "3" and matches only when roomId
                            // is "3".
                            if (roomId.equals(device.getRoomId() + ""))
                                deviceList.add(device);//只保留当前房间的设备
                        }
                    } else {
                        showToast(R.string.no_equipment);
                    }
                } else {
                    showToast(resultObj.getMsg());
                }

                // Runs on every success branch, so the list view always matches the cleared or
                // refilled list.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // On error the rows are removed instead of leaving the stale previous state
                // visible.
                deviceList.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAfter(ResultObj<ControlDeviceBean> resultObj, Exception e) {
                srl.setRefreshing(false);
                hideProgressDialog();
            }
        });
    }

    /**
     * 控制设备
     *
     * @param device 设备
     * @param status 控制参数
     */
    private void setControlDevice(final ControlDevice device, final int status) {
        // A device without a control URL gets a network-error toast and no request is sent.
        if (TextUtils.isEmpty(device.getControl_url())) {
            showToast(R.string.network_exception);
            return;
        }
        LogUtil.d(TAG, "setControlDevice: 控制参数:" + status + "    url: " + device.getControl_url());

        // Sends account, gateway number, device id, device type and status as string parameters,
        // with public parameters off; loading(this) ties a loading indicator to this activity.
        RestClient.builder()
                .loading(this)
                .url(device.getControl_url())
                .isUsePublicParams(false)
                .param("account", SessionCache.get().getAccount())
                .param("devId", mEquipment.getDevice_num())
                .param("opid", device.getId())
                .param("type", device.getType() + "")
                .param("status", status + "")
                .callback(new ResultDataCallBack<String>(String.class) {
                    @Override
                    public void onSuccess(String data) {
                        // After a successful command, every type but 18 triggers a full reload so
                        // the on-screen states come from the server.
                        if (18 != device.getType()) {
                            getControlDeviceList();
                        }
                    }

                    @Override
                    public void onFail(String code, String msg) {

                        // A failed command only shows the server message; the list is not
                        // reloaded.
                        showToast(msg);
                    }
                })
                .build().post();

    }

    /**
     * 空调的温度调节
     *
     * @param device
     */
    public void adjust_condinationer(final ControlDevice device) {
        // A switch state of -2 means offline; in that case no dialog is built.
        final int switchState = device.getSwitchState();//返回其状态---若为-2表示该设备不在线
        if (switchState == -2) {//如果该设备不在线
            showToast(getString(R.string.gai_she_bei_bu_zai_xian));
            //告知该设备不在线
            return;
        }
        final View view = LayoutInflater.from(instance).inflate(R.layout.control_condinationer_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(instance).create();
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();
        final TextView txtView = (TextView) view.findViewById(R.id.txtView);
        final Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        final Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        final ImageView btn_air_no = (ImageView) view.findViewById(R.id.btn_air_no);
        final ImageView btn_air_off = (ImageView) view.findViewById(R.id.btn_air_off);
        final TextView txtOn = (TextView) view.findViewById(R.id.txton);
        final TextView txtOff = (TextView) view.findViewById(R.id.txtoff);
        final ImageView imgUp = (ImageView) view.findViewById(R.id.img_up);
        final ImageView imgDown = (ImageView) view.findViewById(R.id.img_down);
        final SeekBar seekbar_air = (SeekBar) view.findViewById(R.id.seekbar_air);
        final TextView air_status = (TextView) view.findViewById(R.id.air_status);
        final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rloSwitch);
        final TextView txtZhiLen = (TextView) view.findViewById(R.id.txtZhiLen);
        final TextView txtZhiRe = (TextView) view.findViewById(R.id.txtZhiRe);
        final TextView txtMoShi = (TextView) view.findViewById(R.id.txtMoShi);
        String name = getString(R.string.kong_tiao);

        //空调-制热&制冷-按钮按钮
        txtView.setText(name);
        txtZhiLen.setOnClickListener(new View.OnClickListener() {//制冷按钮的单击事件
            @Override
            public void onClick(View view) {
                //制冷按钮短按效果
                txtMoShi.setText(R.string.zhi_len);
                txtZhiRe.setBackgroundColor(instance.getResources().getColor(R.color.yellow_bg));
                txtZhiLen.setBackgroundColor(instance.getResources().getColor(R.color.myselft_shenfen_rz));
                moshi = 15;
            }
        });
        txtZhiRe.setOnClickListener(new View.OnClickListener() {//制热按钮的单击事件
            @Override
            public void onClick(View view) {
                //制热按钮短按效果
                txtMoShi.setText(R.string.zhi_re);
                txtZhiRe.setBackgroundColor(instance.getResources().getColor(R.color.myselft_shenfen_rz));
                txtZhiLen.setBackgroundColor(instance.getResources().getColor(R.color.yellow_bg));
                moshi = 30;
            }
        });
        //开关背景
        if (switchState > 0) {//根据开关状态显示开/关按钮
            btn_air_no.setVisibility(View.VISIBLE);
            btn_air_off.setVisibility(View.GONE);
        } else {
            btn_air_no.setVisibility(View.GONE);
            btn_air_off.setVisibility(View.VISIBLE);
        }
        //滑动条
        if (switchState > 30) {//空调状态值大于30---制热
            txtMoShi.setText(R.string.zhi_re);
            txtZhiRe.setBackgroundColor(instance.getResources().getColor(R.color.myselft_shenfen_rz));
            txtZhiLen.setBackgroundColor(instance.getResources().getColor(R.color.yellow_bg));
            moshi = 30;
            if (switchState == -2) {
                air_status.setText(R.string.gai_she_bei_bu_zai_xian);//指状态，该设备不在线
            } else {
                air_status.setText((switchState - 15) + "\u00b0C");
            }
        } else {//空调状态值不大于30---制冷
            txtMoShi.setText(R.string.zhi_len);
            txtZhiRe.setBackgroundColor(instance.getResources().getColor(R.color.yellow_bg));
            txtZhiLen.setBackgroundColor(instance.getResources().getColor(R.color.myselft_shenfen_rz));
            moshi = 15;
            if (switchState == -2) {
                air_status.setText("0℃");
            }
            // State 0 shows 16℃ and sets the slider to 0-15, which the SeekBar clamps to 0.
            if (switchState == 0) {
                air_status.setText("16℃");
            } else {
                air_status.setText(switchState + "℃");
            }
        }
        //状态值减去模式修正值
        seekbar_air.setProgress(switchState - moshi);
        if (switchState == -2)
            air_status.setText("0℃");

        //在开关按钮上单击，设置空调温度
        layout.setOnClickListener(new View.OnClickListener() {//开关按钮的单击事件
            @Override
            public void onClick(View view) {
                if (btn_air_no.getVisibility() == View.VISIBLE) {
                    btn_air_no.setVisibility(View.GONE);
                    btn_air_off.setVisibility(View.VISIBLE);
                    air_status.setText("16℃");
                    seekbar_air.setProgress(0);
                } else {
                    btn_air_off.setVisibility(View.GONE);
                    btn_air_no.setVisibility(View.VISIBLE);
                    air_status.setText("26℃");
                    seekbar_air.setProgress(10);
                }
            }
        });
        // The on/off texts only switch the icons; nothing is sent until confirm.
        txtOn.setOnClickListener(new View.OnClickListener() {//打开
            @Override
            public void onClick(View view) {
                btn_air_no.setVisibility(View.VISIBLE);
                btn_air_off.setVisibility(View.GONE);
            }
        });
        txtOff.setOnClickListener(new View.OnClickListener() {//关闭
            @Override
            public void onClick(View view) {
                btn_air_no.setVisibility(View.GONE);
                btn_air_off.setVisibility(View.VISIBLE);
            }
        });
        //滑动条控件
        seekbar_air.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Label = progress + 16, so progress 10 shows 26℃.
                air_status.setText((progress + 16) + "℃");
            }
        });
        imgUp.setOnClickListener(new View.OnClickListener() {//升高温度
            @Override
            public void onClick(View view) {
                // The up button stops once progress reaches 16.
                if (seekbar_air.getProgress() < 16) {
                    int i = seekbar_air.getProgress() + 1;
                    seekbar_air.setProgress(i);
                }
            }
        });
        imgDown.setOnClickListener(new View.OnClickListener() {//降低温度
            @Override
            public void onClick(View view) {
                // The down button only lowers while progress is above 1, so it never takes the
                // slider below 1.
                if (seekbar_air.getProgress() > 1) {
                    int i = seekbar_air.getProgress() - 1;
                    seekbar_air.setProgress(i);
                }
            }
        });
        //取消按钮的单击事件
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // When "on" is shown, the status is progress + 1 + moshi: cooling at progress 10 sends 26,
        // which equals the 26℃ label; heating at progress 10 sends 41. When "off" is shown, 0 is
        // sent.
        btnConfirm.setOnClickListener(new View.OnClickListener() {//控制
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (btn_air_no.getVisibility() == View.VISIBLE)
                    setControlDevice(device, seekbar_air.getProgress() + 1 + moshi);
                else
                    setControlDevice(device, 0);
            }
        });
    }

    /**
     * 窗帘百分比调节
     */
    public void adjust_percentage(final ControlDevice device) {
        // An offline device (-2) only gets a toast, and no dialog is built.
        final int switchState = device.getSwitchState();
        if (switchState == -2) {
            showToast(getString(R.string.gai_she_bei_bu_zai_xian));
            //告知该设备不在线
            return;
        }
        // The device's current value is used as the initial slider position.
        final int coreParamvalue = device.getCoreParamvalue();
        Log.d(TAG, "adjust_percentage: " + coreParamvalue);
        final View view = LayoutInflater.from(instance).inflate(R.layout.control_adjust_percent_dialog, null);
        final android.app.AlertDialog alertDialog = new AlertDialog.Builder(instance).create();
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();
        final TextView txtView = (TextView) view.findViewById(R.id.txtView);
        final Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        final Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        final TextView curtain_status = (TextView) view.findViewById(R.id.curtain_status);
        final SeekBar seekbar_curtain = (SeekBar) view.findViewById(R.id.seekbar_curtain);
        final ImageView imgUp = (ImageView) view.findViewById(R.id.img_up);
        final ImageView imgDown = (ImageView) view.findViewById(R.id.img_down);

        txtView.setText(device.getName());

        seekbar_curtain.setProgress(coreParamvalue);

        if (switchState == -2) {
            curtain_status.setText("OFF");
        } else {
            // A switch state of 0 shows OFF whatever the slider position; otherwise the stored
            // value is shown as a percentage.
            if (switchState == 0) {
                curtain_status.setText("OFF");
            } else {
                curtain_status.setText(coreParamvalue + "%");
            }
        }


        seekbar_curtain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // On release the slider snaps to a 20-step via getPercentStatus; releasing at 47 snaps
            // to 60. The resulting change event then updates the label.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress == 0 || progress == 20 || progress == 40 || progress == 60 || progress == 80 || progress == 100) {
                } else {
                    progress = getPercentStatus(progress);
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The label only follows 0, 20, 40, 60, 80 or 100, so while dragging between steps
                // it keeps the last step passed.
                if (progress == 0 || progress == 20 || progress == 40 || progress == 60 || progress == 80 || progress == 100) {
                    curtain_status.setText(progress + "%");
                }
            }
        });

        // Adds 20 and caps at 100; from 90 it goes to 110, then is held at 100.
        imgUp.setOnClickListener(new View.OnClickListener() {//增加20%
            @Override
            public void onClick(View view) {
                int i = 0;
                i = seekbar_curtain.getProgress() + 20;
                if (i > 100) {
                    i = 100;
                }
                seekbar_curtain.setProgress(i);
            }
        });


        imgDown.setOnClickListener(new View.OnClickListener() {//减少20%
            @Override
            public void onClick(View view) {
                int i = 0;

                i = seekbar_curtain.getProgress() - 20;

                // Subtracts 20 and floors at 0.
                if (i < 0) {
                    i = 0;
                }
                seekbar_curtain.setProgress(i);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {//控制

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // The slider's progress is sent as the status, so 60 is sent as "60".
                setControlDevice(device, seekbar_curtain.getProgress());
            }
        });

    }

    /**
     * 电器控制:1.温度调节;2.窗帘百分比调节;3.电视机
     */
    /**
     * 电视机控制
     */
    public void adjust_tv(final ControlDevice device) {
        // Offline devices (-2) get a toast and no dialog.
        final int switchState = device.getSwitchState();
        if (switchState == -2) {
            showToast(getString(R.string.gai_she_bei_bu_zai_xian));
            //告知该设备不在线
            return;
        }
        View view = LayoutInflater.from(instance).inflate(R.layout.control_tv_dialog, null);
        final android.app.AlertDialog alertDialog = new AlertDialog.Builder(instance).create();
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();
        final TextView txtView = (TextView) view.findViewById(R.id.txtView);
        final Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        final Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rloSwitch);
        final ImageView btn_TV_no = (ImageView) view.findViewById(R.id.btn_TV_no);
        final ImageView btn_TV_off = (ImageView) view.findViewById(R.id.btn_TV_off);
        final TextView txtOn = (TextView) view.findViewById(R.id.txton);
        final TextView txtOff = (TextView) view.findViewById(R.id.txtoff);
        final ImageView imgChannelUp = (ImageView) view.findViewById(R.id.channel_up);
        final ImageView imgChannelDown = (ImageView) view.findViewById(R.id.channel_down);
        final ImageView imgSoundUp = (ImageView) view.findViewById(R.id.sound_up);
        final ImageView imgSoundDown = (ImageView) view.findViewById(R.id.sound_down);
        final ImageView imgSilence = (ImageView) view.findViewById(R.id.imgSilence);

        imgSilence.setBackgroundResource(R.drawable.sound);
        txtView.setText(getString(R.string.dian_shi));

        //频道控制 静音
        imgChannelUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (btn_TV_no.getVisibility() == View.VISIBLE)
                    controlTv(device, 27);
                else
                    showToast(getString(R.string.qing_xian_kai_qi_shi_bei));
            }
        });
        imgChannelDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (btn_TV_no.getVisibility() == View.VISIBLE)
                    controlTv(device, 28);
                else
                    showToast(getString(R.string.qing_xian_kai_qi_shi_bei));
            }
        });
        imgSoundUp.setOnClickListener(new View.OnClickListener() {//点击声音控制
            @Override
            public void onClick(View v) {
                if (btn_TV_no.getVisibility() == View.VISIBLE) {
                    controlTv(device, 29);
                } else {
                    showToast(getString(R.string.qing_xian_kai_qi_shi_bei));
                }
            }
        });
        imgSoundDown.setOnClickListener(new View.OnClickListener() {//点击声音控制
            @Override
            public void onClick(View v) {
                if (btn_TV_no.getVisibility() == View.VISIBLE) {
                    controlTv(device, 30);
                } else {
                    showToast(getString(R.string.qing_xian_kai_qi_shi_bei));
                }
            }
        });
        imgSilence.setOnClickListener(new View.OnClickListener() {//点击静音控制
            @Override
            public void onClick(View v) {
                if (btn_TV_no.getVisibility() == View.VISIBLE) {
                    controlTv(device, 16);
                } else {
                    showToast(getString(R.string.qing_xian_kai_qi_shi_bei));
                }
            }
        });
        //1.根据状态改变 开关背景
        if (switchState > 0) {
            btn_TV_no.setVisibility(View.VISIBLE);
            btn_TV_off.setVisibility(View.GONE);
        } else {
            btn_TV_no.setVisibility(View.GONE);
            btn_TV_off.setVisibility(View.VISIBLE);
        }
        //2.开关的单击事件
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btn_TV_no.getVisibility() == View.VISIBLE) {
                    btn_TV_no.setVisibility(View.GONE);
                    btn_TV_off.setVisibility(View.VISIBLE);
                    alertDialog.dismiss();
                    controlTv(device, 0);
                } else {
                    btn_TV_off.setVisibility(View.GONE);
                    btn_TV_no.setVisibility(View.VISIBLE);
                    alertDialog.dismiss();
                    controlTv(device, 100);
                }
            }
        });
        //3.开/关文字的单击事件
        txtOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_TV_off.setVisibility(View.GONE);
                btn_TV_no.setVisibility(View.VISIBLE);
                alertDialog.dismiss();
                controlTv(device, 100);
            }
        });
        txtOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                btn_TV_no.setVisibility(View.GONE);
                btn_TV_off.setVisibility(View.VISIBLE);
                alertDialog.dismiss();
                controlTv(device, 0);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // Only closes the dialog; the buttons above have already sent their commands.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();//关闭Dialog
            }
        });

    }

    /**
     * Passes the TV status straight to setControlDevice, so the reload-after-success rule applies
     * to TV commands too.
     */
    private void controlTv(ControlDevice device, int position) {
        setControlDevice(device, position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if the static field still points here, so a newer instance that set it is
        // not wiped by an older one's destroy.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 控制
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(SmartEvent event) {
        // Action 204 uses the event's position as an index into the current deviceList and sends
        // its status; the handler runs on the main thread, and the position must still be valid
        // after any refresh.
        switch (event.action) {
            case 204:
                //开关灯光
                setControlDevice(deviceList.get(event.position), event.status);
                break;
        }
    }

    /**
     * 窗帘百分比调节
     *
     * @param value--滑动值
     * @return--滑动条应停靠的位置
     */
    private int getPercentStatus(int value) {
        // Rounds up to the next multiple of 20 within 0–100: 47→60, 20→20, -5→0, 130→100.
        if (value <= 0) {
            return 0;
        } else if (value <= 20) {
            return 20;
        } else if (value <= 40) {
            return 40;
        } else if (value <= 60) {
            return 60;
        } else if (value <= 80) {
            return 80;
        } else {
            return 100;
        }
    }

    /**
     * Mode offset shared by the air-conditioner dialog's listeners: 15 for cooling and 30 for
     * heating. The switch-state branch resets it each time a dialog opens, and the mode buttons
     * change it while the dialog is open.
     */
    private int moshi = 15;//空调的切换模式共15,30
}
