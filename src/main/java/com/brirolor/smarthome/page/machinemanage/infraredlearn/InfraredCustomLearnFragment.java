/*
 * Shows the key pad of one custom infrared remote so the user can teach each key to the
 * controlling equipment, rename the twelve numbered keys, rename the remote and clear every
 * learned key. On bind it reads the Remote from the arguments, finds the views, attaches
 * listeners, then runs two nested queries whose results fill mLearnedKeyList and mAllKeyList
 * together. Those two lists are the shared state. The click and long-click listeners refuse to act
 * while they are still null, and the refresh methods recolour and relabel the buttons from them.
 * Remote ID 5 selects the CUSTOM1 key IDs and any other ID selects the CUSTOM2 IDs, everywhere in
 * the class. Each network call uses the equipment held by ControllingMachineHolder, after
 * checkControllingMachine passes.
 */
package com.brirolor.smarthome.page.machinemanage.infraredlearn;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.InfraredKey;
import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.areasdk.sdk.callback.ClearKeyCallBack;
import com.brirolor.areasdk.sdk.callback.LearnKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SearchInfraredKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SearchLearnedKeyCallBack;
import com.brirolor.code.ui.dialog.TipDialog;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.global.util.Utils;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.CheckMachineFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import static com.brirolor.smarthome.enums.InfraredKey.*;

/**
 * 自定义学习红外
 */
public class InfraredCustomLearnFragment extends CheckMachineFragment implements View.OnClickListener {

    private CustomToolBar toolBal;
    /**
     * IDs of keys already learned on the equipment. It stays null until both queries in searchData
     * succeed, then grows by one ID per successful learn and is emptied by a successful clear.
     */
    private List<Integer> mLearnedKeyList;
    /**
     * Key definitions (ID and name) for this remote. The names are edited in place by
     * requestEditKeyName and read back by refreshAllKeyName.
     */
    private List<InfraredKey> mAllKeyList;
    /**
     * One listener instance serves every key view and tells the keys apart by view ID, so a new
     * key needs a branch there as well as a setOnClickListener call.
     */
    private KeyOnclickListener myOnclickListener = new KeyOnclickListener();
    /**
     * Attached only to the twelve numbered buttons, where a long press opens the rename dialog
     * instead of learning.
     */
    private KeyOnLongClickListener myOnLongClickListener = new KeyOnLongClickListener();
    private TextView btn_1;
    private TextView btn_2;
    private TextView btn_3;
    private TextView btn_4;
    private TextView btn_5;
    private TextView btn_6;
    private TextView btn_7;
    private TextView btn_8;
    private TextView btn_9;
    private TextView btn_10;
    private TextView btn_11;
    private TextView btn_12;
    private TextView btn_back;
    private TextView btn_add;
    private TextView btn_reduce;
    private TextView btn_left;
    private TextView btn_right;
    /**
     * Created on the first learn request and reused for later ones. Each learn callback cancels
     * it.
     */
    private LearnInfraredKeyDialog learnInfraredKeyDialog;
    /**
     * Read from the arguments in onBindView. Its ID picks the CUSTOM1 or CUSTOM2 key set, and its
     * name is the toolbar title, updated when the user renames the remote.
     */
    private Remote mRemote;

    /**
     * The only path shown that fills the "remote" argument. A fragment built without it would get
     * null from getArguments() in onBindView.
     */
    public static InfraredCustomLearnFragment newInstance(Remote remote) {
        Bundle args = new Bundle();
        args.putSerializable("remote",remote);
        InfraredCustomLearnFragment fragment = new InfraredCustomLearnFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_infrared_custom;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rooView) {
        // Swipe-back is turned off for this page, so leaving goes through the toolbar's left
        // button, which calls pop().
        setSwipeBackEnable(false);
        // Must run before initViews, which sets the title from mRemote, and before searchData,
        // which needs the remote ID.
        mRemote=(Remote)getArguments().getSerializable("remote");
        initViews();
        initListeners();
        // The query starts after the listeners are attached. Taps made before it finishes reach
        // listeners that see null lists and only show a waiting message.
        searchData();
    }



