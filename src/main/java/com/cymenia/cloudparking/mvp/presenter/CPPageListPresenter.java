package com.cymenia.cloudparking.mvp.presenter;

import com.brirolor.global.entity.ResultList;
import com.cymenia.cloudparking.mvp.viewInterface.CPListInterface;

import java.util.List;

/** A paged list whose reply is the page's rows: the records, the VIP cards, the messages. */
public abstract class CPPageListPresenter<V extends CPListInterface<T>, T> extends CPListPresenter<V, T> {

    /**
     * A page's reply, the screen attached: OK shows all rows and stops load-more after the last
     * page, the end of the session closes the screen, another failure is failed().
     */
    protected void onPage(ResultList<T> result) {
        switch (check(result.getResultCode(), result.getMsg())) {
            case OK:
                List<T> rows = result.getData();
                getView().setData(addPage(rows));
                if (isLastPage(rows)) {
                    getView().stopLoadMore();
                }
                break;
            case LOGOUT:
                getView().toFinish();
                break;
            default:
                failed();
                break;
        }
    }

    /** A page that failed or got no reply, the screen attached. */
    protected abstract void failed();
}
