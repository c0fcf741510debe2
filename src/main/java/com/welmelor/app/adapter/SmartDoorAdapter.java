/*
 * Backs a ListView of smart door locks that shows each lock's name, maker and model, with icons to
 * edit or delete it. Editing starts SmartDoorModifyActivity with the lock serialized to JSON;
 * deleting goes from a confirmation CommonDialog to an OkHttpRequest.deleteSmartDoor call. While
 * that request runs, the shared LoadingDialog is shown. When the result code is accepted, a
 * SmartEvent(205) is posted on the default EventBus and the list is not changed here; any other
 * result shows the server message in a toast.
 */
package com.welmelor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.welmelor.app.R;
import com.welmelor.app.activity.SmartDoorModifyActivity;
import com.welmelor.app.entity.SmartDoor;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.CommonDialog;
import com.welmelor.app.ui.CommonViewHolder;
import com.welmelor.app.smarthome.until.LoadingDialog;
import com.welmelor.app.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class SmartDoorAdapter extends BaseAdapter {
    private static final String TAG = "SmartDoorAdapter";
    private Context context;
    /**
     * The same List instance the constructor received; setItem clears and refills it, so the
     * caller's list sees those changes too.
     */
    private List<SmartDoor> list;
    /**
     * Loading indicator supplied by the caller and shown around the delete request; inside
     * showDeleteDialog, a local CommonDialog with the same name hides it.
     */
    private LoadingDialog dialog;

    public SmartDoorAdapter(Context context, List<SmartDoor> list, LoadingDialog dialog) {
        this.context = context;
        this.list = list;
        this.dialog = dialog;
    }

    public void setItem(List<SmartDoor> list) {
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.createCVH(convertView, parent, R.layout.item_smart_door);

        TextView nameTv = holder.getTv(R.id.tv_smart_door_name);
        TextView factoryTv = holder.getTv(R.id.tv_smart_door_factory);
        TextView typeTv = holder.getTv(R.id.tv_smart_door_type);
        ImageView modifyIv = holder.getIv(R.id.iv_smart_door_modify);
        ImageView deleteIv = holder.getIv(R.id.iv_smart_door_delete);

        final SmartDoor doorInfo = list.get(position);

        nameTv.setText(doorInfo.getName());
        // A null maker or model becomes an empty string before formatting, so the placeholder
        // never prints "null".
        factoryTv.setText(String.format(context.getString(R.string.string_door_factory), doorInfo.getCs_name() == null ? "" : doorInfo.getCs_name()));
        typeTv.setText(String.format(context.getString(R.string.string_door_type), doorInfo.getModel() == null ? "" : doorInfo.getModel()));

        modifyIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 修改门锁");
                Intent intent = new Intent(context, SmartDoorModifyActivity.class);
                // The whole SmartDoor goes through JsonConvert.toJson, so the edit screen receives
                // a JSON string under the "smartDoor" extra, not a Serializable.
                intent.putExtra("smartDoor", JsonConvert.toJson(doorInfo));
                context.startActivity(intent);
            }
        });

        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(doorInfo.getId());
            }
        });

        return holder.convertView;
    }

    /**
     * 弹出删除门锁提示对话框
     */
    private void showDeleteDialog(final String doorId) {
        // This local dialog shadows the LoadingDialog field within this method, so
        // dialog.dismiss() on confirm closes the confirmation, and the request is started only
        // after that.
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle(context.getString(R.string.delete_smart_door));
        dialog.setMessage("");//提示信息
        dialog.setConfirmClickListener(null, new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                dialog.dismiss();
                deleteSmartDoor(doorId);
            }
        });
        dialog.show();
    }

    /**
     * 删除门锁
     */
    private void deleteSmartDoor(String doorId) {
        OkHttpRequest.deleteSmartDoor(context, doorId, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                // Here dialog means the LoadingDialog field, because nothing shadows it in
                // deleteSmartDoor; onAfter dismisses that same dialog.
                dialog.show();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                // Only a code accepted by Utils.isState counts as success; even then this adapter
                // does not remove the row itself and only posts SmartEvent(205).
                if (Utils.isState(resultString.getResultCode())) {
                    EventBus.getDefault().post(new SmartEvent(205));
                } else {
                    Toast.makeText(context, resultString.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                dialog.dismiss();
            }
        });
    }
}
