/*
 * Removes a list of fragments from a manager in one transaction and runs that transaction at once.
 */
package com.brirolor.code.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class FragmentUtil {

    /** Removes the given fragments from the manager (the list itself is left as it is). */
    public static void clearFragment(FragmentManager manager, List<? extends Fragment> fragments) {
        if (manager == null || fragments == null || fragments.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : fragments) {
            // Null entries and fragments that are not currently added are skipped, so a list
            // holding stale pages is accepted.
            if (fragment != null && fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        // Runs the queued removal now, so the fragments are gone when the method returns.
        // commitAllowingStateLoss lets the commit go through even after state was saved.
        manager.executePendingTransactions();
    }
}
