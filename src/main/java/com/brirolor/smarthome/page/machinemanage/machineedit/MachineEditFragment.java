/*
 * A form to add or edit a machine. save() checks the name and then takes one of three paths. dtid
 * 3 saves without a password. A known LAN address checks the password at once. Otherwise the LAN
 * address is looked up first. Only after the check does saveMachine run, which caches the gateway
 * and then updates the backend or the local added-machines list. delete() removes it from the
 * backend or from the list, and both save and delete post event 1.
 */
package com.brirolor.smarthome.page.machinemanage.machineedit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.callback.CheckPasswordCallBack;
import com.brirolor.code.http.RestClient;
import com.brirolor.code.mvp.view.base.SwipeBackBaseFragment;
import com.brirolor.code.ui.dialog.TipDialog;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.global.resultcallback.ResultDataCallBack;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.page.machinemanage.machinelist.MachineListFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.util.MachineCacheUtil;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.LoadingUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Names a machine and gives its password. type 0 adds it (it came from the Wi-Fi link or the LAN
 * search), type 1 edits or removes one of the list. The password is checked on the machine
 * itself (CheckPasswordTask), except for dtid 3 machines, which are reached through the backend
 * only. A machine of the backend's list is changed there; any other is kept in the account's
 * added machines (MachineCacheUtil). Event 1 tells the machine lists to reload.
 */
public class MachineEditFragment extends SwipeBackBaseFragment implements View.OnClickListener {

    /**
     * Chosen by the caller through newInstance. It sets the title, whether delete shows, and where
     * saved() navigates.
     */
    public static final int TYPE_ADD = 0;
    public static final int TYPE_EDIT = 1;

    private CustomToolBar toolBal;
    private EditText edt_machineName;
    private EditText edt_machinePsw;

    private int type;
    /**
     * Read from the arguments. The name, password and LAN address are written into it before it is
     * cached and saved.
     */
    private Equipment mEquipment;

    public static MachineEditFragment newInstance(int type, Equipment equipment) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable("equipment", equipment);
        MachineEditFragment fragment = new MachineEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_machine_edit;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        type = getArguments().getInt("type");
        mEquipment = (Equipment) getArguments().getSerializable("equipment");

        toolBal = findView(R.id.toolBal);
        edt_machineName = findView(R.id.edt_machineName);
        edt_machinePsw = findView(R.id.edt_machinePsw);
        toolBal.setTitle(type == TYPE_ADD ? "添加主机" : "编辑主机");
        ((TextView) findView(R.id.tv_machineNum)).setText(mEquipment.getDevice_num());
        // An existing name is prefilled, with the cursor placed after it.
        if (!TextUtils.isEmpty(mEquipment.getDevice_name())) {
            edt_machineName.setText(mEquipment.getDevice_name());
            edt_machineName.setSelection(mEquipment.getDevice_name().length());
        }
        // Delete appears only when editing.
        findView(R.id.btn_delete).setVisibility(type == TYPE_EDIT ? View.VISIBLE : View.GONE);

