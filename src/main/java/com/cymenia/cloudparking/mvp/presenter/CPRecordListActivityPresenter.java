package com.cymenia.cloudparking.mvp.presenter;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingRecordView;
import com.cymenia.cloudparking.http.ParkingRequest;
import com.cymenia.cloudparking.mvp.viewInterface.CPRecordListInterface;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/** The user's parking records, a page at a time. */
public class CPRecordListActivityPresenter extends CPPageListPresenter<CPRecordListInterface, ParkingRecordView> {

    /**
     * Loads the current page; reload starts again at page 1 (the first load and the reload after
     * the orders changed).
     */
    public void getRecordList(boolean reload) {
        if (reload) {
            setCurPage(1);
        }
        ParkingRequest.getRecordList(this, getCurPage(), PAGE_SIZE, new JsonCallback<ResultList<ParkingRecordView>>() {
            @Override
            public void onSuccess(ResultList<ParkingRecordView> result, Call call, Response response) {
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
        if (getCurPage() > 1) {
            pageFailed();
            getView().showLoadMoreErr();
        } else {
            getView().setData(new ArrayList<>(mList));
        }
    }

    /** A record's row asks for its orders. */
    public void showRelatedOrder(String recordId) {
        if (isViewAttached()) {
            getView().showRelatedOrder(recordId);
        }
    }
}
