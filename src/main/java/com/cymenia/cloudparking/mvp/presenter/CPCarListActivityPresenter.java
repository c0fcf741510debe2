/*
 * Sends a car row's delete or lock change and, on success, shows the server's message and
 * refreshes the car list. Both requests end in the same reply handler.
 */
package com.cymenia.cloudparking.mvp.presenter;

import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.cymenia.cloudparking.http.ParkingRequest;
import com.cymenia.cloudparking.mvp.viewInterface.CPCarListInterface;

import okhttp3.Call;
import okhttp3.Response;

/** The car rows' actions: delete a car, lock it in or unlock it. */
public class CPCarListActivityPresenter extends CPBasePresenter<CPCarListInterface> {

    public void delCar(String id) {
        ParkingRequest.delCar(this, id, changed);
    }

    public void updateCarLock(String id, boolean lock) {
        ParkingRequest.lockCar(this, id, lock, changed);
    }

    /**
     * One callback instance serves both requests, since either ends the same way. A failed reply
     * is toasted by check, and an ended session does nothing here.
     */
    private final JsonCallback<ResultString> changed = new JsonCallback<ResultString>() {
        @Override
        public void onSuccess(ResultString result, Call call, Response response) {
            if (isViewAttached() && check(result.getResultCode(), result.getMsg()) == OK) {
                showMsg(result.getMsg());
                getView().refresh();
            }
        }
    };
}
