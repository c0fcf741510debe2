/*
 * Plays live video from a P2P camera through the TUTK IOTC library, with pan and tilt buttons, a
 * snapshot button and a two-way audio toggle. start() passes the name, UID and credentials as
 * intent extras, and getIntentData reads them back under the same keys. Each onResume builds a
 * fresh MyCamera, attaches it to the monitor view, connects, sends startup IO control requests and
 * starts the stream. It also schedules a check: after 10 s an unconnected camera is retried, and
 * after 5 s more the activity finishes if there is still no session. onPause stops the streams but
 * keeps the session, and onDestroy closes everything and uninitialises the library. isAudioing
 * keeps the audio choice across pause and resume.
 */
package com.brirolor.p2pcamera.page.cameraview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.brirolor.code.mvp.view.base.BaseActivity;
import com.brirolor.code.ui.avloading.AVLoadingUtil;
import com.brirolor.code.ui.topbar.MToolBar;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.p2pcamera.R;
import com.brirolor.p2pcamera.bean.MyCamera;
import com.brirolor.p2pcamera.enums.AVIOCTRLDEFs;
import com.brirolor.p2pcamera.utils.Config;
import com.brirolor.util.LoadingUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import qiu.niorgai.StatusBarCompat;

public class PuShunDaCameraActivity extends BaseActivity implements IRegisterIOTCListener, View.OnClickListener, MonitorClickListener, MediaCodecListener {

    /**
     * 10,000 ms to the first check plus 5,000 ms to the second, so a camera that never connects
     * closes the page about 15 s after resume.
     */
    private static final long TIME_FIRST_CHECK = 10 * 1000;
    private static final long TIME_SECOND_CHECK = 5 * 1000;

    private final int WHAT_CHECK_CONNECT = 1;
    private static final int WHAT_CHECK_CONNECT_TO_FINISH = 2;

    /**
     * Filled from intent extras in getIntentData. A missing extra leaves the field null.
     */
    private String cameraName, uid, userName, psw;

    private MToolBar toolBar;
    private IMonitor monitor;

    /**
     * Reset on every resume and set by the first frame, so the loading indicator is stopped only
     * once per resume.
     */
    private boolean isPlaying = false;
    private static final boolean m_RunSoftDecode;
    // 解码时软解码
    private static final boolean m_RunSoftDecode2;

    private MyCamera mCamera;
    /**
     * Every stream call uses channel 0, and the PTZ commands in onClick pass a literal 0 that
     * matches it.
     */
    private final int avChannel = 0;

    /**
     * Stores the user's audio toggle. onPause does not clear it, so onResume can restore the same
     * state.
     */
    private boolean isAudioing = false;

    static {
        m_RunSoftDecode = true;
        m_RunSoftDecode2 = true;
    }

