package com.cymenia.cloudparking.mvp.presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging of the parking lists: pages of PAGE_SIZE rows, counted from 1. Page 1 replaces the rows
 * held, a later page is added after them.
 */
public abstract class CPListPresenter<V, T> extends CPBasePresenter<V> {

    /** Rows per page; the screens open load-more with the same size. */
    public static final int PAGE_SIZE = 20;

    private int mCurPage = 1;
    protected final List<T> mList = new ArrayList<>();

    public int getCurPage() {
        return mCurPage;
    }

    public void setCurPage(int curPage) {
        mCurPage = curPage;
    }

    public void addCurPage() {
        mCurPage++;
    }

    /**
     * Puts the current page's rows in place and returns a copy of all rows for the screen.
     */
    protected List<T> addPage(List<T> rows) {
        if (mCurPage <= 1) {
            mList.clear();
        }
        if (rows != null) {
            mList.addAll(rows);
        }
        return new ArrayList<>(mList);
    }

    /** A page shorter than PAGE_SIZE is the last one. */
    protected static boolean isLastPage(List<?> rows) {
        return rows == null || rows.size() < PAGE_SIZE;
    }

    /** A load-more that failed asks for the same page the next time. */
    protected void pageFailed() {
        if (mCurPage > 1) {
            mCurPage--;
        }
    }
}
