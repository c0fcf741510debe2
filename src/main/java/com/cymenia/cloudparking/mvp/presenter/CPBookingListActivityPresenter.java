/*
 * Runs the two actions of a booking row and reports back to the list screen only while it is
 * attached. A successful cancel shows the server's message and refreshes the list, and a fetched
 * order opens payment.
 */
package com.cymenia.cloudparking.mvp.presenter;

import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.cymenia.cloudparking.entity.cloudparkingentity.PLOrder;
import com.cymenia.cloudparking.http.ParkingRequest;
import com.cymenia.cloudparking.mvp.viewInterface.CPBookingListInterface;

import okhttp3.Call;
import okhttp3.Response;

/** The booking rows' actions: cancel a booking, pay for it. */
public class CPBookingListActivityPresenter extends CPBasePresenter<CPBookingListInterface> {

    public void toCancel(String id) {
        ParkingRequest.cancelBooking(this, id, new JsonCallback<ResultString>() {
            @Override
            public void onSuccess(ResultString result, Call call, Response response) {
                // On failure check has already shown the message. On OK the server's msg is shown
                // as well, then the screen refreshes. An ended session does nothing here.
                if (isViewAttached() && check(result.getResultCode(), result.getMsg()) == OK) {
                    showMsg(result.getMsg());
                    getView().refresh();
                }
            }
        });
    }

    /** Asks for the booking's order and opens it to pay. */
    public void getBookingOrder(String id) {
        ParkingRequest.getBookingOrder(this, id, new JsonCallback<ResultObj<PLOrder>>() {
            @Override
            public void onSuccess(ResultObj<PLOrder> result, Call call, Response response) {
                if (isViewAttached() && check(result.getResultCode(), result.getMsg()) == OK) {
                    // Only an OK reply opens payment. A failure was already toasted by check.
                    getView().toPay(result.getData());
                }
            }
        });
    }
}
