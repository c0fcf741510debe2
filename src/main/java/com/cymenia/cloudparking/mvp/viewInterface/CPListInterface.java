package com.cymenia.cloudparking.mvp.viewInterface;

import java.util.List;

/** A screen of one paged list. */
public interface CPListInterface<T> {

    /** All rows loaded so far. */
    void setData(List<T> rows);

    /** The last page has come. */
    void stopLoadMore();

    void toFinish();
}
