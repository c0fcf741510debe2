package com.welmelor.app.base;

/**
 * A BaseFragment that always receives EventBus events.
 */
public abstract class EventBaseFragment extends BaseFragment {

    @Override
    protected boolean useEventBus() {
        return true;
    }
}
