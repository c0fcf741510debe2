/*
 * Runs one video call screen that either dials out (a monitoring call with the mic muted) or rings
 * for an incoming call, using the static CloudCall API for media and CloudCallService to receive
 * call-state callbacks. After onCreate wakes the screen, initBundle copies the intent extras into
 * a CallRecord, initData registers the receiver and checks the record-audio permission, and
 * initCall then dials or rings and arms an unanswered-call timeout. UI changes from callbacks go
 * through mHandler's message codes. Every path that ends the call funnels into hangup, which shows
 * a tip and posts FINISH 1.5 s later; onNetworkDisable posts FINISH directly. onDestroy saves the
 * record, restores the sound-effects setting and releases the screen locks, and the unlock button
 * tries an HTTP request before falling back to call data.
 */
package com.welmelor.app.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.call.CloudCall;
import com.brirolor.call.CloudCallListener;
import com.brirolor.call.CloudCallService;
import com.brirolor.call.UcsReason;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.TimeUtil;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.db.CallRecordDao;
import com.welmelor.app.entity.CallRecord;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.utils.NetworkUtils;
import com.welmelor.app.utils.PublishMsgUtil;
import com.welmelor.app.utils.Utils;
import com.yzx.api.CallType;
import com.yzx.api.UCSCameraType;
import com.yzxtcp.listener.OnSendTransRequestListener;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

/**
 * @Description:视频通话界面
 */
public class CallVideoActivity extends BaseActivity implements CloudCallListener {
    /**
     * Tags the RECORD_AUDIO request so that onRequestPermissionsResult can tell its own result
     * from others.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    /**
     * 底部按钮 接听、扬声器、解锁、挂断
     */
    private ImageView iv_answer, iv_speak, iv_unlock, iv_hangup;
    /**
     * 接听、呼叫计时、提示
     */
    private View ll_timer;
    private TextView tv_timer, mTipsTxt;
    private LinearLayout mLocalLly, mRemoteLly;
    /**
     * 是否是呼出
     */
    private boolean isCallOut = true;
    /**
     * 是否根据耳机插拔切换扬声器
     */
    private boolean open_headset = false;
    /**
     * 扬声器是否打开
     */
    private boolean speakerPhoneState = false;

    /**
     * Message codes handled by mHandler's switch; the values only need to stay distinct from each
     * other and from 0, the code carried by posted Runnables.
     */
    private static final int CLOSE_ALL = 10;
    private static final int REFRESH_ALL = 11;
    private static final int FINISH = 12;
    private static final int SHOW_TIPS = 13;

    /**
     * 是否回到桌面
     */
    private boolean isDownHome = false;
    /**
     * 记录按键音开关状态
     */
    private int sound;
    private AudioManager mAudioManager;