        toolBal.getLeftBtn().setOnClickListener(this);
        findView(R.id.btn_save).setOnClickListener(this);
        findView(R.id.btn_delete).setOnClickListener(this);
    }

    private void save() {
        // Both fields are trimmed, so a name of only spaces counts as empty.
        final String name = edt_machineName.getText().toString().trim();
        final String psw = edt_machinePsw.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showShort("请输入主机名称");
            return;
        }
        // dtid 3 skips both the password requirement and the LAN check, and saves at once.
        if (mEquipment.getDtid() == 3) {
            saveMachine(name, psw);
        } else if (TextUtils.isEmpty(psw)) {
            showShort("请输入主机密码");
        } else if (!TextUtils.isEmpty(mEquipment.getAreaIP())) {
            checkPassword(mEquipment.getAreaIP(), name, psw);
        } else {
            // Its LAN address is found first.
            LoadingUtil.showLoadingDialog(getContext(), false);
            // This runs only when the machine has no known LAN address. On success the address
            // found is used for the password check.
            MachineCacheUtil.getAreaGatewayByNum(getContext(), mEquipment.getDevice_num(), false, new MachineCacheUtil.GetAreaMachineCallBack() {
                @Override
                public void onSuccess(Equipment equipment) {
                    LoadingUtil.stopLoadingDialog();
                    // Callbacks arriving after the page closed do nothing.
                    if (isAlive()) {
                        checkPassword(equipment.getAreaIP(), name, psw);
                    }
                }

                @Override
                public void onFail(String err) {
                    LoadingUtil.stopLoadingDialog();
                    if (isAlive()) {
                        showShort("局域网搜索不到该主机，请确认处于同一局域网");
                    }
                }
            });
        }
    }

    /**
     * The machine itself checks the number and password at the given address.
     */
    private void checkPassword(final String ip, final String name, final String psw) {
        LoadingUtil.showLoadingDialog(getContext(), false);
        AreaNetClient.checkPassword(ip, mEquipment.getDevice_num(), psw, new CheckPasswordCallBack() {
            @Override
            public void onSuccess() {
                LoadingUtil.stopLoadingDialog();
                if (isAlive()) {
                    // The address is stored only after a successful check, so the cache below
                    // keeps a working address.
                    mEquipment.setAreaIP(ip);
                    saveMachine(name, psw);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                LoadingUtil.stopLoadingDialog();
                if (isAlive()) {
                    // An error code of -1 is shown as no response from the machine. Any other code
                    // goes through SmartHomeAreaUtil.
                    showShort(errCode == -1 ? "主机无响应，请确认处于同一局域网" : SmartHomeAreaUtil.getErrMsg(errCode));
                }
            }
        });
    }

    private void saveMachine(String name, String psw) {
        mEquipment.setDevice_name(name);
        // An empty password, possible only for dtid 3, leaves the stored password unchanged.
        if (!TextUtils.isEmpty(psw)) {
            mEquipment.setDevice_pwd(psw);
        }
        // The checked password and the address serve the later LAN lookups.
        MachineCacheUtil.cacheGateway(mEquipment);
        // An added machine is never a server machine, because isServerMachine requires TYPE_EDIT.
        // Adding therefore always goes to the local list.
        if (isServerMachine()) {
            RestClient.builder()
                    .loading(getContext(), false)
                    .exitPageAutoCancel(this)
                    .url("/api/app/smarthome/updateHostDevice")
                    .param("account", SessionCache.get().getAccount())
                    .param("id", mEquipment.getId())
                    .param("device_name", name)
                    .param("device_num", mEquipment.getDevice_num())
                    .param("device_pwd", psw)
                    .callback(new ResultDataCallBack<String>(String.class) {
                        @Override
                        public void onSuccess(String data) {
                            saved();
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            showShort(msg);
                        }
                    })
                    .build()
                    .post();
        } else {
            // Machines that are not on the backend are kept only in the account's local list.
            MachineCacheUtil.saveAddedMachine(mEquipment);
            saved();
        }
    }

    /**
     * Shared by both save paths. The toast text and where the page goes depend on type.
     */
    private void saved() {
        showShort(type == TYPE_ADD ? "添加成功" : "保存成功");
        // Event 1 is posted before navigating, so the lists reload with the saved machine.
        EventBus.getDefault().post(new EventData<>(1, null));
        if (type == TYPE_ADD) {
            // Back to the machine list, which shows the new machine; opened only to add one (from
            // the family tab, whose list reloads too), the activity is done.
            if (isMachineListOpen()) {
                start(new MachineListFragment(), SINGLETASK);
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            // After an edit, the page just goes back.
            pop();
        }
    }

    /**
     * A backend machine is deleted there first, and deleted() follows only on success. Any other
     * machine is removed locally at once.
     */
    private void delete() {
        if (isServerMachine()) {
            RestClient.builder()
                    .loading(getContext(), false)
                    .exitPageAutoCancel(this)
                    .url("/api/app/smarthome/delHostDevice")
                    .param("account", SessionCache.get().getAccount())
                    .param("did", mEquipment.getId())
                    .callback(new ResultDataCallBack<String>(String.class) {
                        @Override
                        public void onSuccess(String data) {
                            deleted();
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            showShort(msg);
                        }
                    })
                    .build()
                    .post();
        } else {
            deleted();
        }
    }

    private void deleted() {
        // This removes the entry from the local list by device number, for backend machines too.
        MachineCacheUtil.deleteAddedMachine(mEquipment.getDevice_num());
        showShort("删除成功");
        EventBus.getDefault().post(new EventData<>(1, null));
        pop();
    }

    /**
     * Only the fragments of this page's fragment manager are searched. With no manager, the result
     * is false.
     */
    private boolean isMachineListOpen() {
        if (getFragmentManager() != null) {
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof MachineListFragment) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A machine of the backend's list has its id there. */
    private boolean isServerMachine() {
        // An id on an add does not count.
        return type == TYPE_EDIT && !TextUtils.isEmpty(mEquipment.getId());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == toolBal.getLeftBtn().getId()) {
            pop();
        } else if (id == R.id.btn_save) {
            save();
        } else if (id == R.id.btn_delete) {
            // Deleting needs confirmation, and cancelling does nothing.
            showTipDialog("确定删除该主机？", true, "取消", "删除", new TipDialog.TipClickCallBack() {
                @Override
                public void onConfirm() {
                    delete();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
}
