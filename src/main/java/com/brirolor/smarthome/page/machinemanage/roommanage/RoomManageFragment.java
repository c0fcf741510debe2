/*
 * Reads the rooms of the controlled machine with searchRoom into mRoomList, which RoomAdapter
 * shows. Reads use the held Equipment's LAN IP, number and password. The first load, each pull and
 * each finished change re-run refresh. RoomEditDialog handles both adding and editing. It sends
 * addRoom, editRoom or deleteRoom; on success done() closes it and reloads the list, and on
 * failure fail() keeps it open. Each request is preceded by a controlled-machine check.
 */
package com.brirolor.smarthome.page.machinemanage.roommanage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Room;
import com.brirolor.areasdk.sdk.callback.AddRoomCallBack;
import com.brirolor.areasdk.sdk.callback.DeleteRoomCallBack;
import com.brirolor.areasdk.sdk.callback.EditRoomCallBack;
import com.brirolor.areasdk.sdk.callback.SearchRoomCallBack;
import com.brirolor.code.ui.dialog.TipDialog;
import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.CheckMachineFragment;
import com.brirolor.smarthome.ui.CommonDialog;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.MSwipeRefreshLayout;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 房间管理: the rooms of the machine under control, read from it over the LAN; the right button
 * adds one, a row's edit button renames it, changes its kind or deletes it.
 */
