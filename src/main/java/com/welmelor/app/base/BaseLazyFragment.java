package com.welmelor.app.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A BaseFragment that loads its content (loadLazyData) once, when it is first shown: at once
 * when it is visible, or when a pager makes it the current page.
 */
public abstract class BaseLazyFragment extends BaseFragment {

    private boolean viewReady;
    private boolean loaded;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
        tryLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLoad();
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        loaded = false;
        super.onDestroyView();
    }

    private void tryLoad() {
        if (viewReady && !loaded && getUserVisibleHint()) {
            loaded = true;
            loadLazyData();
        }
    }

    protected abstract void loadLazyData();
}
