package com.brirolor.global.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.brirolor.code.mvp.view.PermissionBaseActivity;

/**
 * Host activity of a stack of SwipeBackBaseFragment pages in one container: the root page is
 * loaded with loadRootFragment, later pages are started from the pages themselves, back pops
 * the top page.
 */
public abstract class TcSwipeBackActivity extends PermissionBaseActivity {

    /** Puts the first page into the container (not on the back stack). */
    public void loadRootFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** The page of that class in this activity, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T findFragment(Class<T> cls) {
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            if (f != null && f.getClass() == cls) {
                return (T) f;
            }
        }
        return null;
    }
}