public class RoomManageFragment extends CheckMachineFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /** The kinds of room; a room's type is its index here. */
    private static final String[] ROOM_TYPES = {"客厅", "卧室", "厨房", "餐厅", "书房", "卫生间", "阳台", "其他"};

    private CustomToolBar toolBal;
    private MSwipeRefreshLayout srl_roomManage;
    /**
     * Holds the rows shown. It is replaced only in refresh's success callback, followed by
     * notifyDataSetChanged.
     */
    private final List<Room> mRoomList = new ArrayList<>();
    private RoomAdapter mAdapter;

    @Override
    protected Object setLayout() {
        return R.layout.fragment_room_manage;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        toolBal = findView(R.id.toolBal);
        srl_roomManage = findView(R.id.srl_roomManage);
        RecyclerView rcv_roomManage = findView(R.id.rcv_roomManage);
        rcv_roomManage.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv_roomManage.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mAdapter = new RoomAdapter();
        rcv_roomManage.setAdapter(mAdapter);

        toolBal.getLeftBtn().setOnClickListener(this);
        toolBal.getRightBtn().setOnClickListener(this);
        srl_roomManage.setOnRefreshListener(this);
        // The first load shows the loading dialog; later pulls rely on the swipe spinner instead.
        refresh(true);
    }

    private void refresh(boolean showLoading) {
        if (!checkControllingMachine()) {
            // With no machine to ask, no callback will come, so the swipe spinner is stopped here.
            srl_roomManage.setRefreshing(false);
            return;
        }
        if (showLoading) {
            LoadingUtil.showLoadingDialog(getContext());
        }
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // The request carries the LAN IP, device number and device password of the held Equipment.
        AreaNetClient.searchRoom(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), new SearchRoomCallBack() {
            @Override
            public void onSuccess(List<Room> rooms) {
                // The loading dialog is closed before the isAlive() check, so it is dismissed even
                // if the page has gone.
                LoadingUtil.stopLoadingDialog();
                if (isAlive()) {
                    srl_roomManage.setRefreshing(false);
                    mRoomList.clear();
                    // The list is replaced rather than appended to, so rooms no longer on the
                    // machine disappear.
                    mRoomList.addAll(rooms);
                    mAdapter.notifyDataSetChanged();
                    if (rooms.isEmpty()) {
                        // An empty answer still counts as success: the list is cleared and a toast
                        // reports no rooms.
                        showShort("无房间");
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                LoadingUtil.stopLoadingDialog();
                if (isAlive()) {
                    srl_roomManage.setRefreshing(false);
                    // SmartHomeAreaUtil turns the code into the error text, and the old rows are
                    // kept.
                    showShort("获取房间失败:" + SmartHomeAreaUtil.getErrMsg(errCode));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == toolBal.getLeftBtn().getId()) {
            pop();
        } else if (id == toolBal.getRightBtn().getId()) {
            if (checkControllingMachine()) {
                // A null room opens the dialog in add mode.
                new RoomEditDialog(getContext(), null).show();
            }
        }
    }

    @Override
    public void onRefresh() {
        refresh(false);
    }

    /** After a change the list is read back from the machine. */
    private void roomChanged(String msg) {
        showShort(msg);
        // Reloads without the loading dialog, so the list shows what the machine holds after the
        // change rather than a local edit.
        refresh(false);
    }

    private class RoomAdapter extends LoadMoreRecycleAdapter<RoomAdapter.MHolder> {

        RoomAdapter() {
            // The adapter is built on mRoomList, which its bind method also reads by position.
            super(mRoomList, false);
        }

        @Override
        public MHolder createMViewHolder(ViewGroup parent, int viewType) {
            return new MHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_room_manage, parent, false));
        }

        @Override
        public void onBindMViewHolder(MHolder holder, int position) {
            final Room room = mRoomList.get(position);
            holder.tv_roomName.setText(room.getRoomName());
            // Only the edit area opens the dialog. The listener is set again on each bind, so a
            // reused holder edits the room at its current position.
            holder.vg_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkControllingMachine()) {
                        new RoomEditDialog(getContext(), room).show();
                    }
                }
            });
        }

        @Override
        public int getItemType(int position) {
            return 0;
        }

        class MHolder extends RecyclerView.ViewHolder {
            TextView tv_roomName;
            ViewGroup vg_edit;

            MHolder(View itemView) {
                super(itemView);
                tv_roomName = (TextView) itemView.findViewById(R.id.tv_roomName);
                vg_edit = (ViewGroup) itemView.findViewById(R.id.vg_edit);
            }
        }
    }

    /**
     * Adds a room (room null) or edits / deletes one: its name and kind.
     */
    private class RoomEditDialog extends CommonDialog {

        /**
         * Null in add mode; otherwise the room as listed, whose ID edit and delete send.
         */
        private final Room ROOM;
        private EditText edt_roomName;
        private Spinner spinner_roomType;

        RoomEditDialog(@NonNull Context context, Room room) {
            super(context);
            ROOM = room;
        }

        @Override
        protected Object setRootLayout() {
            return R.layout.dialog_room_edit;
        }

        @Override
        protected String setTitle() {
            return ROOM == null ? "添加房间" : "编辑房间";
        }

        @Override
        protected void initViews(View rootView) {
            edt_roomName = (EditText) rootView.findViewById(R.id.edt_roomName);
            spinner_roomType = (Spinner) rootView.findViewById(R.id.spinner_roomType);
            spinner_roomType.setAdapter(new ArrayAdapter<>(CONTEXT, R.layout.item_spinner_dialog, R.id.tv_name,
                    Arrays.asList(ROOM_TYPES)));
            if (ROOM != null) {
                edt_roomName.setText(ROOM.getRoomName());
                // Puts the cursor after the current name.
                edt_roomName.setSelection(ROOM.getRoomName().length());
                int type = ROOM.getRoomType();
                // A type outside ROOM_TYPES, such as 9 or -1, falls back to index 0. Type 3
                // selects the fourth entry.
                spinner_roomType.setSelection(type >= 0 && type < ROOM_TYPES.length ? type : 0);
            } else {
                // In add mode there is nothing to delete, and delete() reads ROOM's ID, so the
                // delete button is hidden.
                rootView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
            }
        }

        @Override
        protected void initListeners(View rootView) {
            rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            rootView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation first; cancel leaves the edit dialog open.
                    showTipDialog("确定删除该房间？", true, new TipDialog.TipClickCallBack() {
                        @Override
                        public void onConfirm() {
                            delete();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
        }

        private void save() {
            // The name is trimmed, so a name of only spaces counts as empty and is refused before
            // any request.
            String name = edt_roomName.getText().toString().trim();
            if (name.isEmpty()) {
                Toast.makeText(CONTEXT, "房间名称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // The check runs again at save time, not only when the dialog was opened; a false
            // result stops the save.
            if (!checkControllingEquipment()) {
                return;
            }
            Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            Room room = new Room();
            room.setRoomName(name);
            // The spinner position is stored as the type, in ROOM_TYPES index order.
            room.setRoomType(spinner_roomType.getSelectedItemPosition());
            LoadingUtil.showLoadingDialog(CONTEXT, false);
            if (ROOM == null) {
                AreaNetClient.addRoom(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), room, new AddRoomCallBack() {
                    @Override
                    public void onSuccess() {
                        done("添加成功");
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        fail(errCode);
                    }
                });
            } else {
                // The edit sends a new Room carrying the old ID, so the machine knows which room
                // to change.
                room.setRoomID(ROOM.getRoomID());
                AreaNetClient.editRoom(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), room, new EditRoomCallBack() {
                    @Override
                    public void onSuccess() {
                        done("修改成功");
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        fail(errCode);
                    }
                });
            }
        }

        private void delete() {
            if (!checkControllingEquipment()) {
                return;
            }
            Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            LoadingUtil.showLoadingDialog(CONTEXT, false);
            // Delete sends only the ID of the room the dialog was opened for.
            AreaNetClient.deleteRoom(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), ROOM.getRoomID(), new DeleteRoomCallBack() {
                @Override
                public void onSuccess() {
                    done("删除成功");
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    fail(errCode);
                }
            });
        }

        private void done(String msg) {
            LoadingUtil.stopLoadingDialog();
            // The dialog closes on success. The toast and reload go through the outer fragment,
            // and only while it is still alive.
            cancel();
            if (RoomManageFragment.this.isAlive()) {
                roomChanged(msg);
            }
        }

        private void fail(int errCode) {
            // On failure the dialog stays open with its input, so the name can be fixed and sent
            // again. Code -16 gets a name-length message; other codes get SmartHomeAreaUtil's
            // text.
            LoadingUtil.stopLoadingDialog();
            Toast.makeText(CONTEXT, errCode == -16 ? "名字长度错误" : SmartHomeAreaUtil.getErrMsg(errCode), Toast.LENGTH_SHORT).show();
        }
    }
}