    /**
     * 初始化控件
     */
    private void initViews() {
        // The toolbar view is stored so that setToolBar and onClick can reach its left, right and
        // title-icon views.
        toolBal=findView(R.id.toolBal);
        btn_reduce = findView(R.id.btn_reduce);
        btn_add = findView(R.id.btn_add);
        btn_left = findView(R.id.btn_left);
        btn_right = findView(R.id.btn_right);
        btn_1 = findView(R.id.btn_1);
        btn_2 = findView(R.id.btn_2);
        btn_3 = findView(R.id.btn_3);
        btn_4 = findView(R.id.btn_4);
        btn_5 = findView(R.id.btn_5);
        btn_6 = findView(R.id.btn_6);
        btn_7 = findView(R.id.btn_7);
        btn_8 = findView(R.id.btn_8);
        btn_9 = findView(R.id.btn_9);
        btn_10 = findView(R.id.btn_10);
        btn_11 = findView(R.id.btn_11);
        btn_12 = findView(R.id.btn_12);
        btn_back = findView(R.id.btn_backkey);
        // Depends on mRemote already being read in onBindView.
        toolBal.setTitle(mRemote.getName());
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        // The three toolbar views go to this fragment's onClick, while every key view goes to the
        // separate KeyOnclickListener.
        toolBal.getLeftBtn().setOnClickListener(this);
        toolBal.getRightBtn().setOnClickListener(this);
        toolBal.getTitleIcon().setOnClickListener(this);
        // These seven views are looked up by ID and never stored, so refreshAllKeyStatus does not
        // recolour them. A successful learn on one of them changes no button style.
        findView(R.id.imv_off).setOnClickListener(myOnclickListener);
        findView(R.id.imv_mute).setOnClickListener(myOnclickListener);
        findView(R.id.imv_ok).setOnClickListener(myOnclickListener);
        findView(R.id.vg_up).setOnClickListener(myOnclickListener);
        findView(R.id.vg_down).setOnClickListener(myOnclickListener);
        findView(R.id.vg_left).setOnClickListener(myOnclickListener);
        findView(R.id.vg_right).setOnClickListener(myOnclickListener);
        btn_reduce.setOnClickListener(myOnclickListener);
        btn_add.setOnClickListener(myOnclickListener);
        btn_left.setOnClickListener(myOnclickListener);
        btn_right.setOnClickListener(myOnclickListener);
        btn_back.setOnClickListener(myOnclickListener);
        btn_1.setOnClickListener(myOnclickListener);
        btn_2.setOnClickListener(myOnclickListener);
        btn_3.setOnClickListener(myOnclickListener);
        btn_4.setOnClickListener(myOnclickListener);
        btn_5.setOnClickListener(myOnclickListener);
        btn_6.setOnClickListener(myOnclickListener);
        btn_7.setOnClickListener(myOnclickListener);
        btn_8.setOnClickListener(myOnclickListener);
        btn_9.setOnClickListener(myOnclickListener);
        btn_10.setOnClickListener(myOnclickListener);
        btn_11.setOnClickListener(myOnclickListener);
        btn_12.setOnClickListener(myOnclickListener);
        // Only the twelve numbered buttons accept a long press, matching the twelve branches in
        // KeyOnLongClickListener.
        btn_1.setOnLongClickListener(myOnLongClickListener);
        btn_2.setOnLongClickListener(myOnLongClickListener);
        btn_3.setOnLongClickListener(myOnLongClickListener);
        btn_4.setOnLongClickListener(myOnLongClickListener);
        btn_5.setOnLongClickListener(myOnLongClickListener);
        btn_6.setOnLongClickListener(myOnLongClickListener);
        btn_7.setOnLongClickListener(myOnLongClickListener);
        btn_8.setOnLongClickListener(myOnLongClickListener);
        btn_9.setOnLongClickListener(myOnLongClickListener);
        btn_10.setOnLongClickListener(myOnLongClickListener);
        btn_11.setOnLongClickListener(myOnLongClickListener);
        btn_12.setOnLongClickListener(myOnLongClickListener);
    }

