/*
 * Shows a dialog that adds, edits or deletes a camera record on the server, or fills its UID from
 * a local network search. A null camera passed to the constructor puts the dialog in add mode, and
 * a non-null one puts it in edit mode; initViews and onClick both branch on that choice. Add and
 * edit first run checkForm, then post the form fields with the session account through RestClient.
 * On success the dialog cancels itself if still alive and reports back through EditCameraCallBack.
 * The network search runs on a worker thread and hands its results to the main thread through
 * AppGlobal's handler.
 */
package com.brirolor.p2pcamera.page.cameralist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirolor.code.app.AppGlobal;
import com.brirolor.code.http.RestClient;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.resultcallback.ResultDataCallBack;
import com.brirolor.p2pcamera.R;
import com.brirolor.p2pcamera.bean.Camera;
import com.brirolor.smarthome.ui.CommonDialog;
import com.brirolor.util.LoadingUtil;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class EditCameraDialog extends CommonDialog implements View.OnClickListener {
    /**
     * @param camera 需要修改的摄像枪，如果传null，那就是新增;
     */
    public EditCameraDialog(@NonNull Context context, ICameraList iCameraList, Camera camera, EditCameraCallBack CALLBACK) {
        super(context);
        // CAMERA is final, so the mode chosen here holds for the dialog's whole life, and
        // setTitle, initViews and onClick all read it.
        this.CAMERA = camera;
        this.iCameraList = iCameraList;
        this.CALLBACK = CALLBACK;
    }

    private final Camera CAMERA;
    private final ICameraList iCameraList;
    private final EditCameraCallBack CALLBACK;
    /**
     * These fields stay null until initViews runs, so showUID and checkForm must not be called
     * before the layout is bound.
     */
    private EditText edt_name;
    private EditText edt_uid;
    private EditText edt_userName;
    private EditText edt_password;

    @Override
    protected String setTitle() {
        return CAMERA == null ? "" : "";
    }

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_camera_edit;
    }

    @Override
    protected void initViews(View view) {
        edt_name = view.findViewById(R.id.edt_name);
        edt_uid = view.findViewById(R.id.edt_uid);
        edt_userName = view.findViewById(R.id.edt_userName);
        edt_password = view.findViewById(R.id.edt_password);
        // In add mode the delete button is hidden, which keeps deleteCamera from being reached
        // while CAMERA is null.
        if (CAMERA == null) {
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
            findViewById(R.id.view_diving).setVisibility(View.GONE);
        } else {
            findViewById(R.id.vg_search).setVisibility(View.GONE);
            findViewById(R.id.vg_scan).setVisibility(View.GONE);
            edt_name.setText(CAMERA.getName());
            edt_uid.setText(CAMERA.getCid());
            // In edit mode the UID cannot be changed by hand, but updateCameraGun still receives
            // the prefilled value.
            edt_uid.setEnabled(false);
            edt_userName.setText(CAMERA.getUserName());
            edt_password.setText(CAMERA.getPassWord());
        }
    }

    @Override
    protected void initListeners(View view) {
        // All four listeners are set in both modes, but views marked GONE in initViews cannot be
        // tapped.
        view.findViewById(R.id.btn_delete).setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.vg_search).setOnClickListener(this);
        view.findViewById(R.id.vg_scan).setOnClickListener(this);
    }

    /**
     * Lets code outside the dialog put a UID into the field. It depends on initViews having bound
     * edt_uid.
     */
    void showUID(String uid) {
        edt_uid.setText(uid);
    }

    /**
     * Checks run in field order and stop at the first blank field, so only one toast appears.
     * Because of trim, an entry such as "   " counts as blank.
     */
    private boolean checkForm() {
        if (edt_name.getText().toString().trim().equals("")) {
            Toast.makeText(CONTEXT, "摄像枪名称不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edt_uid.getText().toString().trim().equals("")) {
            Toast.makeText(CONTEXT, "", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edt_userName.getText().toString().trim().equals("")) {
            Toast.makeText(CONTEXT, "账号不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edt_password.getText().toString().trim().equals("")) {
            Toast.makeText(CONTEXT, "密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The request runs only when checkForm passes. Values are sent untrimmed, so " cam1 " goes out
     * exactly as typed.
     */
    private void addCamera() {
        if (checkForm()) {
            RestClient.builder()
                    .loading(CONTEXT)
                    .url("/api/app/smarthome/addCameraGun")
                    // 添加共用的参数
                    .param("account", SessionCache.get().getAccount())
                    .param("name", edt_name.getText().toString())
                    .param("", edt_uid.getText().toString())
                    .param("userName", edt_userName.getText().toString())
                    .param("passWord", edt_password.getText().toString())
                    .callback(new ResultDataCallBack<String>(String.class) {
                        @Override
                        public void onSuccess(String data) {
                            // The response can arrive after the dialog is gone. cancel is skipped
                            // when isAlive is false, but CALLBACK.onAdded still fires so the
                            // caller can react.
                            if (EditCameraDialog.this.isAlive()) {
                                EditCameraDialog.this.cancel();
                            }
                            CALLBACK.onAdded();
                        }

                        @Override
                        public void onFail(String resultCode, String message) {
                            // On failure the dialog stays open with its input, so the user can
                            // correct it and press confirm again.
                            Toast.makeText(CONTEXT, message, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .build()
                    .post();
        }
    }

    /**
     * Sends the same validated field set as addCamera, but to the update endpoint, and reports
     * through onEdited.
     */
    private void editCamera() {
        if (checkForm()) {
            RestClient.builder()
                    .loading(CONTEXT)
                    .url("/api/app/smarthome/updateCameraGun")
                    // 添加共用的参数
                    .param("account", SessionCache.get().getAccount())
                    .param("name", edt_name.getText().toString())
                    .param("", edt_uid.getText().toString())
                    .param("userName", edt_userName.getText().toString())
                    .param("passWord", edt_password.getText().toString())
                    .callback(new ResultDataCallBack<String>(String.class) {
                        @Override
                        public void onSuccess(String data) {
                            if (EditCameraDialog.this.isAlive()) {
                                EditCameraDialog.this.cancel();
                            }
                            CALLBACK.onEdited();
                        }

                        @Override
                        public void onFail(String resultCode, String message) {
                            Toast.makeText(CONTEXT, message, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .build()
                    .post();
        }
    }

    /**
     * No form check is done here. It reads CAMERA.getId(), so it relies on the delete button being
     * visible only in edit mode.
     */
    private void deleteCamera() {
        RestClient.builder()
                .loading(CONTEXT)
                .url("/api/app/smarthome/delCameraGun")
                // 添加共用的参数
                .param("account", SessionCache.get().getAccount())
                .param("", CAMERA.getId())
                .callback(new ResultDataCallBack<String>(String.class) {
                    @Override
                    public void onSuccess(String data) {
                        if (EditCameraDialog.this.isAlive()) {
                            EditCameraDialog.this.cancel();
                        }
                        CALLBACK.onDeleted();
                    }

                    @Override
                    public void onFail(String resultCode, String message) {
                        Toast.makeText(CONTEXT, message, Toast.LENGTH_SHORT).show();
                    }
                })
                .build()
                .post();
    }

    /**
     * The loading dialog is shown on the UI thread before the worker starts. Each branch of the
     * worker posts back to the main handler, which stops that dialog.
     */
    private void searchAreaCarmera() {
        LoadingUtil.showLoadingDialog(CONTEXT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The IOTC library is initialised before each search, because a search can start
                // from this dialog without any other setup.
                com.tutk.IOTC.Camera.init();
                final st_LanSearchInfo[] searchInfoList = com.tutk.IOTC.Camera.SearchLAN();
                if (null != searchInfoList) {
                    final List<Camera> areaCameras = new ArrayList<>();
                    for (st_LanSearchInfo info : searchInfoList) {
                        Camera camera = new Camera();
                        // UID and IP arrive as byte arrays and are decoded with the platform
                        // default charset through new String(byte[]).
                        camera.setCid(new String(info.UID));
                        camera.setIp(new String(info.IP));
                        areaCameras.add(camera);
                    }
                    // View and dialog work happens only inside this posted Runnable on the main
                    // thread. areaCameras is final so the Runnable can capture it.
                    AppGlobal.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingUtil.stopLoadingDialog();
                            // A non-null but empty result gets the same "no camera" toast as a
                            // null result.
                            if (areaCameras.size() > 0) {
                                final AreaCameraDialog areaCameraDialog = new AreaCameraDialog(CONTEXT, areaCameras);
                                areaCameraDialog.show();
                                areaCameraDialog.setOnItemClickListener(new AreaCameraDialog.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // position indexes areaCameras, the same list handed to
                                        // AreaCameraDialog, so its order must match the rows shown
                                        // there.
                                        edt_uid.setText(areaCameras.get(position).getCid());
                                        areaCameraDialog.cancel();
                                    }
                                });
                            } else {
                                Toast.makeText(CONTEXT, "局域网内无摄像枪", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    AppGlobal.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingUtil.stopLoadingDialog();
                            Toast.makeText(CONTEXT, "局域网内无摄像枪", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_delete) {
            deleteCamera();
        } else if (id == R.id.btn_confirm) {
            if (CAMERA == null) {
                addCamera();
            } else {
                editCamera();
            }
        } else if (id == R.id.vg_scan) {
            // Scanning is handed to the list page through ICameraList and is not handled in this
            // dialog.
            iCameraList.toScanActivity();
        } else if (id == R.id.vg_search) {
            searchAreaCarmera();
        }
    }

    /**
     * After a successful request exactly one of these methods fires, once the dialog has been
     * cancelled if it was still alive.
     */
    public interface EditCameraCallBack {
        void onAdded();

        void onEdited();

        void onDeleted();
    }

}
