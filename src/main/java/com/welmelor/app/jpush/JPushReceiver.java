/*
 * Receives JPush SDK broadcasts and turns each action into a JPushMsg built from the intent's
 * extras. A registration broadcast only records and logs the id. A pass-through message goes to
 * sendBroadcast, which parses its JSON extras and sends an app-wide refresh broadcast. A received
 * notification is only logged, and an opened notification goes to pushIntent, which may open an H5
 * page. Both handlers read the same extras JSON string but parse it into different entity types.
 */
package com.welmelor.app.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.util.TimeUtil;
import com.cymenia.cloudparking.entity.push.Extras;
import com.welmelor.app.activityh5.H5PushActivity;
import com.welmelor.app.entity.PushExtras;
import com.welmelor.app.utils.Utils;

/**
 * 自定义 JPush Receiver
 */
public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPushReceiver";
    /**
     * Static so it outlives the receiver instance, since Android creates a new one for each
     * broadcast; in this code it is only written and logged.
     */
    private static String mRegId;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Created before the action check, so the connection-change and registration branches
        // leave it empty and unused.
        JPushMsg msg = new JPushMsg();
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        Log.i(TAG, "action " + action);
        if (action.equals(JPushInterface.ACTION_CONNECTION_CHANGE)) {
            //无需处理
        } else if (action.equals(JPushInterface.ACTION_REGISTRATION_ID)) {
            mRegId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.i(TAG, "RegId " + mRegId);
        } else if (action.equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            msg.setId(bundle.getString(JPushInterface.EXTRA_MSG_ID));
            msg.setTitle(bundle.getString(JPushInterface.EXTRA_TITLE));
            msg.setContent(bundle.getString(JPushInterface.EXTRA_MESSAGE));
            msg.setExtras(bundle.getString(JPushInterface.EXTRA_EXTRA));
            msg.setType(bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE));
            msg.setFile(bundle.getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH));
            Log.i(TAG, "自定义消息 " + msg.toString());
            // Passes false so the background branch in sendBroadcast runs.
            sendBroadcast(context, msg, false);//服务器下发的透传消息
        } else if (action.equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
            msg.setId(bundle.getString(JPushInterface.EXTRA_MSG_ID));
            msg.setTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
            msg.setContent(bundle.getString(JPushInterface.EXTRA_ALERT));
            msg.setExtras(bundle.getString(JPushInterface.EXTRA_EXTRA));
            msg.setType(bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE));
            // getInt yields 0 when the key is absent.
            msg.setNotificationId(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));//通知栏id
            msg.setFileHtml(bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH));
            msg.setFiles(bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_RES));
            Log.i(TAG, "通知消息 " + msg.toString()); //通知消息
        } else if (action.equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
            msg.setId(bundle.getString(JPushInterface.EXTRA_MSG_ID));
            msg.setTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
            msg.setContent(bundle.getString(JPushInterface.EXTRA_ALERT));
            msg.setExtras(bundle.getString(JPushInterface.EXTRA_EXTRA));
            msg.setNotificationId(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
            Log.i(TAG, "通知被点击 " + msg.toString());
            pushIntent(context, msg);
        }
    }

    private void pushIntent(Context context, JPushMsg msg) {
        // Missing or empty extras mean there is nothing to route, so no JSON parse is tried.
        if (msg == null || TextUtils.isEmpty(msg.getExtras())) return;
        PushExtras pushExtras = JsonConvert.fromJson(msg.getExtras(), PushExtras.class);

        if (pushExtras == null || pushExtras.getType() == null) return;

        // Only type "td" acts; any other type, e.g. "ad", falls to default and the tap opens
        // nothing from here.
        switch (pushExtras.getType()) {
            case "td": {
                String url = pushExtras.getUrl();
                // A url such as "page/list" without "http" is skipped; one starting with "https"
                // passes because it contains "http".
                if (url != null && url.contains("http")) {
                    // The receiver's context is not an Activity, so Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start one; Utils.getH5Url transforms the url
                    // before it is put under the "url" extra.
                    context.startActivity(new Intent(context, H5PushActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("url", Utils.getH5Url(url)));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 发送 Extras 透传信息 Broadcast
     */
    void sendBroadcast(Context context, final JPushMsg msg, boolean isActivity) {
        if (msg == null) return;
        Gson gson = new Gson();
        // Gson returns null for null or empty input, which the next check turns into an early
        // return.
        Extras extras = gson.fromJson(msg.getExtras(), Extras.class);
        if (extras == null) {
            return;
        }
        // Copies the SDK-level fields onto the parsed extras, so the logged record carries id,
        // title and content as well as the server's JSON fields.
        extras.setId(msg.getId());
        extras.setTitle(msg.getTitle());
        extras.setContent(msg.getContent());
        extras.getAction();
        // The only caller in this file passes false; the true path does nothing further.
        if (!isActivity) {
            //后台处理服务器的透传消息
            context.sendBroadcast(new Intent("com.brirolor.cp.msg.refresh"));
            // Stamps the time the message arrived on this device, after the refresh broadcast has
            // gone out.
            extras.setReceptionTime(TimeUtil.getCurrentTime());
            Log.i(TAG, "save push msg 2 local " + extras.toString());
        }

    }

}
