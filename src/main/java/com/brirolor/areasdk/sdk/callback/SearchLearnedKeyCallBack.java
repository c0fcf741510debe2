/*
 * Receives the ids of the learned keys as Integers, or a failure.
 */
package com.brirolor.areasdk.sdk.callback;

import java.util.List;

public interface SearchLearnedKeyCallBack extends BaseCallBack {

    void onSuccess(List<Integer> keyIDs);
}
