/*
 * Base of the learn pages. onBindView reads the Remote from the arguments, wires the toolbar and
 * one listener for every key view, then asks the machine which keys are learned. Key taps are
 * refused until that list arrives. After that they learn a key, add it to mLearnedKeyList and
 * repaint. Clearing or renaming goes through the toolbar. Subclasses supply the layout and keys()
 * and may override onKeyClick and refreshAllKeyStatus.
 */
package com.brirolor.smarthome.page.machinemanage.infraredlearn;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.areasdk.sdk.callback.ClearKeyCallBack;
import com.brirolor.areasdk.sdk.callback.LearnKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SearchLearnedKeyCallBack;
import com.brirolor.code.ui.dialog.TipDialog;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.CheckMachineFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Learning a remote's keys on the machine (LAN), as the custom remote's page does: a tap on a key
 * waits for the real remote's key (LearnInfraredKeyDialog), the learned keys show in the theme
 * colour, the right button clears them all, the title icon renames the remote (event 6). The
 * remote pages differ in their layout and keys.
 */
public abstract class InfraredLearnBaseFragment extends CheckMachineFragment implements View.OnClickListener {

    /**
     * The page's toolbar, bound in onBindView. onClick compares tapped ids with its left and right
     * buttons and title icon.
     */
    protected CustomToolBar toolBal;
    protected Remote mRemote;
    /** Null until the machine has told its learned keys. */
    protected List<Integer> mLearnedKeyList;
    /**
     * Filled once from keys() in onBindView. Taps and repaints both iterate it.
     */
    private int[][] mKeys;
    /**
     * Created on the first learn and reused afterwards. The dialog resets its countdown on every
     * show.
     */
    private LearnInfraredKeyDialog learnInfraredKeyDialog;

    /**
     * Stored under "remote", which is the key onBindView reads back.
     */
    static Bundle args(Remote remote) {
        Bundle args = new Bundle();
        args.putSerializable("remote", remote);
        return args;
    }

