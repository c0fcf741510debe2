/*
 * Lets the user pick a room and bind it: initData loads the rooms into a field list and a ListView
 * of their names, a tap asks for confirmation in a dialog, and confirming sends the bind request.
 * The field list and the adapter hold the rooms in the same order, which lets a tapped position
 * pick the room. The bind request closes the screen only on success.
 */
package com.welmelor.app.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.entity.CommunityRoom;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.CommonDialog;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Binds the user to a room of the community: the rooms come from the server, the picked one is
 * sent for the property's review (door access opens once it is audited).
 */
public class BindRoomActivity extends BaseActivity {

    private TextView tv_community;
    private ListView lv_room;
    /**
     * Backs the tap handler; only a successful load fills it, so before that it is empty and no
     * row can be tapped.
     */
    private final List<CommunityRoom> rooms = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_room;
    }

    @Override
    protected void initView() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.bind_room);
        tv_community = (TextView) findViewById(R.id.tv_bind_room_community);
        lv_room = (ListView) findViewById(R.id.lv_bind_room);
        lv_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmRoom(rooms.get(position));
            }
        });
    }

    @Override
    protected void initData() {
        OkHttpRequest.getCommunityRoomList(this, new JsonCallback<ResultList<CommunityRoom>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<CommunityRoom> result, Call call, Response response) {
                // Both a success code and a non-empty list are needed; otherwise the server's
                // message shows and the list stays empty.
                if (Utils.isState(result.getResultCode()) && Utils.isListNotNull(result.getData())) {
                    // Cleared first so a second load does not add the rooms twice.
                    rooms.clear();
                    rooms.addAll(result.getData());
                    // The community line shows the first room's community name; the check above
                    // ensures there is at least one room.
                    tv_community.setText(rooms.get(0).getComName());
                    List<String> names = new ArrayList<>();
                    for (CommunityRoom room : rooms) {
                        names.add(room.getName());
                    }
                    // The adapter holds its own names list, not rooms, so any change to rooms must
                    // come with a new adapter or taps will no longer match rows.
                    lv_room.setAdapter(new ArrayAdapter<>(BindRoomActivity.this, R.layout.item_community, R.id.tv_community, names));
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<CommunityRoom> result, Exception e) {
                hideProgressDialog();
            }
        });
    }

    private void confirmRoom(final CommunityRoom room) {
        final CommonDialog dialog = new CommonDialog(this);
        // The room name fills the %s of the confirm message.
        dialog.setMessage(String.format(getString(R.string.string_confirm_bind_room), room.getName()));
        dialog.setConfirmClickListener(null, new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                dialog.dismiss();
                bindRoom(room);
            }
        });
        dialog.show();
    }

    private void bindRoom(CommunityRoom room) {
        OkHttpRequest.bindCommunityRoom(this, room.getId(), new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString result, Call call, Response response) {
                // The server's message shows in every case; a success code also closes the screen,
                // and a failing one keeps it open for another pick.
                showToast(result.getMsg());
                if (Utils.isState(result.getResultCode())) {
                    finish();
                }
            }

            @Override
            public void onAfter(ResultString result, Exception e) {
                hideProgressDialog();
            }
        });
    }
}
