package com.cymenia.cloudparking.mvp.viewInterface;

import com.cymenia.cloudparking.entity.push.Extras;

/** The parking messages of one type. */
public interface CPMsgListInterface extends CPListInterface<Extras> {
}
