/*
 * Lists a door lock's temporary passwords and deletes them. Each request goes either through the
 * backend REST endpoints or straight to the machine over the LAN with AreaNetClient, chosen by
 * byWan. The lock comes from the fragment arguments and is read once in onBindView, while the
 * machine is taken from ControllingMachineHolder at each request. Backend rows are converted to
 * DoorLockPassword, so both paths feed the same loaded/loadFailed calls and the same adapter. A
 * successful add or delete triggers a quiet refresh with no loading dialog, guarded by isAlive so
 * a late callback does nothing visible.
 */
package com.brirolor.smarthome.page.devicecontrol.doorlock.doorpassword;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.DoorLockPassword;
import com.brirolor.areasdk.sdk.callback.DeleteDoorLockPasswordCallBack;
import com.brirolor.areasdk.sdk.callback.SearchDoorLockPasswordsCallBack;
import com.brirolor.code.http.RestClient;
import com.brirolor.code.ui.dialog.TipDialog;
import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.resultcallback.ResultDataCallBack;
import com.brirolor.global.resultcallback.ResultListCallBack;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.RefreshListFragment;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.SmartDoorTempPwd;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 临时密码: the temporary passwords of a door lock (password, start, hours, uses, state); the
 * right button adds one (AddDoorPswDialog), a row's delete button removes it. Over the LAN from
 * the machine, or (dtid 3, WAN mode) through the backend, as the door-lock page chooses.
 */
public class DoorLockPswFragment extends RefreshListFragment<DoorLockPassword> {

    /**
     * Set from the arguments in onBindView before the first refresh; its id selects the lock on
     * both paths and is parsed as an int for the LAN calls.
     */
    private ControlDevice mDoorLock;

    /**
     * Stores the lock under "doorLock", the key onBindView reads back, so the lock is kept in the
     * arguments when the fragment is recreated.
     */
    public static DoorLockPswFragment newInstance(ControlDevice doorLock) {
        Bundle args = new Bundle();
        args.putSerializable("doorLock", doorLock);
        DoorLockPswFragment fragment = new DoorLockPswFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_door_psw;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        mDoorLock = (ControlDevice) getArguments().getSerializable("doorLock");
        // Hands the swipe layout and list to the base class; the adapter reads its rows from
        // mList, the list the base class fills.
        bindList(R.id.srl_doorPsw, R.id.rcv_doorPsw, new PswAdapter());
        // Clicks on the toolbar's right button come to this fragment's onClick, which opens the
        // add dialog.
        toolBal.getRightBtn().setOnClickListener(this);
        refresh(true);
    }

    /** dtid 3 or WAN mode: through the backend, as the door-lock page does. */
    private static boolean byWan(Equipment equipment) {
        // Either condition is enough, so a lock of dtid 3 goes through the backend even while the
        // app is in LAN mode.
        return equipment.getDtid() == 3 || SmartHomeAreaUtil.currentNetMode == 0;
    }

    @Override
    protected void refresh(boolean showLoading) {
        // Returns before any request or loading dialog when the base check finds no machine to
        // load from.
        if (!checkMachineToLoad()) {
            return;
        }
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // Reloads after an add or delete pass false, so only the first load in onBindView shows
        // the dialog.
        if (showLoading) {
            LoadingUtil.showLoadingDialog(getContext());
        }
        if (byWan(equipment)) {
            RestClient.builder()
                    .url("/api/app/ctrl/GetTempPassWordList")
                    .exitPageAutoCancel(this)
                    .param("account", SessionCache.get().getAccount())
                    .param("devId", equipment.getDevice_num())
                    .param("opid", mDoorLock.getId())
                    .callback(new ResultListCallBack<SmartDoorTempPwd>(SmartDoorTempPwd.class) {
                        @Override
                        public void onSuccess(List<SmartDoorTempPwd> list) {
                            // Builds LAN-style beans from the backend rows so the adapter only
                            // handles DoorLockPassword; a null list loads as an empty one.
                            List<DoorLockPassword> passwords = new ArrayList<>();
                            if (list != null) {
                                for (SmartDoorTempPwd temp : list) {
                                    DoorLockPassword password = new DoorLockPassword();
                                    // The backend gives the id as a string; a non-numeric id makes
                                    // parseInt throw NumberFormatException.
                                    password.setPswID(Integer.parseInt(temp.getPwdID()));
                                    password.setPsw(temp.getTempPWD());
                                    password.setPswData(temp.getEffectTime());
                                    // the list gives minutes
                                    password.setPswHour((float) (temp.getEffectiveTime() / 60));
                                    password.setPswNum(temp.getEffectiveNum());
                                    password.setPswStatus(temp.getState());
                                    passwords.add(password);
                                }
                            }
                            // Both paths end in loaded or loadFailed, the base class's completion
                            // calls.
                            loaded(passwords);
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            loadFailed(msg);
                        }
                    })
                    .build()
                    .post();
        } else {
            // LAN path: addresses the machine by its area IP, number and password; the lock id
            // must parse as an int.
            AreaNetClient.searchDoorLockPasswords(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(),
                    Integer.parseInt(mDoorLock.getId()), new SearchDoorLockPasswordsCallBack() {
                        @Override
                        public void onSuccess(List<DoorLockPassword> passwords) {
                            loaded(passwords);
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            // The SDK's errMsg is not shown; the text comes from mapping the error
                            // code.
                            loadFailed(SmartHomeAreaUtil.getErrMsg(errCode));
                        }
                    });
        }
    }

