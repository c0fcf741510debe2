/*
 * Loads one parking record with its orders, page by page, and fetches the record's unpaid order
 * for payment. Each page reply carries the record again. It is kept so that a failed first-page
 * load can redraw the screen from it and the rows held. An ended session closes the screen with
 * RESULT_CLOSED.
 */
package com.cymenia.cloudparking.mvp.presenter;

import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.cymenia.cloudparking.entity.cloudparkingentity.PLOrder;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingRecordOrderView;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingRecordView;
import com.cymenia.cloudparking.http.ParkingRequest;
import com.cymenia.cloudparking.mvp.viewInterface.CPOrderListInterface;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/** One parking record and its orders, a page at a time; the record's unpaid order to pay. */
public class CPOrderListActivityPresenter extends CPListPresenter<CPOrderListInterface, ParkingRecordOrderView> {

    /** Result for the record list when this screen closes without a change. */
    private static final int RESULT_CLOSED = -200;

    /** A page of the server's answer: the record, and a page of its orders. */
    static class RecordOrders {
        /**
         * Orders may be null. addPage and isLastPage both take null as no rows, which ends
         * load-more.
         */
        ParkingRecordView Record;
        List<ParkingRecordOrderView> Orders;
    }

    /**
     * Sent with every request of this screen, so it is set before the first getOrderList.
     */
    private String mRecordId;
    /**
     * The last record received, null until a page succeeds. failed() needs it to redraw page 1.
     */
    private ParkingRecordView mRecord;

    public String getRecordId() {
        return mRecordId;
    }

    public void setRecordId(String recordId) {
        mRecordId = recordId;
    }

    /** Loads the current page; reload starts again at page 1 (the first load, after paying). */
    public void getOrderList(boolean reload) {
        // Page 1 makes addPage replace the held orders instead of appending to them.
        if (reload) {
            setCurPage(1);
        }
        ParkingRequest.getOrderList(this, mRecordId, getCurPage(), PAGE_SIZE, new JsonCallback<ResultObj<RecordOrders>>() {
            @Override
            public void onSuccess(ResultObj<RecordOrders> result, Call call, Response response) {
                if (!isViewAttached()) {
                    return;
                }
                switch (check(result.getResultCode(), result.getMsg())) {
                    case OK:
                        // The record is taken from every page reply, so the screen gets the latest
                        // record with each page.
                        mRecord = result.getData().Record;
                        List<ParkingRecordOrderView> rows = result.getData().Orders;
                        getView().setData(mRecord, addPage(rows));
                        // A page with fewer than PAGE_SIZE orders, for example 7 of 20, is the
                        // last one, so load-more stops.
                        if (isLastPage(rows)) {
                            getView().stopLoadMore();
                        }
                        break;
                    case LOGOUT:
                        getView().toFinish(RESULT_CLOSED);
                        break;
                    default:
                        failed();
                        break;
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

    private void failed() {
        // A failed load-more steps back a page, so if page 3 fails, 2 becomes current again and
        // the next load-more asks for 3 once more.
        if (getCurPage() > 1) {
            pageFailed();
            getView().showLoadMoreErr();
        } else if (mRecord != null) {
            getView().setData(mRecord, new ArrayList<>(mList));
        }
    }

    /** Asks for the record's unpaid order and opens it to pay. */
    public void getOrderInfo() {
        ParkingRequest.getOrderInfo(this, mRecordId, new JsonCallback<ResultObj<PLOrder>>() {
            @Override
            public void onSuccess(ResultObj<PLOrder> result, Call call, Response response) {
                if (!isViewAttached()) {
                    return;
                }
                // Only OK opens payment. A failure is toasted by check, and an ended session
                // closes the screen.
                int state = check(result.getResultCode(), result.getMsg());
                if (state == OK) {
                    getView().toPay(result.getData());
                } else if (state == LOGOUT) {
                    getView().toFinish(RESULT_CLOSED);
                }
            }
        });
    }
}
