/*
 * Shows, adds, edits and deletes linkages on a gateway reached over UDP, where each linkage ties a
 * device state to a scene. initData reads the Infrared gateway from the intent, shows a loading
 * dialog and calls getLinkage. getLinkage asks for devices and scenes only when the shared
 * SmartConfigs caches are empty, then asks for the linkage table. Gateway replies arrive as
 * ReceiveData events on the main thread, and onEventMainThread fills SmartConfigs.mDevInfos,
 * SmartConfigs.scenes and mLinkages from them. Each request is paired with startTimeOutThread, and
 * MyHander messages close the dialog, toast a result, end the pull-to-refresh and redraw the list.
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.smarthome.adapter.LinkageAdapter;
import com.welmelor.app.smarthome.entity.DevInfo;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.entity.Linkage;
import com.welmelor.app.smarthome.entity.Scene;
import com.welmelor.app.smarthome.udp.ReceiveData;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.udp.enums.Elec;
import com.welmelor.app.smarthome.udp.enums.Gateway;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.until.LoadingDialog;
import com.welmelor.app.smarthome.until.RefreshableView;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.smarthome.until.TimeoutThread;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 电器设置 联动
 * */
public class EqLinkageActivity extends EventBaseActivity {

    private ListView listLinkage;
    /**
     * Set in initData from the intent extra; it supplies the gateway IP and ID for every packet
     * sent here, and the gateway name for parsed scenes.
     */
    public static Infrared mInfrared;
    private MyHander mHandler;
    /**
     * MyHander codes: HIDE_PROMPT closes the loading dialog and toasts msg.obj when present;
     * LOAD_DATA redraws the list from mLinkages.
     */
    private static final int HANDLER_MSG_HIDE_PROMPT = 10;
    private static final int HANDLER_MSG_LOAD_DATA = 20;
    private LoadingDialog mLoadingDialog;
    /**
     * Only the latest timeout thread is kept; startTimeOutThread interrupts the previous one
     * before replacing it.
     */
    private TimeoutThread mTimeoutThread;
    /**
     * Built in initData; every outgoing packet in this screen is produced by it.
     */
    public static UDPProtocol udpProtocol;
    /**
     * The same list instance is handed to LinkageAdapter, so edits to it appear after
     * notifyDataSetChanged, and list positions index it directly.
     */
    private List<Linkage> mLinkages;
    /**
     * Remembered by the delete dialog so that a status 4 reply knows which linkage ID to drop from
     * mLinkages.
     */
    private Linkage mLinkage;
    private LinkageAdapter mLinkageAdapter;
    /**
     * One flag per packet of a multi-packet scene list reply, sized from the first packet's total;
     * a packet whose flag is already set is ignored.
     */
    private boolean[] receivePacket;
    /**
     * getLinkage resets this to null before each device list request, so the packet tracking for
     * that reply starts over.
     */
    private boolean[] receiveDevPacket;// 接收设备分包索引
    private String mSceneName;
    private RefreshableView refreshableView;

    //返回页面
    private RelativeLayout left_rl;
    //添加联动按键
    private RelativeLayout right_rl;
    private int operate;
    /**
     * Scene count read from offset 24 of the latest scene reply; it bounds the scene parsing loop.
     */
    private int sceneCnt;
    /**
     * Static handle to the live screen, used as the Context for dialogs, adapters and the intent
     * lookup in initData.
     */
    private static EqLinkageActivity instance = null;

    @Override
    protected int getLayoutId() {
        return R.layout.device_linkage;
    }

