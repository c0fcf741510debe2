// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): a push client kept in memory
// (registration id, alias, tags, stopped, notifications on show). There is no push server: a run or
// test hands a message in through deliverMessage / deliverNotification / openNotification, which
// broadcast it to the app's receiver in the form JPushReceiver reads, as the SDK would.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_RICHPUSH_FILE_PATH = "cn.jpush.android.FILE_PATH";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_RICHPUSH_HTML_PATH = "cn.jpush.android.HTML_PATH";
    public static final String EXTRA_RICHPUSH_HTML_RES = "cn.jpush.android.HTML_RES";

    private static boolean debugMode;
    private static String registrationId;
    private static boolean stopped;
    private static String alias;
    private static Set<String> tags = new HashSet<>();
    private static int lastNotificationId;
    /** notifications on show, by id: the extras they were received with */
    private static final Map<Integer, Bundle> shown = new LinkedHashMap<>();

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers this install once: it gets a registration id, announced to the app's receiver. */
    public static void init(Context context) {
        String id;
        synchronized (JPushInterface.class) {
            if (registrationId != null) {
                return;
            }
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            id = registrationId;
        }
        Bundle extras = new Bundle();
        extras.putString(EXTRA_REGISTRATION_ID, id);
        broadcast(context, ACTION_REGISTRATION_ID, extras);
    }

    /** "" until init has registered. */
    public static synchronized String getRegistrationID(Context context) {
        return registrationId == null ? "" : registrationId;
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized void clearAllNotifications(Context context) {
        shown.clear();
    }

    /** Keeps alias and tags; the answer (code 0) comes on the main thread, as from the server. */
    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
                                       final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            alias = newAlias;
            tags = newTags == null ? new HashSet<String>() : new HashSet<>(newTags);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.gotResult(0, newAlias, newTags);
                }
            }
        });
    }

    // ---- for runs and tests: what the push server would send ----

    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    /** A custom message; false when push is not registered or stopped, so nothing arrives. */
    public static boolean deliverMessage(Context context, String msgId, String title, String message,
                                         String extrasJson, String contentType) {
        if (!receiving()) {
            return false;
        }
        Bundle extras = new Bundle();
        extras.putString(EXTRA_MSG_ID, msgId);
        extras.putString(EXTRA_TITLE, title);
        extras.putString(EXTRA_MESSAGE, message);
        extras.putString(EXTRA_EXTRA, extrasJson);
        extras.putString(EXTRA_CONTENT_TYPE, contentType);
        broadcast(context, ACTION_MESSAGE_RECEIVED, extras);
        return true;
    }

    /** A notification shown in the bar; returns its id, or -1 when nothing arrives. */
    public static int deliverNotification(Context context, String msgId, String title, String alert,
                                           String extrasJson) {
        if (!receiving()) {
            return -1;
        }
        Bundle extras = new Bundle();
        extras.putString(EXTRA_MSG_ID, msgId);
        extras.putString(EXTRA_NOTIFICATION_TITLE, title);
        extras.putString(EXTRA_ALERT, alert);
        extras.putString(EXTRA_EXTRA, extrasJson);
        int id;
        synchronized (JPushInterface.class) {
            id = ++lastNotificationId;
            extras.putInt(EXTRA_NOTIFICATION_ID, id);
            shown.put(id, extras);
        }
        broadcast(context, ACTION_NOTIFICATION_RECEIVED, extras);
        return id;
    }

    /** The user taps a notification on show; false when there is no such notification. */
    public static boolean openNotification(Context context, int notificationId) {
        Bundle extras;
        synchronized (JPushInterface.class) {
            extras = shown.remove(notificationId);
        }
        if (extras == null) {
            return false;
        }
        broadcast(context, ACTION_NOTIFICATION_OPENED, extras);
        return true;
    }

    private static synchronized boolean receiving() {
        return registrationId != null && !stopped;
    }

    private static void broadcast(Context context, String action, Bundle extras) {
        if (debugMode) {
            Log.d("JPush", "broadcast " + action + " " + extras);
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }
}