    /**
     * Called only after the user confirms in a row's dialog, and uses the same path choice as
     * refresh. Success goes to deleted; on failure the dialog is closed and the error shown, and
     * the list is left as it was.
     */
    private void deletePassword(DoorLockPassword password) {
        if (!checkControllingMachine()) {
            return;
        }
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        LoadingUtil.showLoadingDialog(getContext(), false);
        if (byWan(equipment)) {
            // The backend delete carries the lock, the password's id and its text, with actionType
            // "2".
            RestClient.builder()
                    .url("/api/app/ctrl/SetTempPassWord")
                    .exitPageAutoCancel(this)
                    .param("account", SessionCache.get().getAccount())
                    .param("devId", equipment.getDevice_num())
                    .param("opid", mDoorLock.getId())
                    .param("actionType", "2")
                    .param("pwdId", String.valueOf(password.getPswID()))
                    .param("tempPWD", password.getPsw())
                    .callback(new ResultDataCallBack<String>(String.class) {
                        @Override
                        public void onSuccess(String data) {
                            deleted();
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            LoadingUtil.stopLoadingDialog();
                            showShort(msg);
                        }
                    })
                    .build()
                    .post();
        } else {
            AreaNetClient.deleteDoorLockPassword(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(),
                    Integer.parseInt(mDoorLock.getId()), password.getPswID(), new DeleteDoorLockPasswordCallBack() {
                        @Override
                        public void onSuccess() {
                            deleted();
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            LoadingUtil.stopLoadingDialog();
                            showShort(SmartHomeAreaUtil.getErrMsg(errCode));
                        }
                    });
        }
    }

    /**
     * Shared success step of both delete paths: the loading dialog is closed even if the page is
     * gone, but the toast and reload run only while it is alive.
     */
    private void deleted() {
        LoadingUtil.stopLoadingDialog();
        if (isAlive()) {
            showShort("删除成功");
            refresh(false);
        }
    }

    /**
     * Codes other than 1 to 3 give an empty status label rather than failing.
     */
    private static String stateName(int state) {
        switch (state) {
            case 1:
                return "未生效";
            case 2:
                return "生效中";
            case 3:
                return "已失效";
            default:
                return "";
        }
    }

    @Override
    public void onClick(View v) {
        // Only the right button is handled here; every other click goes to the base class.
        if (v.getId() == toolBal.getRightBtn().getId()) {
            // This page only reacts to onAdded, and reloads quietly only while it is still alive.
            new AddDoorPswDialog(getContext(), getFragmentManager(), mDoorLock, new AddDoorPswDialog.AddPswCallBack() {
                @Override
                public void onAdded() {
                    if (isAlive()) {
                        showShort("添加成功");
                        refresh(false);
                    }
                }
            }).show();
        } else {
            super.onClick(v);
        }
    }

    private class PswAdapter extends LoadMoreRecycleAdapter<PswAdapter.MHolder> {

        PswAdapter() {
            super(mList, false);
        }

        @Override
        public MHolder createMViewHolder(ViewGroup parent, int viewType) {
            return new MHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_door_psw, parent, false));
        }

        @Override
        public void onBindMViewHolder(MHolder holder, int position) {
            // Captured for this bind's delete listener. Each bind sets a new listener, so a
            // recycled row always deletes the password it currently shows.
            final DoorLockPassword password = mList.get(position);
            holder.tv_psw.setText(password.getPsw());
            holder.tv_pswData.setText("生效时间：" + password.getPswData());
            // Backend values arrive in minutes and are divided by 60, so 120 minutes becomes 2.0
            // hours.
            float hours = password.getPswHour();
            // Whole hours drop the decimal (2.0 shows "2"), while other values keep it (1.5 shows
            // "1.5").
            holder.tv_pswUsable.setText("有效时长：" + (hours == (int) hours ? String.valueOf((int) hours) : String.valueOf(hours))
                    + "小时  可用次数：" + password.getPswNum());
            holder.tv_pswStatus.setText(stateName(password.getPswStatus()));
            holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion waits for confirmation; cancelling leaves everything as it was.
                    showTipDialog("确定删除该临时密码？", true, new TipDialog.TipClickCallBack() {
                        @Override
                        public void onConfirm() {
                            deletePassword(password);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
        }

        @Override
        public int getItemType(int position) {
            // Every row uses the one item layout.
            return 0;
        }

        class MHolder extends RecyclerView.ViewHolder {
            TextView tv_psw, tv_pswData, tv_pswUsable, tv_pswStatus, btn_delete;

            MHolder(View itemView) {
                super(itemView);
                tv_psw = (TextView) itemView.findViewById(R.id.tv_psw);
                tv_pswData = (TextView) itemView.findViewById(R.id.tv_pswData);
                tv_pswUsable = (TextView) itemView.findViewById(R.id.tv_pswUsable);
                tv_pswStatus = (TextView) itemView.findViewById(R.id.tv_pswStatus);
                btn_delete = (TextView) itemView.findViewById(R.id.btn_delete);
            }
        }
    }
}
