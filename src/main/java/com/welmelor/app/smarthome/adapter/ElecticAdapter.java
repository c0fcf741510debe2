/*
 * Renders Sondev records as rows of the control_dev_item layout: a device image, an on/off switch
 * image and a name. Each record's op_deviceType picks the image pair and whether the switch is
 * shown. Its status picks on or off, with any value above zero counting as on. Rows reuse views
 * through a ViewHolder in the view tag, so every bind has to reset what an earlier row may have
 * set. setLists only swaps the list reference, so the caller must call notifyDataSetChanged
 * afterwards for the rows to refresh.
 */
package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.global.util.ToastUtils;
import com.welmelor.app.R;
import com.welmelor.app.smarthome.entity.Sondev;

import java.util.List;

public class ElecticAdapter extends BaseAdapter {

    private Context mContext;
    private List<Sondev> mLists;
    private LayoutInflater inflater;

    public ElecticAdapter(Context mContext, List<Sondev> mLists) {
        this.mContext = mContext;
        this.mLists = mLists;
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the given reference as is, without copying it or notifying the view. Passing null
     * makes getCount report zero rows.
     */
    public void setLists(List<Sondev> mLists) {
        this.mLists = mLists;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so no item or row view is asked for.
        return mLists == null ? 0 : mLists.size();
    }

    @Override
    public Object getItem(int i) {
        return this.mLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // Inflates and tags a holder only for a fresh row; a recycled view already carries its
        // holder, which saves repeated findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.control_dev_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }
        final Sondev info = mLists.get(i);
        // only switchable device types show the on/off button
        if (info.getOp_deviceType() == 0//主控
                || info.getOp_deviceType() == 6//电灯
                || info.getOp_deviceType() == 9//插座
                || info.getOp_deviceType() == 21//电灯
                || info.getOp_deviceType() == 22//LED灯
                || info.getOp_deviceType() == 23) {//其他
            holder.imgControlSwitch.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the switch's space, so rows of every type line up
            // alike. Visibility is set on both branches because the view may be recycled from a
            // row of another type.
            holder.imgControlSwitch.setVisibility(View.INVISIBLE);
        }

        // Sets the switch icon from status for every type before the per-type cases. For example,
        // status 1 gives on_btn, while 0 or -1 give off_btn. The cases below set it again for the
        // switchable types with the same outcome.
        if (info.getStatus() > 0) {
            holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
        } else {
            holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
        }
        // Replaced on each bind so it captures this row's record. Only a negative status does
        // anything, showing the gai_she_bei_bu_zai_xian short toast; zero or a positive status
        // produces no action in this listener. An INVISIBLE switch gets no taps, so only rows of
        // the six listed types can reach it.
        holder.imgControlSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (info.getStatus() < 0) {
                    ToastUtils.showShort(mContext, R.string.gai_she_bei_bu_zai_xian);
                }
            }
        });

        if (info != null) {
            // Chooses the device image by type, each case picking an _on or _off drawable from the
            // same status test as above. Types 8, 18, 10 and 7 set only the image and keep the
            // switch icon set earlier. A type with no case leaves the image as it was, so a
            // recycled row keeps the image of the row it last showed.
            switch (info.getOp_deviceType()) {
                case 0://主控
                    if (info.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.zhu_kong_on);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
                    } else {//主控关
                        holder.imgControlDevImg.setImageResource(R.drawable.zhu_kong_off);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
                    }
                    break;
                case 8://空调
                    if (info.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.kong_tiao_on);
                    } else {//空调关
                        holder.imgControlDevImg.setImageResource(R.drawable.kong_tiao_off);
                    }
                    break;

                case 18://电视
                    if (info.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.dian_shi_on);
                    } else {//电视关
                        holder.imgControlDevImg.setImageResource(R.drawable.dian_shi_off);
                    }
                    break;

                case 9://插座
                    if (info.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.cha_zuo_on);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
                    } else {//插座关
                        holder.imgControlDevImg.setImageResource(R.drawable.cha_zuo_off);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
                    }
                    break;

                case 10://窗帘
                    if (info.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.chuan_lian_on);
                    } else {//窗帘关
                        holder.imgControlDevImg.setImageResource(R.drawable.chuan_lian_off);
                    }
                    break;

                case 21://电灯
                    if (info.getStatus() > 0) {//电灯开
                        holder.imgControlDevImg.setImageResource(R.drawable.dian_deng_on);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
                    } else {//电灯关
                        holder.imgControlDevImg.setImageResource(R.drawable.dian_deng_off);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
                    }
                    break;
                case 22://LED灯
                    if (info.getStatus() > 0) {//LED灯
                        holder.imgControlDevImg.setImageResource(R.drawable.led_on);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
                    } else {
                        holder.imgControlDevImg.setImageResource(R.drawable.led_off);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
                    }
                    break;
                case 7://吊灯
                    if (info.getStatus() > 0) {//吊灯开
                        holder.imgControlDevImg.setImageResource(R.drawable.diao_deng_on);
                    } else {//吊灯关
                        holder.imgControlDevImg.setImageResource(R.drawable.diao_deng_off);
                    }
                    break;
                case 23://其他
                    if (info.getStatus() > 0) {//其他开
                        holder.imgControlDevImg.setImageResource(R.drawable.qita_on);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
                    } else {//其他关
                        holder.imgControlDevImg.setImageResource(R.drawable.qita_off);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
                    }
                    break;
                // Uses the same dian_deng drawables as type 21, so the two types look alike in the
                // list.
                case 6://电灯
                    if (info.getStatus() > 0) {//电灯开
                        holder.imgControlDevImg.setImageResource(R.drawable.dian_deng_on);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
                    } else {
                        holder.imgControlDevImg.setImageResource(R.drawable.dian_deng_off);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
                    }
                    break;
            }

            holder.txtControlDevName.setText(info.getDevName());
        }
        return view;
    }

    /**
     * Caches the three child views of one row, looked up once when the row is inflated and then
     * read back from the tag on reuse.
     */
    class ViewHolder {
        ImageView imgControlDevImg;//设备图片
        ImageView imgControlSwitch;//开关
        TextView txtControlDevName;//名称

        public ViewHolder(View v) {
            imgControlDevImg = (ImageView) v.findViewById(R.id.imgControlDevImg);
            imgControlSwitch = (ImageView) v.findViewById(R.id.imgControlSwitch);
            txtControlDevName = (TextView) v.findViewById(R.id.txtControlDevName);
        }
    }
}
