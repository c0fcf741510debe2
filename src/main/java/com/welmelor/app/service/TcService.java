/*
 * Keeps a cloud call SDK running for the app and turns its callbacks into screens. onCreate
 * registers this service as the SDK listener before starting the SDK, and onDestroy stops it.
 * onStartCommand switches a foreground "keep running" notification on or off from an int extra and
 * asks to be restarted with START_STICKY. When a connection fails, certain reason codes force a
 * logout to LoginActivity, while any other reason schedules a reconnect check through mHandler ten
 * seconds later. Incoming calls are matched against a stored door list and, if a complete entry is
 * found, open CallVideoActivity with the caller's details.
 */
package com.welmelor.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirolor.call.CloudCall;
import com.brirolor.call.CloudCallListener;
import com.brirolor.call.CloudCallService;
import com.brirolor.call.UcsReason;
import com.brirolor.call.log.CustomLog;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.activity.CallVideoActivity;
import com.welmelor.app.activity.LoginActivity;
import com.welmelor.app.entity.EquipmentDoor;
import com.yzx.api.UCSCameraType;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 通话服务
 */
public class TcService extends Service implements CloudCallListener {

    private static final String TAG = "TcService";

    /**
     * Intent extra keys: KEY_START_ACTION is read in onStartCommand, and the call keys are written
     * onto the call screen intent in onIncomingCall.
     */
    public static final String KEY_START_ACTION = "start_action";
    public static final String KEY_CALL_CLIENT = "call_client";
    public static final String KEY_CALL_NAME = "call_name";
    public static final String KEY_CALL_NUM = "call_num";
    public static final String KEY_IS_APP_START = "is_app_start";
    public static final String KEY_IS_CALL_OUT = "is_call_out";

    /**
     * Message codes for mHandler; separate from the ACTION_ codes below, which travel as the
     * KEY_START_ACTION extra.
     */
    public static final int SHOW_MSG = 10;
    public static final int CHECK_CALL_CONNECTED = 11;
    public static final int ACTION_KEEP_RUN_STOP = 12;
    public static final int ACTION_KEEP_RUN_START = 13;

    /**
     * Public and static so other classes can read whether the foreground mode was requested;
     * within this class it is set only in onStartCommand.
     */
    public static boolean isKeepRun = false;