    public static void start(Context context, String cameraName, String uid, String userName, String password) {
        Intent intent = new Intent(context, PuShunDaCameraActivity.class);
        intent.putExtra("cameraName", cameraName);
        intent.putExtra("uid", uid);
        intent.putExtra("userName", userName);
        intent.putExtra("password", password);
        context.startActivity(intent);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // If the session is up at 10 s nothing more is scheduled. Otherwise the camera
            // reconnects once and the final check is queued 5 s later.
            case WHAT_CHECK_CONNECT:
                if (mCamera != null) {
                    if (!mCamera.isSessionConnected()) {
                        LogUtil.w(TAG, "10秒连接不上，再次请求连接 ");
                        connectCamera();
                        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_CONNECT_TO_FINISH, TIME_SECOND_CHECK);
                    }
                }
                break;
            // Finishes only if the retry also failed. The loading indicator is stopped first so it
            // does not outlive the page.
            case WHAT_CHECK_CONNECT_TO_FINISH:
                // the retry may have connected in the meantime
                if (mCamera != null && mCamera.isSessionConnected()) {
                    break;
                }
                AVLoadingUtil.stopLoading();
                showShort("");
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The pending first check is removed before teardown, so it cannot start a reconnect
        // during destroy.
        mHandler.removeMessages(WHAT_CHECK_CONNECT);
        // Order of teardown: the monitor is detached and the listener removed before the streams
        // and channel stop. The session is then disconnected, and the library is uninitialised
        // only after that.
        monitor.deattachCamera();
        mCamera.unregisterIOTCListener(this);
        mCamera.stopSpeaking(avChannel);
        mCamera.stopListening(avChannel);
        mCamera.stopShow(avChannel);
        mCamera.stop(avChannel);
        mCamera.disconnect();
        mCamera = null;
        com.tutk.IOTC.Camera.uninit();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the streams stop here and the session stays open. The next initCamera stops and
        // disconnects this camera before replacing it.
        if (null != mCamera) {
            mCamera.unregisterIOTCListener(this);
            // 如果当前是讲话状态，暂停那就先暂停讲话
            mCamera.stopSpeaking(avChannel);
            mCamera.stopListening(avChannel);
            mCamera.stopShow(avChannel);
        }
        if (monitor != null) {
            monitor.deattachCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading indicator stays up until receiveFrameData sees a frame or the timeout closes
        // the page.
        AVLoadingUtil.showLoading(mInstance);
        isPlaying = false;
        initCamera();
        connectCamera();
        // 10秒后检测
        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_CONNECT, TIME_FIRST_CHECK);
        // Reapplies the remembered audio state on the new camera, which also resets the toolbar
        // icon to match.
        if (isAudioing) {
            startAudio();
        } else {
            stopAudio();
        }
    }

    @Override
    protected Object setLayout() {
        return R.layout.activity_pushunda;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState) {
        // 状态栏
        StatusBarCompat.translucentStatusBar(this, false);
        getIntentData();
        initViews();
        initListeners();
        // mHandler must exist before onResume queues WHAT_CHECK_CONNECT and before snapshotFinish
        // posts to it.
        mHandler = new MyHandler(this);
        setSupportActionBar(toolBar.getToolBar());
    }

    private void getIntentData() {
        Intent intent = getIntent();
        cameraName = intent.getStringExtra("cameraName");
        uid = intent.getStringExtra("uid");
        userName = intent.getStringExtra("userName");
        psw = intent.getStringExtra("password");
    }

    private void initViews() {
        toolBar = (MToolBar) findView(R.id.toolBar);
        toolBar.setTitle(cameraName);
    }

    private void initListeners() {
        findViewById(R.id.btnUp).setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.btnDown).setOnClickListener(this);

        toolBar.getLeftBtn().setOnClickListener(this);
        toolBar.getRightBtn().setOnClickListener(this);
        toolBar.getRightSecondBtn().setOnClickListener(this);
    }

    /**
     * @see #connectCamera()
     */
    private void initCamera() {
        LogUtil.d(TAG, "initCamera: uid=" + uid + "  userName=" + userName);
        // a resume replaces the camera of the last one, whose session is closed first
        if (mCamera != null) {
            mCamera.stop(avChannel);
            mCamera.disconnect();
        }
        // A new camera is built from the intent credentials on every resume. Registering this
        // activity sends frame and session callbacks here, and the monitor is bound to channel 0.
        mCamera = new MyCamera(userName, uid, psw);
        mCamera.registerIOTCListener(this);
        monitor = (IMonitor) findView(R.id.monitor);
        monitor.attachCamera(mCamera, avChannel);
    }

    /**
     * Also called by the 10 s retry, so the library init is repeated before each connect. The
     * order is: connect by UID, start the channel with the credentials, send five requests, then
     * start showing. Replies arrive in receiveIOCtrlData, which only logs them.
     */
    private void connectCamera() {
        com.tutk.IOTC.Camera.init();
        mCamera.connect(mCamera.getUID());
        mCamera.start(avChannel, mCamera.getUserName(), mCamera.getPassword());
        mCamera.sendIOCtrl(avChannel, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        mCamera.sendIOCtrl(avChannel, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        mCamera.sendIOCtrl(avChannel, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
        mCamera.sendIOCtrl(avChannel, 866, AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(0));
        mCamera.sendIOCtrl(avChannel, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
        mCamera.startShow(avChannel, true, true, true);
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        // Only the first frame after a resume has an effect here: it stops the loading indicator.
        if (!isPlaying) {
            isPlaying = true;
            AVLoadingUtil.stopLoading();
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frmNo, byte[] yuv, boolean flag, int frameTime) {
        LogUtil.d(TAG, "receiveFrameDataForMediaCodec: ");
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        LogUtil.d(TAG, "receiveSessionInfo: i=" + resultCode);
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        LogUtil.d(TAG, "receiveChannelInfo: ");
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        LogUtil.d(TAG, "receiveIOCtrlData: ");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == toolBar.getLeftBtn().getId()) {
            finish();
        } else if (v.getId() == R.id.btnUp) {
            // Each tap sends one PTZ command as IO control type 4097 on channel 0, with a
            // different direction constant per button.
            mCamera.sendIOCtrl(0, 4097, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(AVIOCTRLDEFs.AVIOCTRL_PTZ_UP));
        } else if (v.getId() == R.id.btnLeft) {
            mCamera.sendIOCtrl(0, 4097, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(AVIOCTRLDEFs.AVIOCTRL_PTZ_LEFT));
        } else if (v.getId() == R.id.btnRight) {
            mCamera.sendIOCtrl(0, 4097, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(AVIOCTRLDEFs.AVIOCTRL_PTZ_RIGHT));
        } else if (v.getId() == R.id.btnDown) {
            mCamera.sendIOCtrl(0, 4097, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(AVIOCTRLDEFs.AVIOCTRL_PTZ_DOWN));
        } else if (v.getId() == toolBar.getRightSecondBtn().getId()) {// 截屏
            // A snapshot is attempted only when external storage is mounted. Otherwise a toast
            // says the card is unavailable.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                LoadingUtil.showLoadingDialog(this);// 加载*******
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Grabbing the frame and writing the file happen on a worker thread.
                            // The file is named by the current millisecond timestamp with a .png
                            // suffix, and the directory is created first if it is missing.
                            Bitmap bitmap = mCamera.Snapshot(0);
                            LogUtil.d(TAG, "bitmap: " + bitmap);
                            String picName = new Date().getTime() + ".png";
                            File dirFile = new File(Config.dirPath);
                            File file = new File(Config.dirPath + picName);
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
                            }
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            FileOutputStream fOut = new FileOutputStream(file);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                                bitmap.recycle();
                                snapshotFinish("" + Config.dirPath + "");
                            } catch (IllegalStateException ie) {
                                snapshotFinish("");
                                ie.printStackTrace();
                            } finally {
                                // Runs on both inner paths, so the stream is flushed and closed
                                // whether or not compress succeeded.
                                fOut.flush();
                                fOut.close();
                            }
                        } catch (Exception e) {
                            snapshotFinish("截图失败");
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                showShort("当前SD卡不可用");
            }
        } else if (v.getId() == toolBar.getRightBtn().getId()) {
            // Flips the stored flag after starting or stopping, so the next tap does the opposite.
            if (!isAudioing) {
                startAudio();
                isAudioing = true;
            } else {
                stopAudio();
                isAudioing = false;
            }
        }
    }

    /**
     * Called from the snapshot worker thread. Posting to mHandler moves the dialog dismissal and
     * the toast onto the UI thread.
     */
    private void snapshotFinish(final String msg){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LoadingUtil.stopLoadingDialog();
                showShort(msg);
            }
        });
    }

    @Override
    public void OnClick() {

    }

    private void startAudio() {
        // Starts speaking and listening together on channel 0, and shows the voice_off icon so the
        // next tap turns audio off.
        mCamera.startSpeaking(avChannel);
        mCamera.startListening(avChannel, true);
        toolBar.setRightBtnImgSrc(R.drawable.voice_off);
    }

    private void stopAudio() {
        // Stops both audio directions and restores the voice_on icon. onResume also calls this
        // when the toggle is off.
        mCamera.stopSpeaking(avChannel);
        mCamera.stopListening(avChannel);
        toolBar.setRightBtnImgSrc(R.drawable.voice_on);
    }

    @Override
    public void zoomSurface(float fPercent) {

    }

    @Override
    public void Unavailable() {

    }
}
