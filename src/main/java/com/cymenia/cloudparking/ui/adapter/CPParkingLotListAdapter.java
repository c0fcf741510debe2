/*
 * Binds each ParkingLotView to one item_cp_parking_lot row for CPNearbyListActivity.
 */
package com.cymenia.cloudparking.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingLotView;

import java.util.List;

/** Parking lot row: name, address and free spaces. */
public class CPParkingLotListAdapter extends BaseQuickAdapter<ParkingLotView> {

    public CPParkingLotListAdapter(List<ParkingLotView> data) {
        super(R.layout.item_cp_parking_lot, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ParkingLotView item) {
        // The free count is getTotalTemp put into the cp_free_spaces string; the name and address
        // go in as they come.
        helper.setText(R.id.txt_lot_name, item.getPL_Name())
                .setText(R.id.txt_lot_address, item.getAddress())
                .setText(R.id.txt_lot_free, mContext.getString(R.string.cp_free_spaces, item.getTotalTemp()));
    }
}