    private static final int FOREGROUND_ID = 1000;
    /**
     * 5 * 60 * 1000 = 300000 ms, the five-minute pause between checks in YZXConnectThread.
     */
    private static final int RECONNECTION_TIME = 5 * 60 * 1000;
    private static final int NOTIFY_CODE = 777;
    private static final int NOTIFY_CODE2 = 773;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, the
     * main thread, so messages run there, where a Toast can be shown, whichever thread posted
     * them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, so a message callback or handleMessage sees each
            // message before the switch.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case SHOW_MSG:
                    // arg1 carries a string resource id, so makeText uses its resource-id
                    // overload.
                    Toast.makeText(TcService.this, msg.arg1, Toast.LENGTH_LONG).show();
                    break;
                case CHECK_CALL_CONNECTED:
                    // Reconnects only if still down when the delayed message arrives; a failed
                    // connect is logged and no further check is scheduled here.
                    if (!CloudCall.isConnected()) {
                        try {
                            CustomLog.d(TAG, "dispatchMessage: Disconnect and try to reconnection");
                            CloudCall.connect();
                        } catch (Exception e) {
                            CustomLog.w(TAG, "dispatchMessage: Disconnect and reconnection failed", e);
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public TcService() {
        CustomLog.d(TAG, "tc service");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        CustomLog.d(TAG, "onCreate: ");
        CloudCallService.addCloudCallListener(this);
        // The listener is registered first, so callbacks raised while the SDK starts already reach
        // this service.
        CloudCallService.startSDK(TcService.this, true);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CustomLog.i(TAG, "onStartCommand: " + flags + " / " + startId);
        if (intent != null) {
            // A start with no action extra gets 0, matches neither case and changes nothing.
            int action = intent.getIntExtra(KEY_START_ACTION, 0);
            switch (action) {
                case ACTION_KEEP_RUN_STOP:
                    CustomLog.d(TAG, "stopKeepRun: ");
                    isKeepRun = false;
                    // Passing true also removes the ongoing notification posted by startKeepRun.
                    stopForeground(true);
                    break;
                case ACTION_KEEP_RUN_START:
                    isKeepRun = true;
                    startKeepRun();
                    break;
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which the null check above handles.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        CustomLog.d(TAG, "onDestroy: ");
        CloudCallService.stopSDK(TcService.this);
        // The thread field may be null; interrupting it wakes it from sleep and ends its loop.
        if (yzxConnectThread != null) yzxConnectThread.interrupt();
        super.onDestroy();
    }

    @Override
    public void singlePass(int count) {

    }

    @Override
    public void onAlerting(String callID) {

    }

    @Override
    public void onAnswer(String callID) {

    }

    @Override
    public void onHangUp(String callID, UcsReason reason) {

    }

    @Override
    public void onDialFailed(String callID, UcsReason reason) {

    }

    @Override
    public void onNetWorkState(final int netState) {

    }

    @Override
    public void onCameraCapture(String devID) {
    }

    @Override
    public void connectionSuccess() {
        CustomLog.d(TAG, "connectionSuccess: ");
    }

    @Override
    public void connectionFialure(UcsReason ucsReason) {
        CustomLog.d(TAG, "connectionFialure: " + ucsReason.getReason() + " / " + ucsReason.getMsg());
        // For the seven listed codes, e.g. 300005, a toast is shown, the call client is
        // uninitialised and LoginActivity opens with isLogout true; a code not in the list, e.g.
        // 300001, takes the else branch.
        if (ucsReason.getReason() == 300207 || ucsReason.getReason() == 300005 ||
                ucsReason.getReason() == 300006 || ucsReason.getReason() == 300007 ||
                ucsReason.getReason() == 300009 || ucsReason.getReason() == 300014
                || ucsReason.getReason() == 300015) {
            //这种情况不再重连
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_MSG, R.string.your_account_login_in_other_places, -1));
            CloudCall.uninit();
            // NEW_TASK is required because a Service is not an Activity context.
            startActivity(new Intent(this, LoginActivity.class)
                    .putExtra("isLogout", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            CustomLog.d(TAG, "connectionFialure: delayed 10s to check cloud call connect state");
            // One delayed check after 10000 ms rather than an immediate retry; the
            // CHECK_CALL_CONNECTED case in mHandler performs it.
            mHandler.sendEmptyMessageDelayed(CHECK_CALL_CONNECTED, 10000);
        }

    }

    private YZXConnectThread yzxConnectThread;

    /**
     * Polls every RECONNECTION_TIME and, when disconnected, reconnects with the token stored under
     * "yzxToken"; an empty token only logs.
     */
    private class YZXConnectThread extends Thread {
        @Override
        public void run() {
            while (!interrupted()) {
                Log.d("TcService", "run: YZXConnectThread");
                try {
                    sleep(RECONNECTION_TIME);
                    if (!CloudCall.isConnected()) {
                        Log.d(TAG, "run: CloudCall.isNotConnected");
                        String yzxToken = SPUtils.get().getString("yzxToken");
                        if (!TextUtils.isEmpty(yzxToken)) {
                            Log.d(TAG, "run: CloudCall.connect(yzxToken)");
                            CloudCall.connect(yzxToken);
                        } else {
                            Log.d(TAG, "run: yzxToken is null");
                        }
                    } else {
                        Log.d(TAG, "run: CloudCall.isConnected");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Catching InterruptedException clears the interrupt status; re-interrupting
                    // sets it again, so the while test stops the thread instead of sleeping
                    // another five minutes.
                    interrupt();
                }
            }
        }
    }

    @Override
    public void onIncomingCall(final String callID, final String type, final String from, String nickName, String transData) {
        CustomLog.d(TAG, "onIncomingCall: type=" + type + " / from=" + from + " / transData=" + transData);
        Log.d(TAG, "onIncomingCall:  / from= " + from+" /nickname= " + nickName + " / transData= " + transData);
        // A call from a talk name with no complete stored door entry returns here without opening
        // any screen.
        EquipmentDoor equipmentDoor = getEquipmentDoor(from);
        if (equipmentDoor == null) {
            return;
        }
        Intent intent = new Intent();
        // false marks the call as incoming for the call screen.
        intent.putExtra(TcService.KEY_IS_CALL_OUT, false);
        intent.putExtra(TcService.KEY_CALL_CLIENT, from);
        intent.putExtra(TcService.KEY_CALL_NAME, equipmentDoor.getEquipmentName());
        intent.putExtra(TcService.KEY_CALL_NUM, equipmentDoor.getEquipmentNum());

        // Types "0" and "1" end at the same activity; the two branches differ only in their log
        // line.
        if ("0".equals(type)) {
            Log.d(TAG, "onIncomingCall: CallAudioActivity");
            // There is no voice-only screen: the call screen takes a voice call too.
            intent.setClass(this, CallVideoActivity.class);
        } else if ("1".equals(type)) {
            Log.d(TAG, "onIncomingCall: CallVideoActivity");
            intent.setClass(this, CallVideoActivity.class);
        }
        Log.d(TAG, "onIncomingCall: " + from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * Reads the JSON list stored under "equipment" and returns the first entry whose talk name
     * equals talkName. If that first match lacks an equipment number or name, null comes back
     * without checking later entries; e.g. entries A and B both with talk name "1001", A missing
     * its name, give null even when B is complete. Null also comes back when nothing is stored,
     * the list is empty or nothing matches.
     */
    private EquipmentDoor getEquipmentDoor(String talkName) {
        String equipmentString = SPUtils.get().getString("equipment");
        Gson gson = new Gson();
        Type type = new TypeToken<List<EquipmentDoor>>() {
        }.getType();
        List<EquipmentDoor> equipmentList = gson.fromJson(equipmentString, type);
        if (equipmentList != null && equipmentList.size() > 0) {
            for (EquipmentDoor equipment : equipmentList) {
                if (talkName.equals(equipment.getTalkName())) {
                    if (TextUtils.isEmpty(equipment.getEquipmentNum()) || TextUtils.isEmpty(equipment.getEquipmentName())) {
                        Log.d(TAG, "getEquipmentDoor: n null hangup");
                        return null;
                    }
                    Log.d(TAG, "getEquipmentDoor: ");
                    return equipment;
                }
            }
        }
        return null;
    }

    @Override
    public void onDTMF(final int key) {

    }

    @Override
    public void onRemoteCameraMode(UCSCameraType ucsCameraType) {

    }

    /**
     * Posts an auto-cancelling notification titled with the app name plus the is_dead string,
     * under NOTIFY_CODE2, an id distinct from FOREGROUND_ID.
     */
    private void sendDeadNotification() {
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setTicker(getString(R.string.app_name));
        builder.setContentTitle(getString(R.string.app_name) + getString(R.string.is_dead))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis());
        manager.notify(NOTIFY_CODE2, builder.build()); // 通过通知管理器发送通知
    }

    /**
     * Builds the ongoing notification and promotes the service to the foreground under
     * FOREGROUND_ID; ACTION_KEEP_RUN_STOP undoes this through stopForeground.
     */
    private void startKeepRun() {
        CustomLog.d(TAG, "startKeepRun: ");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setTicker(getString(R.string.app_name));
        builder.setContentTitle(getString(R.string.app_name) + getString(R.string.is_running));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        Log.d(TAG, "startKeepRun: Intent: com.brirolor.smartentry.activity.AccessDoorActivity");
        PendingIntent.getActivity(this, NOTIFY_CODE, new Intent("com.brirolor.smartentry.activity.AccessDoorActivity"), 0);
        builder.setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // Assigning flags replaces any set by the builder, leaving only FLAG_NO_CLEAR so the
        // notification cannot be cleared by the user.
        notification.flags = Notification.FLAG_NO_CLEAR;
        startForeground(FOREGROUND_ID, notification);
    }
}
