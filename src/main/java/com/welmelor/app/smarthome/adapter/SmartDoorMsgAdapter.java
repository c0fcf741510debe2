/*
 * Shows door-lock unlock records as rows with a fixed lock icon, an open-type line and a time
 * line. Each line is built by formatting a string resource with a field of the record. Records are
 * copied in through setData, and positions index that private copy.
 */
package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolor.smarthome.bean.SmartDoorMsg;
import com.welmelor.app.R;
import com.welmelor.app.ui.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

// 门锁开锁日志适配器类
public class SmartDoorMsgAdapter extends BaseAdapter {
    private Context context;
    private List<SmartDoorMsg> mList = new ArrayList<>();

    public SmartDoorMsgAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the contents in place. A null list clears them, but the view is notified only when
     * a list is given.
     */
    public void setData(List<SmartDoorMsg> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        CommonViewHolder holder = CommonViewHolder.createCVH(convertView,viewGroup,R.layout.item_smart_warn_msg);
        // The icon is the same for every record.
        holder.getIv(R.id.iv_smart_warn).setImageResource(R.drawable.ic_smart_door);
        TextView tvlog = holder.getTv(R.id.tv_smart_warn_content);
        TextView tvtime = holder.getTv(R.id.tv_smart_warn_time);
        // A null record leaves both text lines as they were on the recycled view.
        SmartDoorMsg msg = mList.get(position);
        if (msg != null) {
            String str = msg.getOpenTypeStr();
            String ctime = msg.getCtime();
            // Null fields become empty strings before formatting, because String.format would
            // otherwise print "null". For example, a record without ctime formats string_time with
            // "".
            tvlog.setText(String.format(context.getString(R.string.string_type),str==null?"":str));
            tvtime.setText(String.format(context.getString(R.string.string_time),ctime==null?"":ctime));
        }
        return holder.convertView;
    }
}
