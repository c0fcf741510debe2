/*
 * Renders DevInfo records as control_dev_item rows with a device image, an on/off switch image and
 * a name, and lets the switch send a command. devCode picks the image pair and whether the switch
 * is visible. Status picks on or off, with any value above zero counting as on. Tapping the switch
 * calls the static CtrlInfraredActivity._control with the row's record and a value chosen from its
 * status. Views are recycled through a ViewHolder in the tag, and the list setters only swap the
 * reference, so the caller must call notifyDataSetChanged after them.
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
import com.welmelor.app.smarthome.activity.CtrlInfraredActivity;
import com.welmelor.app.smarthome.entity.DevInfo;

import java.util.List;

public class ElecticadapterLan extends BaseAdapter {

    private List<DevInfo> mLists;
    private Context mContext;
    private LayoutInflater inflater;

    public ElecticadapterLan(Context context, List<DevInfo> list) {
        this.mContext = context;
        this.mLists = list;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * setList and setLists do the same thing: keep the given reference without copying it or
     * notifying the view. A null argument gives zero rows.
     */
    public void setList(List<DevInfo> list) {
        this.mLists = list;
    }

    public void setLists(List<DevInfo> mlist) {
        this.mLists = mlist;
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
        // holder, so the child views are looked up once per view.
        if (view == null) {
            view = inflater.inflate(R.layout.control_dev_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final DevInfo devInfo = mLists.get(i);
        // only switchable device types show the on/off button
        if (devInfo.getDevCode() == 0//主控
                || devInfo.getDevCode() == 6//电灯
                || devInfo.getDevCode() == 9//插座
                || devInfo.getDevCode() == 21//电灯
                || devInfo.getDevCode() == 22//LED灯
                || devInfo.getDevCode() == 23) {//其他
            holder.imgControlSwitch.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the switch's space so rows line up alike. Both
            // branches set visibility because a recycled view may come from a row of another code.
            holder.imgControlSwitch.setVisibility(View.INVISIBLE);
        }

        // Sets the switch icon from status for every code before the per-code cases. For example,
        // status 100 gives on_btn, while 0 and -1 both give off_btn. The cases below repeat this
        // for the switchable codes with the same outcome.
        if (devInfo.getStatus() > 0) {
            holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
        } else {
            holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
        }
        // Replaced on each bind so it captures this row's record, and status is read when the tap
        // happens. Above zero sends 0, exactly zero sends 100, and a negative status shows the
        // gai_she_bei_bu_zai_xian toast and sends nothing. For example, a record with status 0
        // leads to _control(devInfo, 100). An INVISIBLE switch gets no taps, so only rows of the
        // six listed codes reach this.
        holder.imgControlSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (devInfo.getStatus() > 0) {
                    CtrlInfraredActivity._control(devInfo, 0);
                } else if (devInfo.getStatus() == 0) {
                    CtrlInfraredActivity._control(devInfo, 100);
                } else {
                    ToastUtils.showShort(mContext, R.string.gai_she_bei_bu_zai_xian);
                }
            }
        });

        if (devInfo != null) {
            // Chooses the device image by code, each case picking an on or off drawable from the
            // same status test as above. Codes 1 and 8 share the kong_tiao images, 2 and 18 share
            // dian_shi, and 6 and 21 share dian_deng. A code with no case leaves the image as it
            // was, so a recycled row keeps the image of the row it last showed.
            switch (devInfo.getDevCode()) {
                case 0://主控
                    if (devInfo.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.zhu_kong_on);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
                    } else {//主控关
                        holder.imgControlDevImg.setImageResource(R.drawable.zhu_kong_off);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
                    }
                    break;
                case 1://空调
                case 8:
                    if (devInfo.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.kong_tiao_on);
                    } else {//空调关
                        holder.imgControlDevImg.setImageResource(R.drawable.kong_tiao_off);
                    }
                    break;

                case 2://电视
                case 18:
                    if (devInfo.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.dian_shi_on);
                    } else {//电视关
                        holder.imgControlDevImg.setImageResource(R.drawable.dian_shi_off);
                    }
                    break;

                // Code 3 uses topbox_1 for on and topbox_2 for off. Codes 4 and 5 follow the same
                // pattern with their own small_icon drawables. These codes set only the image, and
                // their switch stays hidden.
                case 3://机顶盒
                    if (devInfo.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.topbox_1_small_icon);
                    } else {//机顶盒关
                        holder.imgControlDevImg.setImageResource(R.drawable.topbox_2_small_icon);
                    }
                    break;

                case 4://DVD
                    if (devInfo.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.dvd_1_small_icon);
                    } else {//DVD关
                        holder.imgControlDevImg.setImageResource(R.drawable.dvd_2_small_icon);
                    }
                    break;

                case 5://自定义
                    if (devInfo.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.custom_on_small_icon);
                    } else {
                        holder.imgControlDevImg.setImageResource(R.drawable.custom_off_small_icon);
                    }
                    break;

                // For codes with a visible switch, the case sets the switch icon again along with
                // the image, matching the status test above.
                case 6://电灯
                    if (devInfo.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.dian_deng_on);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
                    } else {
                        holder.imgControlDevImg.setImageResource(R.drawable.dian_deng_off);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
                    }
                    break;
                case 9://插座
                    if (devInfo.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.cha_zuo_on);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
                    } else {//插座关
                        holder.imgControlDevImg.setImageResource(R.drawable.cha_zuo_off);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
                    }
                    break;

                case 10://窗帘
                    if (devInfo.getStatus() > 0) {
                        holder.imgControlDevImg.setImageResource(R.drawable.chuan_lian_on);
                    } else {//窗帘关
                        holder.imgControlDevImg.setImageResource(R.drawable.chuan_lian_off);
                    }
                    break;

                case 21://电灯
                    if (devInfo.getStatus() > 0) {//电灯开
                        holder.imgControlDevImg.setImageResource(R.drawable.dian_deng_on);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
                    } else {//电灯关
                        holder.imgControlDevImg.setImageResource(R.drawable.dian_deng_off);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
                    }
                    break;
                case 22://LED灯
                    if (devInfo.getStatus() > 0) {//LED灯
                        holder.imgControlDevImg.setImageResource(R.drawable.led_on);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
                    } else {
                        holder.imgControlDevImg.setImageResource(R.drawable.led_off);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
                    }
                    break;
                case 7://吊灯
                    if (devInfo.getStatus() > 0) {//吊灯开
                        holder.imgControlDevImg.setImageResource(R.drawable.diao_deng_on);
                    } else {//吊灯关
                        holder.imgControlDevImg.setImageResource(R.drawable.diao_deng_off);
                    }
                    break;
                case 23://其他
                    if (devInfo.getStatus() > 0) {//其他开
                        holder.imgControlDevImg.setImageResource(R.drawable.qita_on);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_btn));
                    } else {//其他关
                        holder.imgControlDevImg.setImageResource(R.drawable.qita_off);
                        holder.imgControlSwitch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_btn));
                    }
                    break;
            }

            holder.txtControlDevName.setText(devInfo.getDevName());
        }
        return view;
    }

    /**
     * Caches the three child views of one row, looked up once when the row is inflated and read
     * back from the tag whenever the view is reused.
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