    /**
     * 查询已学习按键及该遥控器的按键列表
     */
    private void searchData() {
        // Without a controlling machine nothing is queried and both lists stay null. Every key tap
        // then only shows the waiting toast.
        if (checkControllingMachine()) {
            LoadingUtil.showLoadingDialog(getContext(), false);
            final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            // First query: all learned key IDs on the equipment. The learned list is held final so
            // the inner callback can store it after the second query.
            AreaNetClient.searchLearnedKey(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), new SearchLearnedKeyCallBack() {
                @Override
                public void onSuccess(final List<Integer> learnedKeyList) {
                    // Second query, started only after the first succeeds: the key definitions for
                    // this remote's ID. Both lists are assigned here, so they always become
                    // non-null together.
                    AreaNetClient.searchInfraredKeyByRemoteID(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), mRemote.getRemoteID(), new SearchInfraredKeyCallBack() {
                        @Override
                        public void onSuccess(List<InfraredKey> keyList) {
                            mAllKeyList = keyList;
                            mLearnedKeyList = learnedKeyList;
                            // The status and the names are refreshed before the loading dialog is
                            // stopped, so the user first sees the pad already styled.
                            refreshAllKeyStatus();
                            refreshAllKeyName();
                            LoadingUtil.stopLoadingDialog();
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {
                            // A failure of either query closes the page through searchFail, since
                            // the pad cannot be shown without key data.
                            searchFail(SmartHomeAreaUtil.getErrMsg(errorCode));
                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    searchFail(SmartHomeAreaUtil.getErrMsg(errorCode));
                }
            });
        }

    }

    /**
     * 刷新所有按钮的名字
     */
    private void refreshAllKeyName() {
        // Skips the update when the key list is not loaded or the fragment is no longer alive. The
        // rename callback can call this after the page has gone.
        if (mAllKeyList == null || !isAlive()) return;
        int remoteID = mRemote.getRemoteID();
        // Each key is compared against the twelve numbered IDs of the selected set; keys with any
        // other ID (arrows, mute, on/off and so on) change no text. Example: with remote ID 5, a
        // key whose ID equals CUSTOM1_3.getKey() sets btn_3's text to that key's name and skips
        // the remaining checks.
        for (InfraredKey tempKey : mAllKeyList) {
            if (tempKey.getKeyID() == (remoteID == 5 ? CUSTOM1_1.getKey() : CUSTOM2_1.getKey())) {
                btn_1.setText(tempKey.getKeyName());
                continue;
            }
            if (tempKey.getKeyID() == (remoteID == 5 ? CUSTOM1_2.getKey() : CUSTOM2_2.getKey())) {
                btn_2.setText(tempKey.getKeyName());
                continue;
            }
            if (tempKey.getKeyID() == (remoteID == 5 ? CUSTOM1_3.getKey() : CUSTOM2_3.getKey())) {
                btn_3.setText(tempKey.getKeyName());
                continue;
            }
            if (tempKey.getKeyID() == (remoteID == 5 ? CUSTOM1_4.getKey() : CUSTOM2_4.getKey())) {
                btn_4.setText(tempKey.getKeyName());
                continue;
            }
            if (tempKey.getKeyID() == (remoteID == 5 ? CUSTOM1_5.getKey() : CUSTOM2_5.getKey())) {
                btn_5.setText(tempKey.getKeyName());
                continue;
            }
            if (tempKey.getKeyID() == (remoteID == 5 ? CUSTOM1_6.getKey() : CUSTOM2_6.getKey())) {
                btn_6.setText(tempKey.getKeyName());
                continue;
            }
            if (tempKey.getKeyID() == (remoteID == 5 ? CUSTOM1_7.getKey() : CUSTOM2_7.getKey())) {
                btn_7.setText(tempKey.getKeyName());
                continue;
            }
            if (tempKey.getKeyID() == (remoteID == 5 ? CUSTOM1_8.getKey() : CUSTOM2_8.getKey())) {
                btn_8.setText(tempKey.getKeyName());
                continue;
            }
            if (tempKey.getKeyID() == (remoteID == 5 ? CUSTOM1_9.getKey() : CUSTOM2_9.getKey())) {
                btn_9.setText(tempKey.getKeyName());
                continue;
            }
            if (tempKey.getKeyID() == (remoteID == 5 ? CUSTOM1_10.getKey() : CUSTOM2_10.getKey())) {
                btn_10.setText(tempKey.getKeyName());
                continue;
            }
            if (tempKey.getKeyID() == (remoteID == 5 ? CUSTOM1_11.getKey() : CUSTOM2_11.getKey())) {
                btn_11.setText(tempKey.getKeyName());
                continue;
            }
            // The last check needs no continue, because the loop body ends here.
            if (tempKey.getKeyID() == (remoteID == 5 ? CUSTOM1_12.getKey() : CUSTOM2_12.getKey())) {
                btn_12.setText(tempKey.getKeyName());
            }
        }
    }

    /**
     * 刷新所有按钮的学习状态
     */
    private void refreshAllKeyStatus() {
        // Returns early if the fragment is gone, because the learn and clear callbacks call this
        // after asynchronous work.
        if (!isAlive())
            return;
        // Every button is first reset to the unlearned style, so keys missing from the list after
        // a clear, or on a fresh load, show gray. Only then are the learned ones marked.
        changeBtnStatus(btn_add, false);
        changeBtnStatus(btn_reduce, false);
        changeBtnStatus(btn_left, false);
        changeBtnStatus(btn_right, false);
        changeBtnStatus(btn_1, false);
        changeBtnStatus(btn_2, false);
        changeBtnStatus(btn_3, false);
        changeBtnStatus(btn_4, false);
        changeBtnStatus(btn_5, false);
        changeBtnStatus(btn_6, false);
        changeBtnStatus(btn_7, false);
        changeBtnStatus(btn_8, false);
        changeBtnStatus(btn_9, false);
        changeBtnStatus(btn_10, false);
        changeBtnStatus(btn_11, false);
        changeBtnStatus(btn_12, false);
        changeBtnStatus(btn_back, false);
        // When Utils.isListNotNull rejects the list, all seventeen buttons stay in the gray style.
        if (Utils.isListNotNull(mLearnedKeyList)) {
            int remoteID = mRemote.getRemoteID();
            // Each learned ID is matched against the seventeen tracked IDs of the selected set,
            // and its button gets the learned style. IDs that match nothing, including IDs from
            // other remotes, change no button. A repeated ID just applies the same style again.
            for (Integer keyID : mLearnedKeyList) {
                // As in the name and click mapping, remote ID 5 matches the CUSTOM1 keys and any
                // other ID the CUSTOM2 keys.
                if (remoteID == 5) {
                    if (keyID == CUSTOM1_ADD.getKey()) {
                        changeBtnStatus(btn_add, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_SUBTRACT.getKey()) {
                        changeBtnStatus(btn_reduce, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_LESS_THAN.getKey()) {
                        changeBtnStatus(btn_left, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_MORE_THAN.getKey()) {
                        changeBtnStatus(btn_right, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_BACK.getKey()) {
                        changeBtnStatus(btn_back, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_1.getKey()) {
                        changeBtnStatus(btn_1, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_2.getKey()) {
                        changeBtnStatus(btn_2, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_3.getKey()) {
                        changeBtnStatus(btn_3, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_4.getKey()) {
                        changeBtnStatus(btn_4, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_5.getKey()) {
                        changeBtnStatus(btn_5, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_6.getKey()) {
                        changeBtnStatus(btn_6, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_7.getKey()) {
                        changeBtnStatus(btn_7, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_8.getKey()) {
                        changeBtnStatus(btn_8, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_9.getKey()) {
                        changeBtnStatus(btn_9, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_10.getKey()) {
                        changeBtnStatus(btn_10, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_11.getKey()) {
                        changeBtnStatus(btn_11, true);
                        continue;
                    }
                    if (keyID == CUSTOM1_12.getKey()) {
                        changeBtnStatus(btn_12, true);
                        continue;
                    }
                    // Ends this ID's handling, so an unmatched ID with remote ID 5 never reaches
                    // the CUSTOM2 block below.
                    continue;
                }

                if (remoteID != 5) {
                    if (keyID == CUSTOM2_ADD.getKey()) {
                        changeBtnStatus(btn_add, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_SUBTRACT.getKey()) {
                        changeBtnStatus(btn_reduce, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_LESS_THAN.getKey()) {
                        changeBtnStatus(btn_left, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_MORE_THAN.getKey()) {
                        changeBtnStatus(btn_right, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_BACK.getKey()) {
                        changeBtnStatus(btn_back, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_1.getKey()) {
                        changeBtnStatus(btn_1, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_2.getKey()) {
                        changeBtnStatus(btn_2, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_3.getKey()) {
                        changeBtnStatus(btn_3, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_4.getKey()) {
                        changeBtnStatus(btn_4, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_5.getKey()) {
                        changeBtnStatus(btn_5, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_6.getKey()) {
                        changeBtnStatus(btn_6, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_7.getKey()) {
                        changeBtnStatus(btn_7, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_8.getKey()) {
                        changeBtnStatus(btn_8, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_9.getKey()) {
                        changeBtnStatus(btn_9, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_10.getKey()) {
                        changeBtnStatus(btn_10, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_11.getKey()) {
                        changeBtnStatus(btn_11, true);
                        continue;
                    }
                    if (keyID == CUSTOM2_12.getKey()) {
                        changeBtnStatus(btn_12, true);
                    }
                }
            }
        }
    }

    /**
     * 根据是否学习，改变按钮状态
     */
    private void changeBtnStatus(TextView btn, boolean isLearned) {
        // A learned button gets the theme-coloured text and outline. An unlearned one gets the
        // gray text and outline.
        if (isLearned) {
            btn.setTextColor(getResources().getColor(R.color.themeColor));
            // The four plus, minus, less-than and more-than buttons are round and use the circle
            // shapes. All other buttons use rounded-rectangle shapes. A button is identified by
            // comparing references against the fields.
            if (btn == btn_reduce || btn == btn_add || btn == btn_left || btn == btn_right){
                btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_circle_line_themecolor));
            } else {
                btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_rectangle_themecolor_line));
            }
        } else {
            btn.setTextColor(getResources().getColor(R.color.textColor_no_learn));
            if (btn == btn_reduce || btn == btn_add || btn == btn_left || btn == btn_right){
                btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_circle_line_gray));
            } else {
                btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_rectangle_gray_line));
            }
        }
    }

    /**
     * 查询失败，并结束界面
     */
    private void searchFail(String errMsg) {
        // Stops the loading dialog, shows the mapped error text, then leaves the page.
        LoadingUtil.stopLoadingDialog();
        showShort(errMsg);
        pop();
    }

    /**
     * 发送学习请求
     */
    private void sendLearnRequest(final int keyID) {
        // Returns silently if there is no controlling machine. The helper is the same one used by
        // searchData and requestClearAllKey.
        if (!checkControllingMachine())
            return;
        if (learnInfraredKeyDialog==null)
            learnInfraredKeyDialog=new LearnInfraredKeyDialog(getContext());
        // The dialog stays up for the whole learn exchange. Both the success and the failure
        // callbacks cancel it.
        learnInfraredKeyDialog.show();
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // The keyID is the set-specific ID chosen by KeyOnclickListener. For example, btn_7 on
        // remote ID 5 sends CUSTOM1_7.getKey().
        AreaNetClient.learnInfraredKey(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), keyID, new LearnKeyCallBack() {
            @Override
            public void onSuccess() {
                showShort("学习成功");
                // The new ID is added to the local list rather than re-queried, and
                // refreshAllKeyStatus then restyles from it. Learning the same key again appends a
                // duplicate ID, which gives the same styling.
                mLearnedKeyList.add(keyID);
                learnInfraredKeyDialog.cancel();
                refreshAllKeyStatus();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                showShort(SmartHomeAreaUtil.getErrMsg(errorCode));
                learnInfraredKeyDialog.cancel();
            }
        });
    }

    /**
     * 请求编辑按钮名称
     */
    private void requestEditKeyName(final int keyID) {
        // Returns when the key list has not loaded. The caller checks this too, but this method
        // does not depend on that.
        if (mAllKeyList == null)
            return;
        // Finds the definition with the requested ID. Only the first match opens a dialog, and an
        // ID with no match opens nothing.
        for (final InfraredKey infraredKey : mAllKeyList) {
            if (keyID == infraredKey.getKeyID()) {
                new EditKeyNameDialog(getContext(), infraredKey, new EditKeyNameDialog.EditKeyNameCallBack() {
                    @Override
                    public void onEdited(String editedKeyName) {
                        // The name is written into the shared InfraredKey object held in
                        // mAllKeyList, so the refresh that follows reads it back and sets the
                        // button text.
                        infraredKey.setKeyName(editedKeyName);
                        refreshAllKeyName();
                    }
                }).show();
                break;
            }
        }
    }

    /**
     * 请求清除所有已学习按钮
     */
    private void requestClearAllKey() {
        // Clears by remote ID, so only the learned keys of this remote are removed on the
        // equipment.
        if (!checkControllingMachine())
            return;
        final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        LoadingUtil.showLoadingDialog(getContext(), false);
        AreaNetClient.clearLearnedKeyByRemoteID(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), mRemote.getRemoteID(), new ClearKeyCallBack() {
            @Override
            public void onFail(int errorCode, String msg) {
                LoadingUtil.stopLoadingDialog();
                showShort(SmartHomeAreaUtil.getErrMsg(errorCode));
            }

            @Override
            public void onSuccess() {
                // When the fragment is already gone, the callback returns before any UI work.
                if (!isAlive())
                    return;
                LoadingUtil.stopLoadingDialog();
                showShort("清除成功");
                // Emptying the local list makes the following refresh paint every button gray,
                // without a new query.
                mLearnedKeyList.clear();
                refreshAllKeyStatus();
            }
        });
    }

    /**
     * Handles the three toolbar views only: left leaves the page, right asks to confirm before
     * clearing, and the title icon opens the remote rename dialog.
     */
    @Override
    public void onClick(View v) {
        int vID = v.getId();
        if (vID == toolBal.getLeftBtn().getId()) {
            pop();
        } else if (vID == toolBal.getRightBtn().getId()) {
            // The clear runs only when the user confirms. Cancelling does nothing.
            showTipDialog("是否确实清除所有已学习按键？", true, "取消", "确定", new TipDialog.TipClickCallBack() {
                @Override
                public void onConfirm() {
                    requestClearAllKey();
                }

                @Override
                public void onCancel() {

                }
            });
        }else if (vID==toolBal.getTitleIcon().getId()){
            new EditRemoteNameDialog(getContext(), mRemote, new EditRemoteNameDialog.EditRemoteNameCallBack() {
                @Override
                public void onEdited(String newName) {
                    // The rename updates the shared Remote object and the title at once, then
                    // posts an EventData with code 6 and a null payload on the default EventBus
                    // for its subscribers.
                    mRemote.setName(newName);
                    toolBal.setTitle(newName);
                    EventBus.getDefault().post(new EventData(6, null));
                }
            }).show();
        }
    }

    /**
     * 当前控制设备上下左右ok,静音,开关....等点击监听
     */
    private class KeyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Gates every key on mLearnedKeyList. This list is assigned at the same moment as
            // mAllKeyList, so both are loaded once it is non-null.
            if (mLearnedKeyList == null) {
                showShort("请稍后，查询按键中");
                return;
            }
            int vID = v.getId();
            // Read on each tap. Every branch below uses it to choose between the CUSTOM1 ID
            // (remote ID 5) and the CUSTOM2 ID (any other) for the tapped view. A view ID matching
            // no branch sends nothing.
            int remoteID = mRemote.getRemoteID();
            if (vID == R.id.imv_off) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_ON_OFF.getKey() : CUSTOM2_ON_OFF.getKey());
            } else if (vID == R.id.imv_mute) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_MUTE.getKey() : CUSTOM2_MUTE.getKey());
            } else if (vID == R.id.imv_ok) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_CONFIRM.getKey() : CUSTOM2_CONFIRM.getKey());
            } else if (vID == R.id.vg_up) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_UP.getKey() : CUSTOM2_UP.getKey());
            } else if (vID == R.id.vg_down) {
                // The constant is spelled DOWM in the key enum and is used here as it stands.
                sendLearnRequest(remoteID == 5 ? CUSTOM1_DOWM.getKey() : CUSTOM2_DOWM.getKey());
            } else if (vID == R.id.vg_left) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_LEFT.getKey() : CUSTOM2_LEFT.getKey());
            } else if (vID == R.id.vg_right) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_RIGHT.getKey() : CUSTOM2_RIGHT.getKey());
            } else if (vID == R.id.btn_reduce) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_SUBTRACT.getKey() : CUSTOM2_SUBTRACT.getKey());
            } else if (vID == R.id.btn_add) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_ADD.getKey() : CUSTOM2_ADD.getKey());
            } else if (vID == R.id.btn_left) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_LESS_THAN.getKey() : CUSTOM2_LESS_THAN.getKey());
            } else if (vID == R.id.btn_right) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_MORE_THAN.getKey() : CUSTOM2_MORE_THAN.getKey());
            } else if (vID == R.id.btn_backkey) {
                // The back button's view ID is btn_backkey, unlike its field name btn_back.
                sendLearnRequest(remoteID == 5 ? CUSTOM1_BACK.getKey() : CUSTOM2_BACK.getKey());
            } else if (vID == R.id.btn_1) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_1.getKey() : CUSTOM2_1.getKey());
            } else if (vID == R.id.btn_2) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_2.getKey() : CUSTOM2_2.getKey());
            } else if (vID == R.id.btn_3) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_3.getKey() : CUSTOM2_3.getKey());
            } else if (vID == R.id.btn_4) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_4.getKey() : CUSTOM2_4.getKey());
            } else if (vID == R.id.btn_5) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_5.getKey() : CUSTOM2_5.getKey());
            } else if (vID == R.id.btn_6) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_6.getKey() : CUSTOM2_6.getKey());
            } else if (vID == R.id.btn_7) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_7.getKey() : CUSTOM2_7.getKey());
            } else if (vID == R.id.btn_8) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_8.getKey() : CUSTOM2_8.getKey());
            } else if (vID == R.id.btn_9) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_9.getKey() : CUSTOM2_9.getKey());
            } else if (vID == R.id.btn_10) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_10.getKey() : CUSTOM2_10.getKey());
            } else if (vID == R.id.btn_11) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_11.getKey() : CUSTOM2_11.getKey());
            } else if (vID == R.id.btn_12) {
                sendLearnRequest(remoteID == 5 ? CUSTOM1_12.getKey() : CUSTOM2_12.getKey());
            }
        }
    }

    /**
     * 自定义按键1~12长按监听，用于修改按键名称
     */
    private class KeyOnLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Returns true even while loading, so the long press is consumed either way.
            if (mAllKeyList == null) {
                showShort("请稍后，查询按键中");
                return true;
            }

            int vID = v.getId();
            // As with clicks, remote ID 5 picks the CUSTOM1 numbered IDs and any other ID the
            // CUSTOM2 ones. These are the same IDs refreshAllKeyName matches, so a renamed key's
            // text lands on the button pressed.
            int remoteID = mRemote.getRemoteID();
            if (vID == R.id.btn_1) {
                requestEditKeyName(remoteID == 5 ? CUSTOM1_1.getKey() : CUSTOM2_1.getKey());
            } else if (vID == R.id.btn_2) {
                requestEditKeyName(remoteID == 5 ? CUSTOM1_2.getKey() : CUSTOM2_2.getKey());
            } else if (vID == R.id.btn_3) {
                requestEditKeyName(remoteID == 5 ? CUSTOM1_3.getKey() : CUSTOM2_3.getKey());
            } else if (vID == R.id.btn_4) {
                requestEditKeyName(remoteID == 5 ? CUSTOM1_4.getKey() : CUSTOM2_4.getKey());
            } else if (vID == R.id.btn_5) {
                requestEditKeyName(remoteID == 5 ? CUSTOM1_5.getKey() : CUSTOM2_5.getKey());
            } else if (vID == R.id.btn_6) {
                requestEditKeyName(remoteID == 5 ? CUSTOM1_6.getKey() : CUSTOM2_6.getKey());
            } else if (vID == R.id.btn_7) {
                requestEditKeyName(remoteID == 5 ? CUSTOM1_7.getKey() : CUSTOM2_7.getKey());
            } else if (vID == R.id.btn_8) {
                requestEditKeyName(remoteID == 5 ? CUSTOM1_8.getKey() : CUSTOM2_8.getKey());
            } else if (vID == R.id.btn_9) {
                requestEditKeyName(remoteID == 5 ? CUSTOM1_9.getKey() : CUSTOM2_9.getKey());
            } else if (vID == R.id.btn_10) {
                requestEditKeyName(remoteID == 5 ? CUSTOM1_10.getKey() : CUSTOM2_10.getKey());
            } else if (vID == R.id.btn_11) {
                requestEditKeyName(remoteID == 5 ? CUSTOM1_11.getKey() : CUSTOM2_11.getKey());
            } else if (vID == R.id.btn_12) {
                requestEditKeyName(remoteID == 5 ? CUSTOM1_12.getKey() : CUSTOM2_12.getKey());
            }
            // Returning true consumes the long press, so Android does not also fire the click
            // listener, which would start a learn request.
            return true;
        }
    }

}
