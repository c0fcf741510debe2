/*
 * Copies a file chosen in the system chooser into the cache file firmware.bin and keeps it in
 * mFirmware. The update button checks the controlled machine and asks for confirmation. It then
 * passes the file and the machine's LAN IP to AreaNetClient.updateMachine, whose callbacks drive
 * the progress bar and percentage text. isUpdating is the state shared by the start, the callbacks
 * and onDestroyView, which stops a running update when the view goes.
 */
package com.brirolor.smarthome.page.machinemanage.machineversion;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.callback.UpdateVersionCallBack;
import com.brirolor.code.ui.dialog.TipDialog;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.CheckMachineFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.util.ControllingMachineHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 主机升级: a firmware file picked on the phone is sent to the machine under control over the
 * LAN (MachineUpdateTask), with its progress.
 */
public class MachineVersionFragment extends CheckMachineFragment implements View.OnClickListener {

    /**
     * Request code that links the chooser's answer in onActivityResult back to selectFile.
     */
    private static final int REQUEST_FIRMWARE = 1;

    private CustomToolBar toolBal;
    private TextView tv_fileName, tv_progress, btn_update, btn_selectFile;
    private ProgressBar pb_update;

    /**
     * The cached copy to send. It is null until a copy succeeds and again after a failed one, and
     * while null, update() asks for a file instead.
     */
    private File mFirmware;
    /**
     * Set by setUpdating: true from the start until onSuccess or onFail runs while the page is
     * alive.
     */
    private boolean isUpdating;

    @Override
    protected Object setLayout() {
        return R.layout.fragment_machine_version;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        toolBal = findView(R.id.toolBal);
        tv_fileName = findView(R.id.tv_fileName);
        tv_progress = findView(R.id.tv_progress);
        btn_update = findView(R.id.btn_update);
        btn_selectFile = findView(R.id.btn_selectFile);
        pb_update = findView(R.id.pb_update);

        // The name and number of the controlled machine are filled in only when the holder has
        // one.
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        if (equipment != null) {
            ((TextView) findView(R.id.tv_machineName)).setText(equipment.getDevice_name());
            ((TextView) findView(R.id.tv_machineNum)).setText(equipment.getDevice_num());
        }
        toolBal.getLeftBtn().setOnClickListener(this);
        btn_selectFile.setOnClickListener(this);
        btn_update.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // If the view goes during an update, the transfer is stopped, because the callbacks check
        // isAlive() and would show nothing.
        if (isUpdating) {
            AreaNetClient.stopUpdateMachine();
        }
        super.onDestroyView();
    }

    private void selectFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted. CATEGORY_OPENABLE limits the choice to items that can be
        // opened as a stream, which the copy in onActivityResult needs.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "选择升级文件"), REQUEST_FIRMWARE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled chooser, or a result without a Uri leave the current choice
        // unchanged.
        if (requestCode != REQUEST_FIRMWARE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // A copy of its own, since the chooser's file may be gone when the upload reads it.
        File copy = new File(getContext().getCacheDir(), "firmware.bin");
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // Copies in 4 KB chunks until read reports end of stream. A null stream from the
            // resolver skips the loop, which leaves an empty copy.
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            // A failed copy also clears the earlier choice, so the earlier file is not sent
            // afterwards.
            mFirmware = null;
            tv_fileName.setText("");
            showShort("读取升级文件失败");
            return;
        }
        mFirmware = copy;
        // Shows the name with the byte count, for example "fw.bin（524288字节）", and resets the
        // progress left from an earlier update.
        tv_fileName.setText(fileName(uri) + "（" + copy.length() + "字节）");
        tv_progress.setText("");
        pb_update.setProgress(0);
    }

    private String fileName(Uri uri) {
        // The provider's DISPLAY_NAME column gives the name. A null cursor, an empty result, a
        // missing column or a provider that throws all fall back to the Uri's last path segment.
        try (Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // no name from the provider
        }
        return uri.getLastPathSegment();
    }

    private void update() {
        // A false result from the base-class check ends the request here.
        if (!checkControllingMachine()) {
            return;
        }
        if (mFirmware == null) {
            showShort("请先选择升级文件");
            return;
        }
        // The upload starts only on confirm; cancel does nothing.
        showTipDialog("升级过程中请勿断电，确定升级？", true, "取消", "升级", new TipDialog.TipClickCallBack() {
            @Override
            public void onConfirm() {
                startUpdate();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void startUpdate() {
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // Both buttons are locked before the call, so a second tap cannot start another upload or
        // pick a file that would rewrite firmware.bin while it is sent.
        setUpdating(true);
        tv_progress.setText("0%");
        AreaNetClient.updateMachine(equipment.getAreaIP(), mFirmware, new UpdateVersionCallBack() {
            @Override
            public void onProgress(int total, int sent) {
                // total > 0 guards the division, and the long multiply keeps large files from
                // overflowing int. For example, sent 30000000 of total 40000000 gives 3000000000 /
                // 40000000 = 75%, while the int product would overflow.
                if (isAlive() && total > 0) {
                    pb_update.setMax(total);
                    pb_update.setProgress(sent);
                    tv_progress.setText(sent * 100L / total + "%");
                }
            }

            @Override
            public void onSuccess() {
                if (isAlive()) {
                    setUpdating(false);
                    tv_progress.setText("100%");
                    showShort("升级成功");
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (isAlive()) {
                    setUpdating(false);
                    // Error code -12 gets a message about the file; every other code gets a
                    // general failure message.
                    showShort(errCode == -12 ? "升级文件错误" : "升级失败");
                }
            }
        });
    }

    private void setUpdating(boolean updating) {
        // Both buttons follow the flag, and the update button's label switches between its
        // in-progress and start texts.
        isUpdating = updating;
        btn_update.setEnabled(!updating);
        btn_selectFile.setEnabled(!updating);
        btn_update.setText(updating ? "升级中..." : "开始升级");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == toolBal.getLeftBtn().getId()) {
            pop();
        } else if (id == R.id.btn_selectFile) {
            selectFile();
        } else if (id == R.id.btn_update) {
            update();
        }
    }
}