    private String mClient, mEquipmentName, mEquipmentNum;
    /**
     * Built during construction on the main thread, so every message and Runnable here runs on the
     * UI thread. super.dispatchMessage runs posted Runnables (timeout, timer), whose what is 0, so
     * they fall through the switch untouched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case CLOSE_ALL:
                    CloudCall.closeCamera(UCSCameraType.ALL);
                    break;
                case REFRESH_ALL:
                    CloudCall.refreshCamera(UCSCameraType.ALL, true);
                    break;
                case FINISH:
                    finish();
                    break;
                case SHOW_TIPS:
                    // Callers put a String in msg.obj; any other non-CharSequence object would
                    // fail this cast.
                    mTipsTxt.setText((CharSequence) msg.obj);
                    break;
            }
        }
    };

    /**
     * Registered in registerBroadcastReceiver and unregistered in onDestroy, so it listens for the
     * whole life of the screen.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        final String SYS_KEY = "reason";
        final String SYS_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The headset "state" extra is 1 when plugged and 0 when unplugged. open_headset only
            // turns true in onAnswer, so routing follows the headset only on a connected call.
            // Example: with the speaker on, plugging in stores true and turns the speaker off, and
            // unplugging turns it back on.
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // 耳机插拔状态改变 并根据此时手机的扬声器状态切换
                if (intent.getIntExtra("state", 0) == 1 && open_headset) {
                    // 记录切换前的扬声器状态
                    speakerPhoneState = CloudCall.isSpeakerphoneOn(getApplicationContext());
                    // 关闭扬声器
                    CloudCall.setSpeakerphone(getApplicationContext(), false);
                } else if (intent.getIntExtra("state", 0) == 0 && open_headset) {
                    // If the speaker was off before the headset went in, unplugging leaves it off.
                    if (speakerPhoneState) {
                        // 插入耳机前扬声器是打开的 恢复扬声器
                        CloudCall.setSpeakerphone(getApplicationContext(), true);
                    }
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                //熄灭屏幕,挂断电话
                Timber.d("onReceive: screen off");
                // Turning the screen off ends the call; hangup then closes the screen after its
                // 1.5 s tip.
                hangup(null, null);
                return;
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                //点击回到桌面,挂断电话
                String reason = intent.getStringExtra(SYS_KEY);
                // Only the home-key reason ends the call; other reasons for closing system dialogs
                // are ignored.
                if (reason != null && reason.equals(SYS_HOME_KEY)) {
                    Timber.d("onReceive: down home");
                    hangup(null, null);
                }
            }
        }
    };
    /**
     * Filled in stages: initBundle sets start time and parties, answer and unlock paths set flags,
     * and addRecord stores it from onDestroy.
     */
    private CallRecord mRecord = new CallRecord();
    /**
     * Set by startTimer when the call is answered; updateTimeTask measures elapsed time from it.
     */
    private long videoStartTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags let the window show over the lock screen and turn the display on; they and
        // the wake lock are set before super.onCreate builds the layout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        wakeUnlockScreen();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initBundle(Bundle bundle) {
        // A missing is_call_out extra defaults to false, so the screen then treats the call as
        // incoming.
        isCallOut = getIntent().getBooleanExtra("is_call_out", false);
        mClient = getIntent().getStringExtra("call_client");
        mEquipmentName = getIntent().getStringExtra("call_name");
        mEquipmentNum = getIntent().getStringExtra("call_num");
        Log.d(TAG, "initBundle: mClient: " + mClient);
        // Start time is taken when the screen is created, so the stored duration covers ringing as
        // well as talk time.
        mRecord.setStartTime(TimeUtil.getCurrentTime());
        mRecord.setIsCallOut(isCallOut);
        mRecord.setUid(SessionCache.get().getHouseId());
        mRecord.setClient(mClient);
        mRecord.setIsVideo(true);
    }

    @Override
    protected void initView() {
        mLocalLly = findViewById(R.id.lly_call_local);
        mRemoteLly = findViewById(R.id.lly_call_remote);
        mTipsTxt = findViewById(R.id.txt_call_tips);

        /* 接听 */
        iv_answer = findViewById(R.id.iv_call_answer);
        iv_answer.setOnClickListener(this);

        /* 扬声器开关 */
        iv_speak = findViewById(R.id.iv_call_speaker);
        iv_speak.setOnClickListener(this);

        /* 解锁 */
        iv_unlock = findViewById(R.id.iv_call_unlock);
        iv_unlock.setOnClickListener(this);

        /* 挂断 */
        iv_hangup = findViewById(R.id.iv_call_hangup);
        iv_hangup.setOnClickListener(this);

        /* 计时器 */
        ll_timer = findViewById(R.id.ll_timer);
        tv_timer = findViewById(R.id.tv_timer);
    }

    @Override
    protected void initData() {
        // The receiver is registered before the permission check, so screen-off and home-key
        // hang-ups work even while the permission dialog is up.
        registerBroadcastReceiver();
        checkPermission();
    }

    /**
     * 检查录音权限
     */
    private void checkPermission() {
        //不具有录音权限，需要动态获取
        if (ContextCompat.checkSelfPermission(this, PERMISSION_RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // initCall is deferred to onRequestPermissionsResult in this branch.
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
        } else {
            initCall();
        }
    }

    /**
     * 动态请求权限返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        // initCall runs once the request returns, whatever the user chose; grantResults is not
        // inspected.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            initCall();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onXmlClick(View v) {
        // The answer button has two roles: for an incoming call it answers, and for an outgoing
        // call it unmutes the mic that initCall and onAlerting muted. Either way it is replaced by
        // the speaker toggle showing the current speaker state.
        if (v.getId() == R.id.iv_call_answer) {
            //接听
            if (!isCallOut) {
                CloudCall.answer();
                // Cancels the 180 s unanswered-call timeout armed in initCall.
                removeTimeOut(mHandler);
                mTipsTxt.setText(String.format(getString(R.string.calling_door_name), mEquipmentName));
                mRecord.setIsAnswer(true);
            } else {
                CloudCall.setMic(true);
            }
            iv_answer.setVisibility(View.GONE);
            iv_speak.setVisibility(View.VISIBLE);
            iv_speak.setImageResource(CloudCall.isSpeakerphoneOn(getApplicationContext()) ? R.drawable.ic_speaker_select : R.drawable.ic_speaker_unselect);
        } else if (v.getId() == R.id.iv_call_speaker) {
            //扬声器开关
            CloudCall.setSpeakerphone(getApplicationContext(), !CloudCall.isSpeakerphoneOn(getApplicationContext()));
            // The state is read back after toggling, so the toast and icon show what CloudCall
            // actually reports.
            showToast(CloudCall.isSpeakerphoneOn(getApplicationContext()) ? R.string.speaker_on : R.string.speaker_off);
            iv_speak.setImageResource(CloudCall.isSpeakerphoneOn(getApplicationContext()) ? R.drawable.ic_speaker_select : R.drawable.ic_speaker_unselect);
        } else if (v.getId() == R.id.iv_call_unlock) {
            //解锁开锁
            unlock(mEquipmentNum);
        } else if (v.getId() == R.id.iv_call_hangup) {
            Log.d(TAG, "onXmlClick: hangup");
            hangup(null, null);
        }
    }

    @Override
    public void singlePass(int value) {

    }

    @Override
    public void onNetWorkState(int value) {

    }

    //更新远程Camera状态
    @Override
    public void onRemoteCameraMode(UCSCameraType type) {

    }

    @Override
    public void onDTMF(int key) {

    }

    @Override
    public void onCameraCapture(String path) {

    }

    /**
     * 注册熄屏、耳机插拔、回到桌面广播
     */
    public void registerBroadcastReceiver() {
        // One receiver serves all three actions; onReceive branches on the action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        //耳机拔插广播
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        //点击回到桌面
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(mReceiver, filter);
    }


    /**
     * The listener is added first so callbacks triggered by dial reach this activity.
     */
    private void initCall() {
        //添加云呼叫事件监听
        CloudCallService.addCloudCallListener(this);
        //关闭按键音
        try {
            // Turns off system touch sounds during the call. sound keeps the old value (1 means it
            // was on), so onDestroy restores it only if it was changed here.
            mAudioManager = (AudioManager) CallVideoActivity.this.getSystemService(Context.AUDIO_SERVICE);

            // 设定系统是否发出声音
            sound = Settings.System.getInt(CallVideoActivity.this.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED);
            if (sound == 1) {
                Settings.System.putInt(CallVideoActivity.this.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
                mAudioManager.unloadSoundEffects();
            }
        } catch (Exception e) {
            // getInt throws when the setting is missing, and writing system settings can fail
            // without the needed permission; zeroing sound stops onDestroy from writing the
            // setting back.
            sound = 0;
            e.printStackTrace();
        }
        mAudioManager.setSpeakerphoneOn(false);

        // Remote video is drawn into mRemoteLly and the local preview into mLocalLly.
        CloudCall.initVideoCall(this, mRemoteLly, mLocalLly);
        /*如果是呼出时,设定通话界面提示语*/
        if (isCallOut) {
            // Answering or onDestroy cancels this timeout, so an unanswered call ends 90 s after
            // dialling.
            setTimeOut(mHandler, 90);//90秒后没接起直接挂断
            mTipsTxt.setText(String.format(getString(R.string.monitoring_door_name), mEquipmentName));
            // The current house id from SessionCache is passed along with the callee.
            CloudCall.dial(CallType.VIDEO, mClient, SessionCache.get().getHouseId());
            Timber.d("initCall: " + mClient + " HouseId: " + SessionCache.get().getHouseId());
            //主动呼出的时候禁用麦克风
            CloudCall.setMic(false);
            // Outgoing calls are stored as answered from the start; incoming ones only when the
            // user taps answer.
            mRecord.setIsAnswer(true);
        } else {
            //被动接听时候，默认打开扬声器
            CloudCall.setSpeakerphone(getApplicationContext(), true);
            CloudCall.startRinging(getApplicationContext(), true);
            // 30 * 6 = 180 s before an unanswered incoming call is hung up; the answer button and
            // onAnswer cancel it.
            setTimeOut(mHandler, 30 * 6);//180秒后没接起直接挂断
            mTipsTxt.setText(String.format(getString(R.string.door_name_request_a_call), mEquipmentName));
            // Cameras are refreshed 1 s after rendering starts.
            mHandler.sendEmptyMessageDelayed(REFRESH_ALL, 1000);
        }
        mRecord.setName(mEquipmentName);
    }

    /**
     * 网络断开
     */
    public void onNetworkDisable() {
        // Shows the network tip, then finishes after 1.5 s without calling hangup; the hangup in
        // onDestroy ends the call.
        Message message = mHandler.obtainMessage(SHOW_TIPS);
        message.obj = getString(R.string.network_disable);
        mHandler.sendMessage(message);
        mHandler.sendEmptyMessageDelayed(FINISH, 1500);
    }

    @Override
    protected void onResume() {
        //回桌面回来刷新
        if (isDownHome) {
            Timber.d("onResume: isDownHome " + isDownHome);
            mHandler.sendEmptyMessageDelayed(REFRESH_ALL, 1000);
        }
        isDownHome = false;
        super.onResume();
        // Checked on every resume, including the first, so a screen opened offline closes itself.
        if (!NetworkUtils.isNetworkAvailable(CallVideoActivity.this)) {
            onNetworkDisable();
        }
    }

    @Override
    protected void onPause() {
        //回到桌面时先关闭视频
        if (isDownHome) {
            Timber.d("onPause: isDownHome " + isDownHome);
            mHandler.sendEmptyMessageDelayed(CLOSE_ALL, 1000);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first so no further call callbacks reach the activity while it
        // tears down; addRecord runs before hangup so the end time is taken at destroy.
        CloudCallService.removeCloudCallListener(this);
        removeTimeOut(mHandler);
        addRecord();
        Timber.d("onDestroy: hangup");
        hangup(null, null);
        unregisterReceiver(mReceiver);
        // Restores touch sounds only when initCall switched them off.
        if (sound == 1) {
            Settings.System.putInt(CallVideoActivity.this.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
            mAudioManager.loadSoundEffects();
        }
        releaseWakeUnlockScreen();
        stopTimer();
        super.onDestroy();
    }

    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager.KeyguardLock mKeyguardLock;

    /**
     * SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP lights the screen at once, and acquire()
     * without a timeout holds it until releaseWakeUnlockScreen runs in onDestroy; the keyguard
     * stays disabled for that span too.
     */
    private void wakeUnlockScreen() {
        mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        mWakeLock.acquire();
        mKeyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("unLock");
        mKeyguardLock.disableKeyguard();
    }

    private void releaseWakeUnlockScreen() {
        // Null checks let release run even if wakeUnlockScreen never finished.
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }


    // 通话挂断
    public void hangup(Integer stringId, Integer errCode) {
        // Stops both kinds of ringing, ends the call and the talk timer, then picks the tip text:
        // stringId wins if given; otherwise errCode maps to its own message, and null or an
        // unlisted code gives call_ended. Example: hangup(null, 300207) shows
        // call_error_code_300207, while hangup(null, 12345) shows call_ended.
        Timber.d("hangup: " + stringId + ", reason: " + errCode);
        CloudCall.stopCallRinging(getApplicationContext());
        CloudCall.stopRinging(getApplicationContext());
        CloudCall.hangUp();
        stopTimer();
        Message message = mHandler.obtainMessage(SHOW_TIPS);
        // Every call in this class passes null for stringId, so the text always comes from errCode
        // here.
        if (stringId == null) {
            if (errCode == null) {
                message.obj = getString(R.string.call_ended);
            } else {
                switch (errCode) {
                    case 300207:
                        message.obj = getString(R.string.call_error_code_300207);
                        break;
                    case 300244:
                        message.obj = getString(R.string.call_error_code_300244);
                        break;
                    case 300318:
                        message.obj = getString(R.string.call_error_code_300318);
                        break;
                    case 300210:
                        message.obj = getString(R.string.call_error_code_300210);
                        break;
                    case 300211:
                        message.obj = getString(R.string.call_error_code_300211);
                        break;
                    case 300212:
                        message.obj = getString(R.string.call_error_code_300212);
                        break;
                    case 300213:
                        message.obj = getString(R.string.call_error_code_300213);
                        break;
                    case 300214:
                        message.obj = getString(R.string.call_error_code_300214);
                        break;
                    case 300215:
                        message.obj = getString(R.string.call_error_code_300215);
                        break;
                    case 300216:
                        message.obj = getString(R.string.call_error_code_300216);
                        break;
                    case 300217:
                        message.obj = getString(R.string.call_error_code_300217);
                        break;
                    case 300218:
                        message.obj = getString(R.string.call_error_code_300218);
                        break;
                    case 300219:
                        message.obj = getString(R.string.call_error_code_300219);
                        break;
                    case 300220:
                        message.obj = getString(R.string.call_error_code_300220);
                        break;
                    case 300221:
                        message.obj = getString(R.string.call_error_code_300221);
                        break;
                    case 300223:
                        message.obj = getString(R.string.call_error_code_300223);
                        break;
                    case 300224:
                        message.obj = getString(R.string.call_error_code_300224);
                        break;
                    case 300225:
                        message.obj = getString(R.string.call_error_code_300225);
                        break;
                    case 300226:
                        message.obj = getString(R.string.call_error_code_300226);
                        break;
                    case 300247:
                        message.obj = getString(R.string.call_error_code_300247);
                        break;
                    case 300248:
                        message.obj = getString(R.string.call_error_code_300248);
                        break;
                    case 300249:
                        message.obj = getString(R.string.call_error_code_300249);
                        break;
                    case 300250:
                        message.obj = getString(R.string.call_error_code_300250);
                        break;
                    // Codes without their own string fall back to the generic ended message.
                    default:
                        message.obj = getString(R.string.call_ended);
                        break;
                }
            }
        } else {
            message.obj = getString(stringId);
        }
        mHandler.sendMessage(message);
        // The 1.5 s delay leaves the tip readable before the screen closes.
        mHandler.sendEmptyMessageDelayed(FINISH, 1500);
    }
    //--------------------------------------------- CloudCallListener 呼叫状态回调 ----------------------------------------------

    /***用户呼叫失败*/
    @Override
    public void onDialFailed(String sessionId, final UcsReason reason) {
        // Runs hangup on the UI thread with the library's reason code, which selects the tip text.
        Timber.d("onDialFailed: " + reason.getReason());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int code = reason.getReason();
                hangup(null, code);
            }
        });
    }

    /***用户挂机*/
    @Override
    public void onHangUp(String sessionId, UcsReason reason) {
        // Passes the remote reason code to hangup, which runs here on the callback's thread.
        int code = reason.getReason();
        Timber.d("onHangUp: hangup " + code);
        hangup(null, code);
    }

    @Override
    public void onAlerting(String sessionId) {
        // When an outgoing call starts ringing at the far end, cameras are refreshed and the mic
        // is kept muted; incoming calls ignore this event.
        if (isCallOut) {
            mHandler.sendEmptyMessage(REFRESH_ALL);
            CloudCall.setMic(false);
        }
    }

    /***用户接听*/
    @Override
    public void onAnswer(String sessionId) {
        // On connection: shows the talking tip through the handler, cancels the unanswered
        // timeout, and starts the talk timer. Speaker and ringing changes run on the UI thread.
        // Headset-based speaker switching is enabled, and cameras are refreshed after 1 s if the
        // video preview is not open.
        Timber.i("CallVideo onAnswer");
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_TIPS, String.format(getString(R.string.calling_door_name), mEquipmentName)));
        removeTimeOut(mHandler);
        startTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //默认打开扬声器
                CloudCall.setSpeakerphone(getApplicationContext(), true);
                CloudCall.stopCallRinging(getApplicationContext());
                CloudCall.stopRinging(getApplicationContext());
            }
        });
        // From here on, headset plug events switch the speaker.
        open_headset = true;

        if (!CloudCall.isOpenVideoPreview(this)) {
            mHandler.sendEmptyMessageDelayed(REFRESH_ALL, 1000);
        }
    }

    @Override
    public void connectionSuccess() {
        Timber.i("CallVideo connectionSuccess");
    }

    @Override
    public void connectionFialure(UcsReason reason) {
        Timber.i("CallVideo connectionFialure");
    }

    @Override
    public void onIncomingCall(String sessionId, String callId, String caller, String callee, String s) {
        Timber.i("CallVideo onIncomingCall");
    }

    /**
     * 保存通话记录
     */
    public void addRecord() {
        // Duration is computed by TimeUtil from the start time set in initBundle to now.
        mRecord.setEndTime(TimeUtil.getCurrentTime());
        mRecord.setDuration(TimeUtil.getDurationTime(mRecord.getStartTime(), mRecord.getEndTime()));
        CallRecordDao.insertRecord(mRecord);
    }

    /**
     * A single shared instance is needed so removeTimeOut's removeCallbacks matches the one
     * setTimeOut posted.
     */
    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Timber.d("setTimeOut: hangup");
            hangup(null, null);
        }
    };

    /**
     * Posts mTimeOutRunnable after seconds * 1000 ms, e.g. 90 gives 90000 ms; a null handler is
     * replaced by a new Handler on the calling thread.
     */
    public void setTimeOut(Handler mHandler, int seconds) {
        if (mHandler == null)
            synchronized (CallVideoActivity.class) {
                if (mHandler == null) {
                    mHandler = new Handler();
                }
            }
        mHandler.postDelayed(mTimeOutRunnable, seconds * 1000);
    }

    /**
     * Removes only the pending timeout; a null handler is ignored.
     */
    public void removeTimeOut(Handler mHandler) {
        Timber.d("removeTimeOut: ");
        if (mHandler != null)
            mHandler.removeCallbacks(mTimeOutRunnable);
    }

    /**
     * 发送开锁请求
     */
    public void unlock(String equipmentNum) {
        // An empty or null door number shows door_info_err and sends no request.
        if (TextUtils.isEmpty(equipmentNum)) {
            showToast(R.string.door_info_err);
            return;
        }
        // The progress dialog shown in onBefore is hidden on success, on error, or by
        // unlockU9YZX's callbacks when the request falls back.
        OkHttpRequest.unlock(this, equipmentNum, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                // The record is flagged unlocked whenever the result code passes Utils.isState;
                // data "true" gives the success toast, otherwise the server's message is shown.
                if (Utils.isState(resultString.getResultCode())) {
                    mRecord.setIsUnlock(true);
                    hideProgressDialog();
                    if ("true".equals(resultString.getData())) {
                        showToast(R.string.unlock_successful);
                    } else {
                        showToast(resultString.getMsg());
                    }
                } else {
                    //接口开锁失败，尝试通过云呼叫透传数据开锁
                    unlockU9YZX(resultString.getMsg());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                hideProgressDialog();
            }
        });
    }

    /**
     * 通过云呼叫透传数据开锁
     */
    private void unlockU9YZX(String msg) {
        // Sends a payload built from the house id to the call peer; success flags the record
        // unlocked, and failure shows the HTTP response message passed in as msg.
        CloudCall.sendTransData(mClient, PublishMsgUtil.getTranslateMsg(SessionCache.get().getHouseId(), ""), new OnSendTransRequestListener() {
            @Override
            public void onSuccess(String transMsg, String s1) {
                showToast(R.string.unlock_successful);
                mRecord.setIsUnlock(true);
                hideProgressDialog();
            }

            @Override
            public void onError(int reason, String s) {
                showToast(msg);
                hideProgressDialog();
            }
        });
    }

    /**
     * Reused by updateTimeTask each second to build the mm:ss text without new buffers.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    /**
     * Posts the first tick at once; stopTimer cancels the pending one and is called from hangup
     * and onDestroy.
     */
    private void startTimer() {
        videoStartTime = System.currentTimeMillis();
        mHandler.post(updateTimeTask);
    }

    private void stopTimer() {
        mHandler.removeCallbacks(updateTimeTask);
    }

    /**
     * Shows the timer and formats elapsed seconds as zero-padded minutes and seconds, e.g. 125 s
     * gives min 2, sec 5, "02:05"; past 99 minutes the minutes widen, 6000 s giving "100:00". It
     * reposts itself every 1000 ms until removed.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            ll_timer.setVisibility(View.VISIBLE);
            int time = (int) ((System.currentTimeMillis() - videoStartTime) / 1000);
            int min = time / 60;
            int sec = time % 60;
            stringBuilder.setLength(0);
            if (min < 10) {
                stringBuilder.append("0");
            }
            stringBuilder.append(String.valueOf(min));
            stringBuilder.append(":");
            if (sec < 10) {
                stringBuilder.append("0");
            }
            stringBuilder.append(String.valueOf(sec));
            tv_timer.setText(stringBuilder.toString());
            mHandler.postDelayed(this, 1000);
        }
    };
}
