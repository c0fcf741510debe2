package com.cymenia.cloudparking.mvp.viewInterface;

import com.cymenia.cloudparking.entity.push.Extras;

import java.util.List;

/** The parking messages of one type. */
public interface CPMsgListInterface {

    void setData(List<Extras> data);

    void stopLoadMore();

    void toFinish();
}
