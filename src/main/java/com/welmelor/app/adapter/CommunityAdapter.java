/*
 * Backs a list of one-line rows that each show the name of a province, a city or a community,
 * chosen by flag. Each setData overload replaces one source list and notifies the view. The three
 * overloads that take a flag also set it and null the other two lists. getCount and getView both
 * switch on that same flag, so the flag and the list it names must agree. The one-argument
 * overload keeps the current flag, so its communities are shown only when flag is already 2.
 */
package com.welmelor.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolor.global.entity.Community;
import com.welmelor.app.R;
import com.welmelor.app.entity.BaseCities;
import com.welmelor.app.entity.BaseProvinces;
import com.welmelor.app.ui.CommonViewHolder;

import java.util.List;

/**
 * Shows provinces (flag 0), cities (flag 1) or communities (flag 2).
 */

public class CommunityAdapter extends BaseAdapter {

    /**
     * 0 selects provincesList, 1 citiesList and 2 communityList; any other value gives zero rows.
     * It starts at 0.
     */
    private int flag;
    private List<BaseProvinces> provincesList;
    private List<BaseCities> citiesList;
    private List<Community> communityList;

    public void setData(List<Community> communityList) {
        this.communityList = communityList;
        notifyDataSetChanged();
    }

    public void setData(int flag, List<Community> communityList){

        this.communityList=communityList;
        this.flag=flag;
        provincesList=null;
        citiesList=null;
        notifyDataSetChanged();
    }

    public void setData(List<BaseProvinces> provincesList, int flag){
        this.provincesList=provincesList;
        this.flag=flag;
        communityList=null;
        citiesList=null;
        notifyDataSetChanged();
    }

    public void setData(List<BaseCities> citiesList, int flag, String defaultCode){
        this.citiesList=citiesList;
        this.flag=flag;
        communityList=null;
        provincesList=null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // Example: after setData(cities, 1), flag is 1 and the count is cities.size(); the other
        // two lists were nulled and play no part.
        if (flag == 0) {

            return provincesList != null ? provincesList.size() : 0;
        } else if(flag == 1) {

            return citiesList != null ? citiesList.size() : 0;
        }else if(flag == 2){
            return communityList != null ? communityList.size() : 0;
        }else{
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row layout holds one text view; whatever view the holder wraps is returned below.
        CommonViewHolder cvh = CommonViewHolder.createCVH(convertView, parent, R.layout.item_community);
        TextView tvCommunity = cvh.getTv(R.id.tv_community);

        // getView is asked only for positions below getCount, so the list chosen here has at least
        // position + 1 entries. Cities show getText() while the other two show getName().
        if (flag == 0) {
            tvCommunity.setText(provincesList.get(position).getName());
        } else if (flag == 1) {
            tvCommunity.setText(citiesList.get(position).getText());
        } else if (flag == 2) {
            tvCommunity.setText(communityList.get(position).getName());
        }

        return cvh.convertView;
    }
}
