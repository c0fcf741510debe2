/*
 * Binds each HouseCarView to a row showing the split plate and three buttons: delete, edit and
 * lock toggle. Delete and lock send the car's ID to the presenter. Edit passes item.getHouseCar()
 * to the presenter's view, cast to CPCarListInterface, through jump2Edit.
 */
package com.cymenia.cloudparking.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.HouseCarView;
import com.cymenia.cloudparking.mvp.presenter.CPCarListActivityPresenter;
import com.cymenia.cloudparking.mvp.viewInterface.CPCarListInterface;

import java.util.List;

public class CPCarListAdapter
        extends BaseQuickAdapter<HouseCarView> {
    private final String TAG = getClass().getSimpleName();

    private CPCarListActivityPresenter mPresenter;

    public CPCarListAdapter(CPCarListActivityPresenter mPresenter, List<HouseCarView> data) {
        super(R.layout.item_cp_car, data);
        this.mPresenter = mPresenter;
    }

    @Override
    protected void convert(BaseViewHolder helper, final HouseCarView item) {
        // The first character of the plate goes to one text view and the rest to another, so the
        // plate must not be empty.
        helper.setText(R.id.txt_car_reg_code, item.getCarNo().substring(0, 1))
                .setText(R.id.txt_car_number_plate, item.getCarNo().substring(1))
                .setOnClickListener(R.id.btn_car_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.delCar(item.getID());
                    }
                })
                .setOnClickListener(R.id.btn_car_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CPCarListInterface) mPresenter.getView()).jump2Edit(item.getHouseCar());
                    }
                })
                .setOnClickListener(R.id.btn_car_lock, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requests the opposite of the lock state the row was bound with; the icon
                        // below changes only when the row is bound again.
                        mPresenter.updateCarLock(item.getID(), !item.isLockState());
                    }
                });

        // A locked car shows ic_lock and an unlocked one ic_unlock.
        helper.setBackgroundRes(R.id.btn_car_lock,
                item.isLockState() ? R.drawable.ic_lock : R.drawable.ic_unlock);
    }
}
