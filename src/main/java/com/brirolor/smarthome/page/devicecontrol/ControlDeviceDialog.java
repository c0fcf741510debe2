/*
 * Dialog that lists the named keys of one device and sends the tapped key. Rows are built from
 * KEY_AND_NAMES in order, so a row position is also that key's index. A tap reads the host from
 * ControllingMachineHolder, then calls the LAN SDK or posts to the device's control URL according
 * to SmartHomeAreaUtil.currentNetMode. Success notifies the caller through ControlDeviceCallBack
 * and closes the dialog; a failure shows a toast and leaves the dialog open for another try.
 */
package com.brirolor.smarthome.page.devicecontrol;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.code.http.RestClient;
import com.brirolor.code.ui.loadmoreview.bean.StringItemBean;
import com.brirolor.code.ui.loadmoreview.ui.CommonAdapter;
import com.brirolor.code.ui.loadmoreview.viewholder.SuperViewHolder;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.resultcallback.ResultDataCallBack;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.enums.keyandname.IKeyAndName;
import com.brirolor.smarthome.ui.CommonDialog;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControlDeviceDialog extends CommonDialog {

    /**
     * 回调
     */
    public interface ControlDeviceCallBack {
        /**
         * Called only after a send succeeds, just before the dialog closes.
         */
        void onControlSuccess();
    }

    private ListView listView;
    private CommonAdapter mAdapter;
    private final ControlDevice CONTROL_DEVICE;
    private final List<IKeyAndName> KEY_AND_NAMES;
    private final ControlDeviceCallBack CALLBACK;

    ControlDeviceDialog(@NonNull Context context, ControlDevice controlDevice,
                        IKeyAndName[] keyAndNames, ControlDeviceCallBack callBack) {
        super(context);
        // A tap outside the dialog dismisses it without sending anything.
        setCanceledOnTouchOutside(true);

        this.CALLBACK = callBack;
        this.CONTROL_DEVICE = controlDevice;
        // Arrays.asList gives a fixed-size list backed by the passed array, which keeps the
        // caller's key order.
        this.KEY_AND_NAMES = Arrays.asList(keyAndNames);
    }

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_control_device;
    }

    @Override
    protected void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.lv);
        initAdapter();
    }

    private void initAdapter() {
        List<StringItemBean> stringItemBeanList = new ArrayList<>();
        // One row per key, in the same order, so adapter position p matches KEY_AND_NAMES.get(p)
        // in the click handler.
        for (IKeyAndName keyAndName : KEY_AND_NAMES) {
            stringItemBeanList.add(new StringItemBean(keyAndName.getName()));
        }
        mAdapter = new CommonAdapter<StringItemBean>(stringItemBeanList, false, R.layout.item_control_device) {
            @Override
            public void showView(SuperViewHolder holder, StringItemBean bean, int position, int viewType) {
                holder.setText(R.id.tv, bean.getString());
            }
        };
        listView.setAdapter(mAdapter);
    }


    @Override
    protected void initListeners(View rootView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Equipment mEquipment = ControllingMachineHolder.getInstance().getEquipment();
                // Without a host there is nothing to address, so the dialog is closed rather than
                // left open.
                if (null == mEquipment) {
                    Toast.makeText(CONTEXT, "主机信息错误，请重试", Toast.LENGTH_SHORT).show();
                    cancel();
                    return;
                }
                if (SmartHomeAreaUtil.currentNetMode == 1){
                    //局域网控制
                    controlByArea(mEquipment, position);
                }else {
                    //广域网控制
                    controlByWan(mEquipment, position);
                }

            }
        });
    }

    /**
     * 局域网控制
     */
    private void controlByArea(Equipment mEquipment, int position){
        LoadingUtil.showLoadingDialog(CONTEXT);
        // The device id is held as a String and parsed here; a non-numeric id makes
        // Integer.parseInt throw NumberFormatException before any send.
        AreaNetClient.controlDevice(mEquipment.getAreaIP(), mEquipment.getDevice_num(),
                mEquipment.getDevice_pwd(), Integer.parseInt(CONTROL_DEVICE.getId()), 0,
                KEY_AND_NAMES.get(position).getKey(), new com.brirolor.areasdk.sdk.callback.ControlDeviceCallBack() {
                    @Override
                    public void onSuccess(int deviceId) {
                        LoadingUtil.stopLoadingDialog();
                        CALLBACK.onControlSuccess();
                        cancel();
                    }

                    @Override
                    public void onFail(int errCode, String message) {
                        // Only the loading dialog is stopped; this dialog stays open so another
                        // key can be chosen.
                        LoadingUtil.stopLoadingDialog();
                        Toast.makeText(CONTEXT, SmartHomeAreaUtil.getErrMsg(errCode), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 广域网控制
     */
    private void controlByWan(Equipment mEquipment, int position){
        // A missing control URL means the request cannot be built, so the user is told to refresh
        // and the dialog closes.
        if (TextUtils.isEmpty(CONTROL_DEVICE.getControl_url())) {
            Toast.makeText(CONTEXT, "控制失败，请刷新重试", Toast.LENGTH_SHORT).show();
            cancel();
            return;
        }

        // Unlike the fragment's WAN send, this request is not tied to a page, so it keeps running
        // after the dialog closes.
        RestClient.builder().loading(getContext())
                .url(CONTROL_DEVICE.getControl_url())
                .isUsePublicParams(false)
                .param("account", SessionCache.get().getAccount())
                .param("devId", mEquipment.getDevice_num())
                .param("opid", CONTROL_DEVICE.getId())
                .param("type", "" + CONTROL_DEVICE.getType())
                .param("status", "" + KEY_AND_NAMES.get(position).getKey())
                .callback(new ResultDataCallBack<String>(String.class) {
                    @Override
                    public void onSuccess(String data) {
                        CALLBACK.onControlSuccess();
                        // Qualified with ControlDeviceDialog.this because the call sits inside the
                        // anonymous callback.
                        ControlDeviceDialog.this.cancel();
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        // The server's message is shown and the dialog stays open for a retry.
                        Toast.makeText(CONTEXT, msg, Toast.LENGTH_SHORT).show();
                    }
                })
                .build()
                .post();
    }

    @Override
    protected String setTitle() {
        // Fixed title passed to CommonDialog for display above the key list.
        return "请选择控制";
    }
}
