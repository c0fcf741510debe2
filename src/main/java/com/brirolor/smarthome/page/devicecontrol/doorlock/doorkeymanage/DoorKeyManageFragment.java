/*
 * Lists a door lock's keys and renames them by one of two routes, chosen by byWan: the backend's
 * REST API or the LAN client talking straight to the machine. refresh checks for a machine under
 * control and fetches the keys by the chosen route. It turns backend rows into the LAN client's
 * DoorLockKey so both routes fill the same mList, and it ends in loaded or loadFailed. Tapping a
 * row opens KeyLabelDialog, whose save writes the label by the same route and, once done, reloads
 * the list if the page is still shown.
 */
package com.brirolor.smarthome.page.devicecontrol.doorlock.doorkeymanage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.DoorLockKey;
import com.brirolor.areasdk.sdk.callback.EditDoorLockKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SearchDoorLockKeysCallBack;
import com.brirolor.code.http.RestClient;
import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.resultcallback.ResultDataCallBack;
import com.brirolor.global.resultcallback.ResultListCallBack;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.RefreshListFragment;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.SmartDoorKey;
import com.brirolor.smarthome.ui.EditNameDialog;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 钥匙管理: the keys (fingerprints, passwords, cards) of a door lock, each with its label, which a
 * tap renames. Over the LAN from the machine, or (dtid 3, WAN mode) through the backend, as the
 * door-lock page chooses.
 */
public class DoorKeyManageFragment extends RefreshListFragment<DoorLockKey> {

    /**
     * The lock from the arguments; its id is sent as text to the backend and parsed as a number
     * for the LAN client.
     */
    private ControlDevice mDoorLock;

    public static DoorKeyManageFragment newInstance(ControlDevice doorLock) {
        Bundle args = new Bundle();
        // ControlDevice is Serializable, so the whole lock travels in the arguments.
        args.putSerializable("doorLock", doorLock);
        DoorKeyManageFragment fragment = new DoorKeyManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_door_key_manage;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        mDoorLock = (ControlDevice) getArguments().getSerializable("doorLock");
        bindList(R.id.srl_doorKey, R.id.rcv_doorKey, new KeyAdapter());
        // The first load shows LoadingUtil's dialog; later pulls call refresh(false).
        refresh(true);
    }

    /** dtid 3 or WAN mode: through the backend, as the door-lock page does. */
    private static boolean byWan(Equipment equipment) {
        // Either condition sends the request to the backend: a dtid 3 machine does so even in LAN
        // mode, and in WAN mode (currentNetMode 0) every machine does.
        return equipment.getDtid() == 3 || SmartHomeAreaUtil.currentNetMode == 0;
    }

    @Override
    protected void refresh(boolean showLoading) {
        // Returns before the loading dialog opens, so no dialog is left for loaded or loadFailed
        // to close.
        if (!checkMachineToLoad()) {
            return;
        }
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        if (showLoading) {
            // Both routes end in loaded or loadFailed, whatever the answer, so the dialog opened
            // here is closed on either route.
            LoadingUtil.showLoadingDialog(getContext());
        }
        if (byWan(equipment)) {
            RestClient.builder()
                    .url("/api/app/ctrl/GetSmartLockList")
                    .exitPageAutoCancel(this)
                    .param("account", SessionCache.get().getAccount())
                    .param("devId", equipment.getDevice_num())
                    .param("opid", mDoorLock.getId())
                    .callback(new ResultListCallBack<SmartDoorKey>(SmartDoorKey.class) {
                        @Override
                        public void onSuccess(List<SmartDoorKey> keys) {
                            // Backend rows carry text; each becomes a DoorLockKey so that both
                            // routes fill the same list. A null list becomes empty, which shows
                            // the empty text.
                            List<DoorLockKey> list = new ArrayList<>();
                            if (keys != null) {
                                for (SmartDoorKey key : keys) {
                                    DoorLockKey doorLockKey = new DoorLockKey();
                                    // pwdId and keyType must be decimal text, because
                                    // Integer.parseInt throws on anything else.
                                    doorLockKey.setKeyID(Integer.parseInt(key.getPwdId()));
                                    doorLockKey.setKeyType(Integer.parseInt(key.getKeyType()));
                                    doorLockKey.setKeyLable(key.getLabel());
                                    list.add(doorLockKey);
                                }
                            }
                            loaded(list);
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            loadFailed(msg);
                        }
                    })
                    .build()
                    .post();
        } else {
            // The LAN route addresses the machine by IP, number and password, and the lock by its
            // id as a number.
            AreaNetClient.searchDoorLockKeys(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(),
                    Integer.parseInt(mDoorLock.getId()), new SearchDoorLockKeysCallBack() {
                        @Override
                        public void onSuccess(List<DoorLockKey> keys) {
                            loaded(keys);
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            // The message shown is looked up from the error code by
                            // SmartHomeAreaUtil.
                            loadFailed(SmartHomeAreaUtil.getErrMsg(errCode));
                        }
                    });
        }
    }