    @Override
    public void initView() {
        // Assigned before anything else because initData and every dialog read it.
        instance = this;
        left_rl = findViewById(R.id.left_rl);
        right_rl = findViewById(R.id.right_rl);
        refreshableView = findViewById(R.id.refreshable_view);
        listLinkage = findViewById(R.id.listLinkage);
        setListener();

    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points at this object, so a screen that is being destroyed
        // never wipes the handle of a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Needs the views found in initView, so it runs from there after the lookups.
     */
    public void setListener(){

        left_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        right_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 = 添加
                showLinkageDialog(1, null);
            }
        });


        // Pulling down re-sends all the queries in getLinkage and arms a 5-second timeout whose
        // callback toasts the failure text and ends the refresh.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
                                                 @Override
                                                 public void onRefresh() {
                                                     try {
                                                         getLinkage();
                                                         startTimeOutThread(5000, getString(R.string.get_linkage_fail));
                                                     } catch (Exception e) {
                                                         e.printStackTrace();
                                                     }
                                                 }
                                             }

                , 0);

        // A tap opens the dialog in edit mode; position indexes mLinkages because the adapter
        // shows that same list.
        listLinkage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 2 = 修改
                showLinkageDialog(2, mLinkages.get(position));
            }
        });
        // A long press asks to delete; returning true consumes the press so the tap listener does
        // not also open the edit dialog.
        listLinkage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(mLinkages.get(position));
                return true;
            }
        });

    }

    /**
     * 添加或修改联动弹窗
     */
    private void showLinkageDialog(int type, final Linkage linkage) {
        // type 1 adds a linkage and type 2 edits the given one, which is null when adding. The
        // name, ID and type lists stay index-aligned with the device spinner, and the scene lists
        // with the scene spinner.
        final List<String> mDevName = new ArrayList<>();
        final List<Integer> mDevId = new ArrayList<>();
        final List<Integer> mDevType = new ArrayList<>();
        final List<String> mSceneNames = new ArrayList<>();
        final List<Integer> mSceneIds = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(instance);
        View v = inflater.inflate(R.layout.linkage_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(instance).create();
        dialog.setView(v, 0, 0, 0, 0);
        dialog.show();
        TextView txtMessage = v.findViewById(R.id.txtView);
        Button btnConfirm = v.findViewById(R.id.btnConfirm);
        Button btnCancel = v.findViewById(R.id.btnCancel);
        final Spinner spDevName = v.findViewById(R.id.spDevName);
        final Spinner spDevState = v.findViewById(R.id.spDevState);
        final Spinner spSceneName = v.findViewById(R.id.spSceneName);

        txtMessage.setText(R.string.add_linkage);

        // 查询设备名称
        if (SmartConfigs.mDevInfos.size() > 0) {
            // Filled in cache order, so spinner position i always maps to mDevId, mDevName and
            // mDevType entry i.
            for (DevInfo devInfo : SmartConfigs.mDevInfos) {
                mDevName.add(devInfo.getDevName());
                mDevId.add(devInfo.getDevId());
                mDevType.add(devInfo.getDevCode());
            }
            ArrayAdapter<String> devAdapter = new ArrayAdapter<String>(instance, android.R.layout.simple_spinner_item,
                    mDevName);
            devAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spDevName.setAdapter(devAdapter);
        } else {
            // The placeholder fills the spinner, but mDevId stays empty, which is how Confirm
            // knows there is no device and shows a toast.
            String[] dev = new String[1];
            dev[0] = getString(R.string.zan_wu_she_bei);
            ArrayAdapter<String> devAdapter = new ArrayAdapter<String>(instance, android.R.layout.simple_spinner_item,
                    dev);
            devAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spDevName.setAdapter(devAdapter);
        }


        // 查询情景名称
        if (SmartConfigs.scenes.size() > 0) {
            // Scene IDs are kept as strings in Scene and turned back into Integers here, so they
            // can be compared with the linkage's sceneID.
            for (Scene scene : SmartConfigs.scenes) {
                mSceneNames.add(scene.getSceneName());
                mSceneIds.add(Integer.valueOf(scene.getSceneID()));
            }
            ArrayAdapter<String> sceneAdapter = new ArrayAdapter<String>(instance, android.R.layout.simple_spinner_item,
                    mSceneNames);
            sceneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spSceneName.setAdapter(sceneAdapter);
        } else {
            String[] dev = new String[1];
            dev[0] = getString(R.string.zan_wu_qing_jing);
            ArrayAdapter<String> sceneAdapter = new ArrayAdapter<String>(instance, android.R.layout.simple_spinner_item,
                    dev);
            sceneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spSceneName.setAdapter(sceneAdapter);
        }

        // Each device choice rebuilds the state spinner. Types 11 to 17 get a single trigger
        // entry. Any other type gets close at position 0 and open at position 1; for example, a
        // device with code 5 offers close and open.
        spDevName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An empty mDevId means the placeholder is showing, so the state spinner gets the
                // same placeholder.
                if (mDevId.size() > 0) {
                    List<String> mDeivStatus = new ArrayList<>();
                    // 设备类型 11~17 只有触发状态
                    if (mDevType.get(position) == 11 || mDevType.get(position) == 12
                            || mDevType.get(position) == 13 || mDevType.get(position) == 14
                            || mDevType.get(position) == 15
                            || mDevType.get(position) == 16
                            || mDevType.get(position) == 17) {
                        mDeivStatus.add(getString(R.string.linkage_trigger));
                    } else {
                        mDeivStatus.add(getString(R.string.linkage_close));
                        mDeivStatus.add(getString(R.string.linkage_open));
                    }
                    ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(instance,
                            android.R.layout.simple_spinner_item, mDeivStatus);
                    statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spDevState.setAdapter(statusAdapter);
                    // Only edit mode passes a linkage. Status 0 or 2 selects position 0, and
                    // status 1 selects position 1, which lines up with the close/open order built
                    // above.
                    if (linkage != null) {
                        // 状态: 0 关, 1 开, 2 触发
                        if (linkage.getDevStatus() == 2) {
                            spDevState.setSelection(0);
                        } else if (linkage.getDevStatus() == 0) {
                            spDevState.setSelection(0);
                        } else if (linkage.getDevStatus() == 1) {
                            spDevState.setSelection(1);
                        }

                    }

                } else {
                    String[] dev = new String[1];
                    dev[0] = getString(R.string.zan_wu_she_bei);
                    ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(instance, android.R.layout.simple_spinner_item,
                            dev);
                    statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spDevState.setAdapter(statusAdapter);

                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // In edit mode the device and scene whose IDs match the linkage are preselected; if an ID
        // repeats, the last match wins. Selecting a device fires the listener above, which then
        // sets the state.
        if (type == 2) {
            if (mDevId.size() > 0) {
                for (int i = 0; i < mDevId.size(); i++) {
                    if (linkage.getDevID() == mDevId.get(i)) {
                        spDevName.setSelection(i);
                    }
                }
            }
            if (mSceneIds.size() > 0) {
                for (int i = 0; i < mSceneIds.size(); i++) {
                    if (linkage.getSceneID() == mSceneIds.get(i)) {
                        spSceneName.setSelection(i);
                    }
                }
            }
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ArrayAdapter reports an item's position as its ID, so these values index the
                // parallel lists directly.
                int selectedDevName = (int) spDevName.getSelectedItemId();
                int selectedDevState = (int) spDevState.getSelectedItemId();
                int selectedSceneName = (int) spSceneName.getSelectedItemId();
                if (mDevId.size() > 0) {
                    int addDevID = mDevId.get(selectedDevName);
                    if (mDevType.size() > 0) {
                        int addDevState = 0;
                        // Trigger-only types 11 to 17 always send state 2, whatever the state
                        // spinner shows; other types send 0 for close and 1 for open.
                        if (mDevType.get(selectedDevName) == 11 || mDevType.get(selectedDevName) == 12
                                || mDevType.get(selectedDevName) == 13 || mDevType.get(selectedDevName) == 14
                                || mDevType.get(selectedDevName) == 15
                                || mDevType.get(selectedDevName) == 16
                                || mDevType.get(selectedDevName) == 17) {
                            addDevState = 2;

                        } else {
                            if (selectedDevState == 0) {
                                addDevState = 0;
                            } else if (selectedDevState == 1) {
                                addDevState = 1;
                            }
                        }
                        if (mSceneIds.size() > 0) {
                            int addSceneID = mSceneIds.get(selectedSceneName);
                            // The form closes before sending, and the loading dialog then covers
                            // the wait for the reply or the 2-second timeout.
                            dialog.dismiss();
                            // Operation codes: 0 adds with linkage ID 0, 1 modifies the existing
                            // linkage ID, and 2 deletes. For example, adding device 7 in the open
                            // state to scene 4 sends (password, gateway, 0, 0, 7, 1, 4).
                            if (type == 1) {
                                mLoadingDialog = new LoadingDialog(instance, getString(R.string.adding), false);
                                mLoadingDialog.showDialog();
                                startTimeOutThread(2000, getString(R.string.add_fail));
                                UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port,
                                        udpProtocol.setEquipmentGanged(SmartConfigs.password, mInfrared.getGatewayID(),
                                                0, 0, addDevID, addDevState, addSceneID));
                            } else {
                                mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                                mLoadingDialog.showDialog();
                                startTimeOutThread(2000, getString(R.string.modify_fail));
                                UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port,
                                        udpProtocol.setEquipmentGanged(SmartConfigs.password, mInfrared.getGatewayID(),
                                                1, linkage.getLinkageID(), addDevID, addDevState, addSceneID));
                            }
                        } else {
                            showToast(R.string.qing_jing_bu_neng_wei_kong_);
                        }
                    } else {
                        showToast(R.string.zhuang_tai_bu_neng_wei_kokng);
                    }
                } else {
                    showToast(R.string.she_bei_bu_neng_wei_kong);
                }
            }
        });

    }

    /**
     * Asks for confirmation, then sends operation 2 with the linkage's own ID, device, status and
     * scene under a 5-second timeout. The reply with status 4 removes it locally.
     */
    public void showDeleteDialog(final Linkage linkage) {
        LayoutInflater inflater = LayoutInflater.from(instance);
        View v = inflater.inflate(R.layout.confirm_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(instance).create();
        dialog.setView(v, 0, 0, 0, 0);
        dialog.show();
        TextView txtMessage = v.findViewById(R.id.txtView);
        Button btnConfirm = v.findViewById(R.id.btnConfirm);
        Button btnCancel = v.findViewById(R.id.btnCancel);
        txtMessage.setText(R.string.if_delete_linkage);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Must be set before sending, because the status 4 reply handler matches on this
                // linkage's ID.
                mLinkage = linkage;
                mLoadingDialog = new LoadingDialog(instance, getString(R.string.deleting), false);
                mLoadingDialog.showDialog();
                startTimeOutThread(5000, getString(R.string.delete_linkage_fail));
                UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port,
                        udpProtocol.setEquipmentGanged(SmartConfigs.password, mInfrared.getGatewayID(), 2,
                                linkage.getLinkageID(), linkage.getDevID(), linkage.getDevStatus(), linkage.getSceneID()));

            }
        });

    }


    @Override
    public void initData() {
        // The launching intent must carry extras with a Serializable Infrared under "infrared";
        // getExtras() returns null when there are no extras.
        mInfrared = (Infrared) instance.getIntent().getExtras().getSerializable("infrared");
        // A no-argument Handler binds to the calling thread's looper, so the timeout thread's
        // callbacks are handled on that thread.
        mHandler = new MyHander();
        udpProtocol = new UDPProtocol();
        mLinkages = new ArrayList<>();
        mLinkageAdapter = new LinkageAdapter(instance, mLinkages);
        listLinkage.setAdapter(mLinkageAdapter);

        // Shows the loading dialog, then queries under a 5-second timeout; either the linkage
        // reply or the timeout closes the dialog.
        mLoadingDialog = new LoadingDialog(instance, getString(R.string.jia_zai_zhong), false);
        mLoadingDialog.showDialog();
        getLinkage();
        startTimeOutThread(5000, getString(R.string.get_linkage_fail));
    }

    // 获取联动
    private void getLinkage() {
        // The device list is requested only when the shared cache is empty; otherwise the cached
        // devices fill the dialog spinners.
        if (SmartConfigs.mDevInfos.size() == 0) {
            receiveDevPacket = null;
            UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port,
                    udpProtocol.getDeviceList(SmartConfigs.password, 0, mInfrared.getGatewayID(), 0));
        }

        // Scenes are fetched the same way, only when SmartConfigs.scenes is empty.
        if (SmartConfigs.scenes.size() == 0) {
            UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port,
                    udpProtocol.getSceneList(SmartConfigs.password, 0, 0));
        }

        // Clears the list before asking for linkages so the reply rebuilds it, but the adapter is
        // not told until a LOAD_DATA message arrives.
        mLinkages.clear();
        UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port,
                udpProtocol.getEquipmentGanged(SmartConfigs.password, mInfrared.getGatewayID()));

    }

    /**
     * 处理网关返回数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ReceiveData data) {
        // Every reply carries 4-byte ints in its header: the pack type at offset 8, the operation
        // at 12 and the command at 16.
        byte[] returnData = data.getData();
        int packType = ByteConvert.getInt(returnData, 8);
        int cmdType = ByteConvert.getInt(returnData, 16);
        int operate = ByteConvert.getInt(returnData, 12);
        if (packType == PackType.TP_ELECTRIC.getValue()) {
            if (cmdType == Elec.ELEC_RETROOM.getValue()) {
                // 此处为房间列表返回不处理

            } else if (cmdType == Elec.ELEC_RETDEVICE.getValue()) {// 电器设备列表返回
                dealDevData(returnData, operate);

            } else if (Elec.ElEC_RETSCENCE.getValue() == cmdType) {// 电器情景列表返回
                // A scene reply can span several packets. The total packet count is at bytes 20
                // and 21, the 1-based index of this packet at 22 and 23, and the scene count at
                // 24. A packet is used only if there are scenes and 1 ≤ pkt ≤ dCnt.
                short dCnt = ByteConvert.getShort(returnData[20], returnData[21]);
                short pkt = ByteConvert.getShort(returnData[22], returnData[23]);
                sceneCnt = ByteConvert.getInt(returnData, 24);
                if ((sceneCnt > 0) && (dCnt >= pkt) && (pkt >= 1)) {
                    // The first packet sizes the flags. For example, dCnt 3 and pkt 2 gives three
                    // flags and sets index 1; a later packet is dropped if its index is past the
                    // array or its flag is already set.
                    if (receivePacket == null) {
                        receivePacket = new boolean[dCnt];
                    } else {
                        if (pkt > receivePacket.length || receivePacket[pkt - 1]) {
                            return;
                        }
                    }
                    receivePacket[pkt - 1] = true;
                    // Scene records are 20 bytes from offset 28: the ID as an int, then a 16-byte
                    // GBK name. The loop stops once a record would end past the data; for example,
                    // i = 1 reads the ID at 48 and the name at 52 to 67, and needs at least 68
                    // bytes.
                    for (int i = 0; i < sceneCnt && 48 + i * 20 <= returnData.length; i++) {
                        try {
                            Scene scene = new Scene();
                            scene.setSceneDevID(mInfrared.getGatewayName());
                            scene.setSceneID(String.valueOf(ByteConvert.getInt(returnData, 28 + i * 20)));
                            scene.setSceneName(new String(returnData, 32 + i * 20, 16, "GBK").trim());
                            System.out.println("-----------情景模式---------------" + scene.getSceneName());
                            SmartConfigs.scenes.add(scene);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Signals a redraw; the scene names reach the dialog only when it is next
                    // opened.
                    mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
                }

            }
        } else if (packType == PackType.TP_ZNBOX.getValue()) {
            // For this pack type the command is read at offset 12, not 16.
            int cmd = ByteConvert.getInt(returnData, 12);
            if (cmd == Gateway.CMD_ZNBOX_GET_LINKAGE_REP.getValue()) {
                getLinkageData(returnData);
            }

            if (cmd == Gateway.CMD_ZNBOX_LINKAGE_REP.getValue()) {// 联动操作返回
                // The operation status is at offset 16: -1 wrong password, 0 added, 1 add failed,
                // 2 modified, 3 modify failed, 4 deleted, 5 linkage already exists. The timeout
                // flag is cleared before any case runs.
                int operateStatus = ByteConvert.getInt(returnData, 16);
                mTimeoutThread.setTimeOut(false);
                switch (operateStatus) {
                    case -1:
                        mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.infrared_pwd_wrong)).sendToTarget();
                        break;
                    case 0:
                        mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.add_success)).sendToTarget();
                        // After a successful add or modify, the whole table is fetched again
                        // rather than patched locally.
                        getLinkage();
                        break;
                    case 1:
                        mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.add_fail)).sendToTarget();
                        break;
                    case 2:
                        mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.modify_success)).sendToTarget();
                        getLinkage();
                        break;
                    case 3:
                        mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.modify_fail)).sendToTarget();
                        break;
                    case 4:
                        // A delete is applied locally by matching the remembered mLinkage's ID,
                        // with no refetch.
                        for (int i = 0; i < mLinkages.size(); i++) {
                            if (mLinkage.getLinkageID() == mLinkages.get(i).getLinkageID()) {
                                mLinkages.remove(i);
                            }
                        }
                        mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.delete_success)).sendToTarget();
                        mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
                        break;
                    case 5:
                        mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.linkage_exist)).sendToTarget();
                        break;
                }
            }

        }
    }


    /**
     * Arms a timer that posts HIDE_PROMPT with msg, so the failure toast and dialog close run
     * through MyHander. Any running timer is interrupted first.
     */
    public void startTimeOutThread(int timeOut, final String msg) {
        if (mTimeoutThread != null) {
            mTimeoutThread.interrupt();
        }
        mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {

            @Override
            public void timeOutCall() {
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, msg).sendToTarget();
            }
        }, timeOut, true);
        mTimeoutThread.start();
    }

    /**
     * The linkage count is at offset 16, and -1 leaves the list untouched. Otherwise the list is
     * rebuilt from 16-byte records starting at 20: linkage ID, device ID, status and scene ID. The
     * loop stops when 36 + i*16 exceeds the length; for example, two records need 52 bytes.
     */
    private void getLinkageData(byte[] ReveivesData) {
        synchronized (this) {
            System.out.println("---------------dealLinkageData-onRecord--------------------");
            int linkYape = ByteConvert.getInt(ReveivesData, 16);
            if (linkYape != -1) {

                mLinkages.clear();
                for (int i = 0; i < linkYape && 36 + i * 16 <= ReveivesData.length; ++i) {
                    Linkage linkage = new Linkage();
                    int linkageID = ByteConvert.getInt(ReveivesData, 20 + i * 16);
                    int devID = ByteConvert.getInt(ReveivesData, 24 + i * 16);
                    int devStatus = ByteConvert.getInt(ReveivesData, 28 + i * 16);
                    int sceneID = ByteConvert.getInt(ReveivesData, 32 + i * 16);
                    linkage.setLinkageID(linkageID);
                    linkage.setDevID(devID);
                    linkage.setDevStatus(devStatus);
                    linkage.setSceneID(sceneID);
                    // Duplicates are skipped according to Linkage's equality.
                    if (!mLinkages.contains(linkage))
                        mLinkages.add(linkage);
                }
            }
            // HIDE_PROMPT without an obj closes the dialog without a toast; LOAD_DATA then redraws
            // the rebuilt list.
            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
            mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
        }
    }

    /**
     * Runs on the looper it was created on, which lets background timeout callbacks update dialogs
     * and views.
     */
    class MyHander extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Closes whatever loading dialog is current, toasts any text that came with the
                // message, ends the pull-to-refresh and clears the current timer's timeout flag.
                case HANDLER_MSG_HIDE_PROMPT:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.closeDialog();
                    }
                    if (msg.obj != null) {
                        String str = (String) msg.obj;
                        showToast(str);
                    }
                    refreshableView.finishRefreshing();
                    mTimeoutThread.setTimeOut(false);
                    break;

                // Redraws from mLinkages, which the adapter wraps, and also ends the refresh
                // animation.
                case HANDLER_MSG_LOAD_DATA:
                    mLinkageAdapter.notifyDataSetChanged();
                    refreshableView.finishRefreshing();
                    break;

                default:
                    break;

            }
        }

    }

    /**
     * 处理电器设备信息
     */
    private void dealDevData(byte[] returnData, int operate) {
        // Device replies use the same packet header as scene replies: the total count at 20 and
        // 21, the 1-based index at 22 and 23. A packet is used only if 1 ≤ pkt ≤ dCnt, and
        // repeated or out-of-range indexes return early.
        synchronized (this) {
            short dCnt = ByteConvert.getShort(returnData[20], returnData[21]);
            short pkt = ByteConvert.getShort(returnData[22], returnData[23]);
            if ((dCnt >= pkt) && (pkt >= 1)) {
                if (receiveDevPacket == null) {
                    receiveDevPacket = new boolean[dCnt];
                } else {
                    if (pkt > receiveDevPacket.length || receiveDevPacket[pkt - 1]) {
                        return;
                    }
                }


                // The device count is at offset 24, and -1 means there is nothing to parse.
                int devCount = ByteConvert.getInt(returnData, 24);
                System.out.println("-----devCnt------" + devCount);
                if (devCount != -1) {

                    // Device records are 32 bytes from offset 28: ID, unit and code as ints, a
                    // 16-byte GBK name at 40, the room at 56 and the status at 58 as shorts. The
                    // loop stops when 60 + i*32 exceeds the length, so one device needs 60 bytes.
                    for (int i = 0; i < devCount && 60 + i * 32 <= returnData.length; i++) {
                        try {
                            DevInfo devInfo = new DevInfo();
                            devInfo.setDevId(ByteConvert.getInt(returnData, 28 + i * 32));
                            devInfo.setDevUnit(ByteConvert.getInt(returnData, 32 + i * 32));
                            devInfo.setDevCode(ByteConvert.getInt(returnData, 36 + i * 32));
                            devInfo.setDevName(new String(returnData, 40 + i * 32, 16, "GBK").trim());
                            devInfo.setRoomId(ByteConvert.getShort(returnData[56 + i * 32], returnData[57 + i * 32]));
                            devInfo.setStatus(ByteConvert.getShort(returnData[58 + i * 32], returnData[59 + i * 32]));
                            if (!SmartConfigs.mDevInfos.contains(devInfo)) {
                                // A device is cached only if it is not already present, its code
                                // is not 20 and its name is non-empty after trimming.
                                if (devInfo.getDevCode() != 20 && !devInfo.getDevName().equals("")) {
                                    SmartConfigs.mDevInfos.add(devInfo);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();

                    // The packet is marked as received only after its records are parsed, and only
                    // when the count was not -1.
                    receiveDevPacket[pkt - 1] = true;
                    for (boolean b : receiveDevPacket) {
                        if (!b) {
                            return;
                        }
                    }
                }



            }
        }
    }
}
