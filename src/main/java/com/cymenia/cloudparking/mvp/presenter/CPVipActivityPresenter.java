/*
 * Fills the VIP screen. getUserName loads the header: the user's name and two month-card counts.
 * getCardList loads the car cards page by page through onPage. A header reply for an ended session
 * closes the screen. A failed header leaves the screen as it is, with the message toasted by
 * check.
 */
package com.cymenia.cloudparking.mvp.presenter;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.cymenia.cloudparking.entity.cloudparkingentity.HouseCarCardView;
import com.cymenia.cloudparking.http.ParkingRequest;
import com.cymenia.cloudparking.mvp.viewInterface.CPVipInterface;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/** The user's VIP car cards, a page at a time, and the header: name and month-card counts. */
public class CPVipActivityPresenter extends CPPageListPresenter<CPVipInterface, HouseCarCardView> {

    /** The header as the server sends it. */
    static class VipInfo {
        String name;
        /**
         * The counts stay text as sent, and the screen gets them unchanged.
         */
        String monthCount;
        String monthDueCount;
    }

    public void getUserName() {
        ParkingRequest.getVipInfo(this, new JsonCallback<ResultObj<VipInfo>>() {
            @Override
            public void onSuccess(ResultObj<VipInfo> result, Call call, Response response) {
                if (!isViewAttached()) {
                    return;
                }
                int state = check(result.getResultCode(), result.getMsg());
                if (state == OK) {
                    VipInfo info = result.getData();
                    getView().setUserName(info.name);
                    getView().setCardCount(info.monthCount, info.monthDueCount);
                } else if (state == LOGOUT) {
                    getView().toFinish();
                }
            }
        });
    }

    /** Loads the current page; reload starts again at page 1. */
    public void getCardList(boolean reload) {
        // Page 1 makes addPage replace the held cards instead of appending to them.
        if (reload) {
            setCurPage(1);
        }
        ParkingRequest.getCarCardList(this, getCurPage(), PAGE_SIZE, new JsonCallback<ResultList<HouseCarCardView>>() {
            @Override
            public void onSuccess(ResultList<HouseCarCardView> result, Call call, Response response) {
                if (isViewAttached()) {
                    onPage(result);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (isViewAttached()) {
                    failed();
                }
            }
        });
    }

    @Override
    protected void failed() {
        // A failed load-more steps the page back and shows the load-more error. A failed first
        // page hands the screen a copy of the cards held, so it stops waiting.
        if (getCurPage() > 1) {
            pageFailed();
            getView().showLoadMoreErr();
        } else {
            getView().setData(new ArrayList<>(mList));
        }
    }
}
