/*
 * Keeps the messages of the chosen type page by page and lets the user delete one message or all
 * of them. Page replies go through onPage of the base class. Delete removes the row from the held
 * list before the server answers, and reads the list again from page 1 if the server refuses or
 * gives no reply. Clear empties the held list only once the server confirms.
 */
package com.cymenia.cloudparking.mvp.presenter;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.cymenia.cloudparking.entity.push.Extras;
import com.cymenia.cloudparking.http.ParkingRequest;
import com.cymenia.cloudparking.mvp.viewInterface.CPMsgListInterface;

import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Response;

/** The parking messages of one type (1 pay, 2 notification), a page at a time; delete, clear. */
public class CPMsgListActivityPresenter extends CPPageListPresenter<CPMsgListInterface, Extras> {

    /**
     * Sent with every list and clear request. It starts at 1, the payment messages.
     */
    private int mType = 1;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /** Loads the current page. */
    public void getData() {
        // Asks for the page held in getCurPage(); reload sets it to 1 before calling.
        ParkingRequest.getMsgList(this, mType, getCurPage(), PAGE_SIZE, new JsonCallback<ResultList<Extras>>() {
            @Override
            public void onSuccess(ResultList<Extras> result, Call call, Response response) {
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

    /** The list as it was, so the screen stops waiting; a failed page is asked again. */
    @Override
    protected void failed() {
        pageFailed();
        getView().setData(addPage(null));
    }

    /** The row is gone from the screen: deletes it on the server, or shows the list again. */
    public void del(String id) {
        // Drops the first held row with this id at once, so a later page is appended to the list
        // without it.
        for (Iterator<Extras> it = mList.iterator(); it.hasNext(); ) {
            if (it.next().getId().equals(id)) {
                it.remove();
                break;
            }
        }
        ParkingRequest.delMsg(this, id, new JsonCallback<ResultString>() {
            @Override
            public void onSuccess(ResultString result, Call call, Response response) {
                if (!isViewAttached()) {
                    return;
                }
                // OK needs nothing more, because the row is already gone. FAILED reloads page 1 so
                // the row shows again, and LOGOUT closes the screen.
                int state = check(result.getResultCode(), result.getMsg());
                if (state == FAILED) {
                    reload();
                } else if (state == LOGOUT) {
                    getView().toFinish();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // With no reply it is unknown whether the row was deleted, so the list is read
                // again from page 1.
                super.onError(call, response, e);
                if (isViewAttached()) {
                    reload();
                }
            }
        });
    }

    /** Deletes every message of this type. */
    public void clear() {
        ParkingRequest.clearMsg(this, mType, new JsonCallback<ResultString>() {
            @Override
            public void onSuccess(ResultString result, Call call, Response response) {
                if (!isViewAttached()) {
                    return;
                }
                int state = check(result.getResultCode(), result.getMsg());
                if (state == OK) {
                    // Back to page 1, so addPage(null) clears the held rows and hands the screen
                    // an empty list. Load-more then stops, since nothing follows.
                    setCurPage(1);
                    getView().setData(addPage(null));
                    getView().stopLoadMore();
                } else if (state == LOGOUT) {
                    getView().toFinish();
                }
            }
        });
    }

    /**
     * Restarts at page 1, so the reply replaces all held rows.
     */
    private void reload() {
        setCurPage(1);
        getData();
    }
}