    /** The page's keys: {view id, key number}. */
    protected abstract int[][] keys();

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        setSwipeBackEnable(false);
        mRemote = (Remote) getArguments().getSerializable("remote");
        toolBal = findView(R.id.toolBal);
        toolBal.setTitle(mRemote.getName());
        toolBal.getLeftBtn().setOnClickListener(this);
        toolBal.getRightBtn().setOnClickListener(this);
        toolBal.getTitleIcon().setOnClickListener(this);
        // This must run before the listener loop and before searchData, because both
        // refreshAllKeyStatus and onKeyClick read mKeys.
        mKeys = keys();
        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing taps before the list arrives also keeps sendLearnRequest from adding to
                // a null list.
                if (mLearnedKeyList == null) {
                    showShort("请稍后，查询按键中");
                    return;
                }
                onKeyClick(v.getId());
            }
        };
        // One listener serves every key view. The view id it receives is what onKeyClick matches
        // against.
        for (int[] key : mKeys) {
            findView(key[0]).setOnClickListener(keyListener);
        }
        searchData();
    }

    /** A key of the page was tapped: it is learned. */
    protected void onKeyClick(int viewId) {
        // Only the first row with the id counts. A view id with no row does nothing.
        for (int[] key : mKeys) {
            if (key[0] == viewId) {
                sendLearnRequest(key[1]);
                return;
            }
        }
    }

    private void searchData() {
        // If there is no controlling machine, mLearnedKeyList stays null and every key tap shows
        // the waiting message.
        if (!checkControllingMachine()) {
            return;
        }
        LoadingUtil.showLoadingDialog(getContext(), false);
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // The query sends only the machine's address, number and password, with no remote id.
        AreaNetClient.searchLearnedKey(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), new SearchLearnedKeyCallBack() {
            @Override
            public void onSuccess(List<Integer> learnedKeyList) {
                LoadingUtil.stopLoadingDialog();
                // The list is kept and changed later. Learned keys are appended to it, and a clear
                // replaces it with a new query.
                mLearnedKeyList = learnedKeyList;
                refreshAllKeyStatus();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                LoadingUtil.stopLoadingDialog();
                showShort(SmartHomeAreaUtil.getErrMsg(errorCode));
                // Without the learned keys the page can't work, so a failed query closes it.
                pop();
            }
        });
    }

    protected void refreshAllKeyStatus() {
        // Callbacks may arrive after the page is gone, and then nothing is drawn.
        if (!isAlive()) {
            return;
        }
        for (int[] key : mKeys) {
            View view = findView(key[0]);
            // Only TextView keys are coloured. Other views, such as an image button, keep their
            // look.
            if (view instanceof TextView) {
                changeBtnStatus((TextView) view, isLearned(key[1]));
            }
        }
    }

    protected boolean isLearned(int key) {
        // The int is boxed to an Integer, so contains compares by value. It returns false until
        // the list has loaded.
        return mLearnedKeyList != null && mLearnedKeyList.contains(key);
    }

    protected void changeBtnStatus(TextView btn, boolean isLearned) {
        btn.setTextColor(getResources().getColor(isLearned ? R.color.themeColor : R.color.textColor_no_learn));
        btn.setBackgroundResource(isLearned ? R.drawable.shape_corner_rectangle_themecolor_line
                : R.drawable.shape_corner_rectangle_gray_line);
    }

    protected void sendLearnRequest(final int keyID) {
        if (!checkControllingMachine()) {
            return;
        }
        if (learnInfraredKeyDialog == null) {
            learnInfraredKeyDialog = new LearnInfraredKeyDialog(getContext());
        }
        // The dialog is not cancellable and counts down until one of the two callbacks closes it.
        learnInfraredKeyDialog.show();
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        AreaNetClient.learnInfraredKey(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), keyID, new LearnKeyCallBack() {
            @Override
            public void onSuccess() {
                // The dialog is closed even if the page is gone, so it never outlives the page.
                learnInfraredKeyDialog.cancel();
                if (isAlive()) {
                    showShort("学习成功");
                    // The key is added only once, even if the same key is learned twice.
                    if (!mLearnedKeyList.contains(keyID)) {
                        mLearnedKeyList.add(keyID);
                    }
                    refreshAllKeyStatus();
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                learnInfraredKeyDialog.cancel();
                showShort(SmartHomeAreaUtil.getErrMsg(errorCode));
            }
        });
    }

    /**
     * Clears every learned key of this remote on the machine, using the remote's id.
     */
    private void requestClearAllKey() {
        if (!checkControllingMachine()) {
            return;
        }
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        LoadingUtil.showLoadingDialog(getContext(), false);
        AreaNetClient.clearLearnedKeyByRemoteID(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(),
                mRemote.getRemoteID(), new ClearKeyCallBack() {
                    @Override
                    public void onSuccess() {
                        LoadingUtil.stopLoadingDialog();
                        if (isAlive()) {
                            showShort("清除成功");
                            // The machine forgets the remote's keys; they are read again.
                            searchData();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        LoadingUtil.stopLoadingDialog();
                        showShort(SmartHomeAreaUtil.getErrMsg(errorCode));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == toolBal.getLeftBtn().getId()) {
            // The left button closes the page, and the right one asks for confirmation before
            // clearing every learned key.
            pop();
        } else if (id == toolBal.getRightBtn().getId()) {
            showTipDialog("是否确实清除所有已学习按键？", true, "取消", "确定", new TipDialog.TipClickCallBack() {
                @Override
                public void onConfirm() {
                    requestClearAllKey();
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (id == toolBal.getTitleIcon().getId()) {
            // The title icon renames the remote through EditRemoteNameDialog.
            new EditRemoteNameDialog(getContext(), mRemote, new EditRemoteNameDialog.EditRemoteNameCallBack() {
                @Override
                public void onEdited(String newName) {
                    // The Remote from the arguments is changed in place, and the title follows it.
                    // Event 6 is posted with null data after the rename.
                    mRemote.setName(newName);
                    toolBal.setTitle(newName);
                    EventBus.getDefault().post(new EventData<>(6, null));
                }
            }).show();
        }
    }
}
