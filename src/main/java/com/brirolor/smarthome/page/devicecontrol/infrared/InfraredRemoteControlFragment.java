/*
 * Base of the infrared remote pages. onBindView reads the device, sets up the toolbar, takes the
 * subclass's key table and puts one shared listener on every key view, then searchData fetches
 * which keys are learned. In LAN mode the list comes from AreaNetClient and onLearnedKeys lets a
 * subclass add to it. Old machines outside LAN mode only get a prompt; otherwise the backend at
 * wanKeysUrl returns every key with a learned flag. Until mLearnedKeyList is set, presses only
 * show a wait message, and a failed load closes the page.
 */
package com.brirolor.smarthome.page.devicecontrol.infrared;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.callback.SearchLearnedKeyCallBack;
import com.brirolor.code.http.RestClient;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.resultcallback.ResultListCallBack;
import com.brirolor.global.util.Utils;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.SmartKey;
import com.brirolor.smarthome.page.devicecontrol.ControlDetailBaseFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.util.MachineUtil;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A remote's keys on the screen, each sending its infrared key: the learned keys are read first
 * (over the LAN, or from the backend at wanKeysUrl) and shown in the theme colour, the others
 * grey and refused. The remote pages (TV, set-top box, background music, custom) differ only in
 * their layout and keys.
 */
public abstract class InfraredRemoteControlFragment extends ControlDetailBaseFragment implements View.OnClickListener {

    /**
     * Found in onBindView; its left button closes the page through onClick.
     */
    protected CustomToolBar toolBal;
    /** {view id, key} of every key on the page. */
    private int[][] mKeys;

    /**
     * Used by the subclasses' newInstance methods so each stores its device under "controlDevice",
     * the key onBindView reads.
     */
    static Bundle args(ControlDevice controlDevice) {
        Bundle args = new Bundle();
        args.putSerializable("controlDevice", controlDevice);
        return args;
    }

    /** The page's keys: {view id, key number}. */
    protected abstract int[][] keys();

    /** The backend's list of this remote's keys and whether each is learned. */
    protected abstract String wanKeysUrl();

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        setSwipeBackEnable(false);
        // Must come before keys(), since a subclass table may depend on controlDevice.
        controlDevice = (ControlDevice) getArguments().getSerializable("controlDevice");
        toolBal = findView(R.id.toolBal);
        toolBal.setTitle(controlDevice.getName());
        // Clearing and renaming belong to the learn page of the same layout.
        toolBal.getRightBtn().setVisibility(View.GONE);
        toolBal.getTitleIcon().setVisibility(View.GONE);
        toolBal.getLeftBtn().setOnClickListener(this);

        // Called once; this one table then drives the listeners, keyOf and the colouring.
        mKeys = keys();
        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Key presses wait for the learned-key list.
                if (mLearnedKeyList == null) {
                    showShort("请稍后，查询按键中");
                    return;
                }
                controlInfrared(keyOf(v.getId()));
            }
        };
        // One listener for all key views; keyOf maps the pressed view back to its key.
        for (int[] key : mKeys) {
            findView(key[0]).setOnClickListener(keyListener);
        }
        searchData();
    }

    /**
     * Linear search of the table. The listener is set only on views taken from it, so presses
     * always find a match and never reach the 0 fallback.
     */
    private int keyOf(int viewId) {
        for (int[] key : mKeys) {
            if (key[0] == viewId) {
                return key[1];
            }
        }
        return 0;
    }

    private void searchData() {
        if (!checkControllingMachine()) {
            return;
        }
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // Mode 1 takes the LAN path, where the machine returns the learned keys as plain key
        // numbers.
        if (SmartHomeAreaUtil.currentNetMode == 1) {
            LoadingUtil.showLoadingDialog(getContext(), false);
            AreaNetClient.searchLearnedKey(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), new SearchLearnedKeyCallBack() {
                @Override
                public void onSuccess(List<Integer> keyList) {
                    LoadingUtil.stopLoadingDialog();
                    // Callbacks may arrive after the page has closed, so the list and views are
                    // only touched while it is alive.
                    if (isAlive()) {
                        mLearnedKeyList = keyList;
                        refreshAllKeyStatus();
                        onLearnedKeys();
                    }
                }

                @Override
                public void onFail(int code, String result) {
                    LoadingUtil.stopLoadingDialog();
                    if (isAlive()) {
                        searchFail(SmartHomeAreaUtil.getErrMsg(code));
                    }
                }
            });
        } else if (MachineUtil.isOldMachine(equipment)) {
            showShort("请连接局域网");
        } else {
            RestClient.builder().exitPageAutoCancel(this)
                    .loading(getContext(), false)
                    .url(wanKeysUrl())
                    .param("account", SessionCache.get().getAccount())
                    .param("devId", equipment.getDevice_num())
                    .param("opid", controlDevice.getId())
                    .param("type", controlDevice.getType())
                    .callback(new ResultListCallBack<SmartKey>(SmartKey.class) {
                        @Override
                        public void onSuccess(List<SmartKey> result) {
                            // Without a usable result the page stays open, and mLearnedKeyList
                            // stays null, so presses remain blocked.
                            if (Utils.isListNotNull(result)) {
                                // Only keys flagged as learned are kept, giving the same list of
                                // key numbers as the LAN path.
                                mLearnedKeyList = new ArrayList<>();
                                for (SmartKey key : result) {
                                    if (key.isLearned()) {
                                        mLearnedKeyList.add(key.getKey());
                                    }
                                }
                                refreshAllKeyStatus();
                            } else {
                                showShort("获取数据失败");
                            }
                        }

                        @Override
                        public void onFail(String code, String result) {
                            searchFail(result);
                        }
                    }).build().post();
        }
    }

    /** After the learned keys came over the LAN. */
    protected void onLearnedKeys() {
    }

    /**
     * Learned keys get the theme colour and outline, others the grey ones; views that are not
     * TextViews keep their layout look.
     */
    private void refreshAllKeyStatus() {
        if (!isAlive()) {
            return;
        }
        for (int[] key : mKeys) {
            View view = findView(key[0]);
            if (view instanceof TextView) {
                boolean learned = mLearnedKeyList != null && mLearnedKeyList.contains(key[1]);
                TextView textView = (TextView) view;
                textView.setTextColor(getResources().getColor(learned ? R.color.themeColor : R.color.textColor_no_learn));
                textView.setBackgroundResource(learned ? R.drawable.shape_corner_rectangle_themecolor_line
                        : R.drawable.shape_corner_rectangle_gray_line);
            }
        }
    }

    /** The page cannot work without the key list. */
    private void searchFail(String result) {
        LoadingUtil.stopLoadingDialog();
        showShort(result);
        pop();
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar's back button is handled here; key views use the listener set in
        // onBindView.
        if (v.getId() == toolBal.getLeftBtn().getId()) {
            pop();
        }
    }
}
