/*
 * Lists door-entry devices, each row showing a name, a video button and an unlock button. Devices
 * whose type is not "2K3K" count as U9 and get a working video-call button. The icons highlight
 * the door saved as the shortcut, using the saved flag that says whether the shortcut is video or
 * unlock. Unlock sends an HTTP request, and if the server's result code fails for a U9 door it
 * retries by sending a message through CloudCall. A successful unlock in an access-door list then
 * asks for an offer and may open it. isOpenDoor is shared by all rows and drops taps while a
 * request is running.
 */
package com.welmelor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.call.CloudCall;
import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.NetWorkTools;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.activity.CallVideoActivity;
import com.welmelor.app.activity.OpenMarketActivity;
import com.welmelor.app.entity.EquipmentDoor;
import com.welmelor.app.entity.OpenMarketInfo;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.CommonViewHolder;
import com.welmelor.app.smarthome.until.LoadingDialog;
import com.welmelor.app.utils.PublishMsgUtil;
import com.welmelor.app.utils.Utils;
import com.yzxtcp.listener.OnSendTransRequestListener;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class OneKeyAdapter extends BaseAdapter {

    private static final String TAG = "OneKeyAdapter";

    /**
     * May be null, in which case getCount reports zero rows.
     */
    private List<EquipmentDoor> mDoorList;
    /**
     * Optional; showDialog and hideDialog do nothing when it is null.
     */
    private LoadingDialog mDialog;
    private Context mContext;
    /**
     * Set only by the four-argument constructor; the three-argument one leaves it false, so no
     * offer is fetched after unlocking.
     */
    private boolean isAccessDoor; // 是否是门禁展示
    /**
     * One flag for the whole adapter, so while any row's request runs, taps on every row's unlock
     * button are ignored.
     */
    private boolean isOpenDoor; // 是否开门中

    private static final String EDGE_ERROR = "2G 网络下无法呼叫";
    private static final String NETSTATE_ERROR = "网络连接错误，请检查网络是否已连接";

    public OneKeyAdapter(Context mContext, List<EquipmentDoor> mDoorList, LoadingDialog mDialog, boolean isAccessDoor) {
        this.mDoorList = mDoorList;
        this.mContext = mContext;
        this.mDialog = mDialog;
        this.isAccessDoor = isAccessDoor;
    }

    public OneKeyAdapter(Context context, List<EquipmentDoor> doorList, LoadingDialog mDialog) {
        this.mDoorList = doorList;
        this.mDialog = mDialog;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDoorList == null ? 0 : mDoorList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDoorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommonViewHolder cvh = CommonViewHolder.createCVH(convertView, parent, R.layout.access_door_item);

        TextView tv = cvh.getTv(R.id.tv_u9_name);
        ImageView imgV = cvh.getIv(R.id.iv_u9_video);
        ImageView imgOpenDoor = cvh.getIv(R.id.iv_u9_unlock);

        final EquipmentDoor equipmentDoor = mDoorList.get(position);
        final String mName = equipmentDoor.getEquipmentName();
        final String mDevNum = equipmentDoor.getEquipmentNum();
        // Example: type "2K3K" gives false, and that row gets a grey, unclickable video icon. Any
        // other type, null included, is treated as U9.
        final boolean isU9 = !"2K3K".equals(equipmentDoor.getEquipmentType()); // 非 2K3K 型号即为 U9 门禁

        tv.setText(mName == null ? "" : mName);

        // True only when this row's device number equals the saved "shortcutNum"; a null number
        // never matches.
        boolean isShortcutDoor = mDevNum != null && mDevNum.equals(SPUtils.get().getString("shortcutNum"));
        boolean isShortcutVideo = SPUtils.get().getBoolean("isShortcutVideo");

        if (isU9) { // u9
            imgV.setClickable(true);
            // Example: a U9 shortcut row with isShortcutVideo false shows the selected unlock icon
            // and the normal video icon; with it true, the selections swap.
            imgOpenDoor.setImageResource(isShortcutDoor && !isShortcutVideo ?
                    R.drawable.ic_unlock_selected : R.drawable.ic_main_open);
            imgV.setImageResource(isShortcutDoor && isShortcutVideo ?
                    R.drawable.ic_u9vedio_selected : R.drawable.ic_u9vedio_clickable);
            // A new listener is set on each bind, because a recycled row view may belong to a
            // different door.
            imgV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // video

                    // The checks run in order (network type, stored call token, cloud connection,
                    // door details), and the first one to fail shows a toast and stops the call.
                    if (!checkNetwork()) {
                        return;
                    }

                    Log.d(TAG, "onClick: 视频");
                    String yzxToken = SPUtils.get().getString("yzxToken");
                    if (TextUtils.isEmpty(yzxToken)) {
                        showToast(R.string.open_call);
                        return;
                    }
                    if (!CloudCall.isConnected()) {
                        showToast(R.string.network_busy_try_later);
                        return;
                    }
                    if (TextUtils.isEmpty(equipmentDoor.getTalkName())
                            || TextUtils.isEmpty(mName)
                            || TextUtils.isEmpty(mDevNum)) {
                        showToast(R.string.door_info_err);
                        return;
                    }
                    // Starts an outgoing call, passing the door's talk name as the client to dial
                    // along with its name and number.
                    Intent intent = new Intent(mContext, CallVideoActivity.class);
                    intent.putExtra("is_call_out", true);
                    intent.putExtra("call_client", equipmentDoor.getTalkName());
                    intent.putExtra("call_name", mName);
                    intent.putExtra("call_num", mDevNum);
                    mContext.startActivity(intent);
                }
            });
        } else {
            imgV.setImageResource(R.drawable.ic_u9vedio_unclickable);
            imgV.setClickable(false);
            // Non-U9 rows have no video option, so only the unlock icon reflects the shortcut.
            imgOpenDoor.setImageResource(isShortcutDoor ? R.drawable.ic_unlock_selected : R.drawable.ic_unlock_nor);
        }

        imgOpenDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // open
                if (isOpenDoor) { // 上次请求未完成，暂不触发
                    return;
                }
                // The device number is sent as the unlock request's open type.
                unlock(equipmentDoor.getEquipmentNum(), equipmentDoor.getTalkName(), isU9);

            }
        });

        return cvh.convertView;
    }

    /**
     * onBefore shows the dialog and sets isOpenDoor, and onAfter clears the flag. The U9 fallback
     * leaves the dialog for its own callbacks to close, and every other path closes it here.
     */
    private void unlock(final String openType, final String mTalkName, final boolean isU9) {

        OkHttpRequest.unlock(this, openType, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showDialog();
                isOpenDoor = true;
            }

            @Override
            public void onSuccess(ResultString result, Call call, Response response) {
                // The server did not accept the request. A U9 door tries the cloud channel and
                // passes the server message on, so a failed retry can show it.
                if (!Utils.isState(result.getResultCode())) {
                    // U9 doors fall back to unlocking via the cloud call channel
                    if (isU9) {
                        unlockU9YZX(mTalkName, result.getMsg());
                    } else {
                        hideDialog();
                    }
                    return;
                }

                // The door opened only when data is the string "true"; any other value, null
                // included, shows the server's message instead.
                if ("true".equals(result.getData())) {
                    showToast(R.string.unlock_successful);
                    if (isAccessDoor) {
                        openMarket();
                    }
                } else {
                    showToast(result.getMsg());
                }
                hideDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On a request error, only the dialog is closed here beyond the base handling.
                super.onError(call, response, e);
                hideDialog();
            }

            @Override
            public void onAfter(ResultString result, Exception e) {
                isOpenDoor = false;
            }
        });
    }

    /**
     * Sends a message built from the current house id to the door's talk name. Success shows the
     * unlock toast, closes the dialog and, on an access-door list, fetches the offer. Failure
     * shows the HTTP message passed in, not the cloud error.
     */
    private void unlockU9YZX(String doorTalkName, final String msg) {
        CloudCall.sendTransData(doorTalkName, PublishMsgUtil.getTranslateMsg(SessionCache.get().getHouseId(), ""), new OnSendTransRequestListener() {
            @Override
            public void onSuccess(String requestId, String response) {
                Log.d(TAG, "onSuccess: " + requestId + ", " + response);
                showToast(R.string.unlock_successful);
                hideDialog();
                if (isAccessDoor) {
                    openMarket();
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                Log.d(TAG, "onError: " + errorMsg);
                showToast(msg);
                hideDialog();
            }
        });
    }

    private boolean checkNetwork() {
        // Type 0 shows NETSTATE_ERROR and type 2 shows EDGE_ERROR, and both block the call; any
        // other type passes.
        int netWorkType = NetWorkTools.getCurrentNetWorkType(mContext);
        if (netWorkType == 0) {
            showToast(NETSTATE_ERROR);
            return false;
        } else if (netWorkType == 2) {
            showToast(EDGE_ERROR);
            return false;
        }
        return true;
    }

    /**
     * 开门红包
     */
    private void openMarket() {

        // isOpenDoor is set again here, so unlock taps stay blocked until this request finishes.
        OkHttpRequest.getOpenMarketInfo(this, new JsonCallback<ResultObj<OpenMarketInfo>>() {
            @Override
            public void onBefore(BaseRequest request) {
                isOpenDoor = true;
            }

            @Override
            public void onSuccess(ResultObj<OpenMarketInfo> result, Call call, Response response) {

                // A failed code or a missing offer only logs, and no screen is opened.
                if (!Utils.isState(result.getResultCode()) || result.getData() == null) {
                    Log.d(TAG, "onSuccess: " + result.getMsg());
                    return;
                }

                OpenMarketInfo openMarketInfo = result.getData();

                if (TextUtils.isEmpty(openMarketInfo.getId()) || TextUtils.isEmpty(openMarketInfo.getUrl())) {
                    Log.d(TAG, "onSuccess: id url  posturl is null");
                } else {
                    // The offer is opened only when both its id and url are present. The image URL
                    // joins the result's idnName with the offer's posturl.
                    Intent intent = new Intent(mContext, OpenMarketActivity.class);
                    intent.putExtra("imageUrl", result.getIdnName() + openMarketInfo.getPosturl());
                    intent.putExtra("url", openMarketInfo.getUrl());
                    intent.putExtra("redPacketId", openMarketInfo.getId());
                    // mContext must be an Activity here, because the next step casts it so the
                    // host screen can be finished once the offer screen starts.
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Log.d(TAG, "onError: ");
            }

            @Override
            public void onAfter(ResultObj<OpenMarketInfo> result, Exception e) {
                isOpenDoor = false;
            }
        });
    }

    private void showDialog() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    private void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(@StringRes int resId) {
        // The toasts for both resource ids and plain strings use mContext and a short duration.
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

}