    /**
     * Maps the key type to its label: 1 fingerprint, 2 password, 3 card; any other value, say 4,
     * gets the generic label for a key.
     */
    private static String keyTypeName(int keyType) {
        switch (keyType) {
            case 1:
                return "指纹";
            case 2:
                return "密码";
            case 3:
                return "门卡";
            default:
                return "钥匙";
        }
    }

    private class KeyAdapter extends LoadMoreRecycleAdapter<KeyAdapter.MHolder> {

        KeyAdapter() {
            // Reads the page's mList, which showList replaces before it notifies the adapter.
            super(mList, false);
        }

        @Override
        public MHolder createMViewHolder(ViewGroup parent, int viewType) {
            return new MHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_door_key, parent, false));
        }

        @Override
        public void onBindMViewHolder(MHolder holder, int position) {
            // Final so that the click listener holds this row's key; the listener is set again on
            // each bind, so a reused holder opens the key it now shows.
            final DoorLockKey key = mList.get(position);
            holder.tv_keyType.setText(keyTypeName(key.getKeyType()));
            holder.tv_keyLabel.setText(key.getKeyLable());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The machine is checked before the dialog opens, because save needs it.
                    if (checkControllingMachine()) {
                        new KeyLabelDialog(getContext(), key).show();
                    }
                }
            });
        }

        @Override
        public int getItemType(int position) {
            return 0;
        }

        class MHolder extends RecyclerView.ViewHolder {
            TextView tv_keyType, tv_keyLabel;

            MHolder(View itemView) {
                super(itemView);
                tv_keyType = (TextView) itemView.findViewById(R.id.tv_keyType);
                tv_keyLabel = (TextView) itemView.findViewById(R.id.tv_keyLabel);
            }
        }
    }

    /** Gives a key a new label (1-16 characters). */
    private class KeyLabelDialog extends EditNameDialog {

        /**
         * The key being renamed; its id and type go with the new label.
         */
        private final DoorLockKey KEY;

        KeyLabelDialog(@NonNull Context context, DoorLockKey key) {
            // Opens with the current label and caps input at 16 characters.
            super(context, "修改钥匙名称", key.getKeyLable(), "请输入1-16位的名称", 16);
            KEY = key;
        }

        @Override
        protected void save(String label) {
            // Stops without sending when checkControllingEquipment says no.
            if (!checkControllingEquipment()) {
                return;
            }
            Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            LoadingUtil.showLoadingDialog(CONTEXT, false);
            // Uses the same route test as refresh, so the label is written where the list was
            // read.
            if (byWan(equipment)) {
                // The backend needs the key's id and type as text, besides the lock and the label.
                RestClient.builder()
                        .url("/api/app/ctrl/SetSmartLock")
                        .param("account", SessionCache.get().getAccount())
                        .param("devId", equipment.getDevice_num())
                        .param("opid", mDoorLock.getId())
                        .param("actionType", "1")
                        .param("pwdId", String.valueOf(KEY.getKeyID()))
                        .param("keyType", String.valueOf(KEY.getKeyType()))
                        .param("label", label)
                        .callback(new ResultDataCallBack<String>(String.class) {
                            @Override
                            public void onSuccess(String data) {
                                done();
                            }

                            @Override
                            public void onFail(String code, String msg) {
                                // The backend route hands saveFailed its message; the LAN route
                                // below hands it the error code.
                                saveFailed(msg);
                            }
                        })
                        .build()
                        .post();
            } else {
                // The LAN route sends only the lock, the key id and the label, not the key type.
                AreaNetClient.editDoorLockKey(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(),
                        Integer.parseInt(mDoorLock.getId()), KEY.getKeyID(), label, new EditDoorLockKeyCallBack() {
                            @Override
                            public void onSuccess() {
                                done();
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                saveFailed(errCode);
                            }
                        });
            }
        }

        /**
         * saved runs first, whatever became of the page; the toast and a quiet reload follow only
         * while the page is alive, since the answer can come after the page has closed.
         */
        private void done() {
            saved();
            if (DoorKeyManageFragment.this.isAlive()) {
                showShort("修改成功");
                // refresh(false) reloads without a dialog, so the new label shows in the list.
                refresh(false);
            }
        }
    }
}
