/*
 * Lists door devices passed in as JSON and lets the user pick, per device, which one-key shortcut
 * action applies: unlock or video. initData parses the "equipment" extra into mDoorList and binds
 * it to OneKeyAdapter. Tapping a row opens a dialog that highlights the current choice, read from
 * SPUtils keys shortcutNum and isShortcutVideo. Choosing an action writes those keys and refreshes
 * the list. The isUnlock flag is read from the intent and only written to the log.
 */
package com.welmelor.app.activity;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.adapter.OneKeyAdapter;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.entity.EquipmentDoor;

import java.util.List;

import timber.log.Timber;

public class AccessDoorActivity extends BaseActivity {

    private ListView mListView;
    private OneKeyAdapter mAdapter;
    private List<EquipmentDoor> mDoorList;
    private String doorStr;
    private boolean isUnlock;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_access_door;
    }

    @Override
    protected void initBundle(Bundle data){
        // Defaults to true when the extra is absent.
        isUnlock = getIntent().getBooleanExtra("isUnlock",true);
        doorStr = getIntent().getStringExtra("equipment");
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.lv_door);
        mListView.setOnItemClickListener(mItemClickListener);
    }

    @Override
    protected void initData() {
        // With no extra nothing is parsed, so mDoorList and mAdapter stay null and no rows exist
        // to tap.
        if (!TextUtils.isEmpty(doorStr)) {
            // The anonymous TypeToken subclass keeps the List<EquipmentDoor> element type that
            // erasure would otherwise lose, so Gson builds EquipmentDoor objects.
            mDoorList = JsonConvert.fromJson(doorStr, new TypeToken<List<EquipmentDoor>>() {}.getType());
            setData(mDoorList);
        }
    }

    @Override
    public void onXmlClick(View v) {
        switch (v.getId()) {
            case R.id.iv_door_cancel:
                finish();
                break;
        }
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Timber.d("onItemClick: "+isUnlock);
            // position indexes mDoorList directly because the same list was handed to the adapter.
            showSelectDialog(mDoorList.get(position));
        }
    };

    private void showSelectDialog(final EquipmentDoor equipmentDoor) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        final Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_equipment_common);
        window.setBackgroundDrawable(new BitmapDrawable());
        TextView tv_dialog_title = (TextView) window.findViewById(R.id.tv_dialog_title);
        RelativeLayout rl_door = (RelativeLayout) window.findViewById(R.id.rl_door);
        RelativeLayout rl_video = (RelativeLayout) window.findViewById(R.id.rl_video);
        ImageView iv_video = (ImageView) window.findViewById(R.id.iv_video);
        ImageView iv_door = (ImageView) window.findViewById(R.id.iv_door);
        dlg.setCancelable(true);

        //获取上一存储的设备和类型
        final String shortcutNum = SPUtils.get().getString("shortcutNum");
        // Together with shortcutNum, this marks which single device and action the shortcut uses.
        final boolean isShortcutVideo = SPUtils.get().getBoolean("isShortcutVideo");
        final String equipmentName = equipmentDoor.getEquipmentName();
        final String equipmentNum = equipmentDoor.getEquipmentNum();

        // Falls back to "门禁" when the device has no name.
        tv_dialog_title.setText(
                TextUtils.isEmpty(equipmentName) ?
                        String.format(getResources().getString(R.string.dialog_door_content), "门禁") :
                        String.format(getResources().getString(R.string.dialog_door_content), equipmentName));

        // For the current shortcut device the saved action is highlighted. For example,
        // shortcutNum "A1", this device "A1", isShortcutVideo true and a type other than 2K3K
        // gives video selected and unlock normal. A 2K3K device cannot use video, so unlock is
        // shown selected.
        if (equipmentNum != null && equipmentNum.equals(shortcutNum)) {

            if("2K3K".equals(equipmentDoor.getEquipmentType())){ //判断是否属于2K3K 类型设备
                iv_video.setImageResource(R.drawable.ic_u9vedio_unclickable);
                iv_video.setClickable(false);
                iv_door.setImageResource(R.drawable.ic_unlock_selected);
            }else{
                iv_door.setImageResource(isShortcutVideo ? R.drawable.ic_unlock_nor : R.drawable.ic_unlock_selected);
                iv_video.setImageResource(isShortcutVideo ? R.drawable.ic_u9vedio_selected : R.drawable.ic_u9vedio_clickable);
            }
        } else {
            // This device is not the shortcut, so neither action is shown as selected.
            iv_door.setImageResource(R.drawable.ic_unlock_nor);
            if ("2K3K".equals(equipmentDoor.getEquipmentType())) {
                iv_video.setImageResource(R.drawable.ic_u9vedio_unclickable);
                iv_video.setClickable(false);
            } else {
                iv_video.setImageResource(R.drawable.ic_u9vedio_clickable);
            }
        }

        rl_door.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking unlock makes this device the shortcut with video off, then redraws the
                // list and closes the dialog.
                SPUtils.get().putBoolean("isShortcutVideo", false);
                SPUtils.get().putString("shortcutNum", equipmentNum);
                mAdapter.notifyDataSetChanged();
                dlg.dismiss();
            }
        });
        rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sits on rl_video, so disabling iv_video alone would not stop the
                // tap; this check keeps 2K3K devices from being set to video.
                if ("2K3K".equals(equipmentDoor.getEquipmentType())) return;
                SPUtils.get().putBoolean("isShortcutVideo", true);
                SPUtils.get().putString("shortcutNum", equipmentNum);
                mAdapter.notifyDataSetChanged();
                dlg.dismiss();
            }
        });
    }

    private void setData(List<EquipmentDoor> data) {
        // Called only from initData after parsing, so mAdapter exists before any dialog click uses
        // it.
        mAdapter = new OneKeyAdapter(this, data, getDialog(),true);
        mListView.setAdapter(mAdapter);
        mListView.setVisibility(View.VISIBLE);
    }

}
