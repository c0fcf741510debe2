package com.brirolor.smarthome.base;

import android.support.v4.app.FragmentManager;

import com.brirolor.util.ControllingMachineHolder;

/**
 * A page that owns the machine under control: when its view goes, the machine is let go. It may
 * be the activity's first page, so going back from it closes the activity.
 */
public abstract class DestroyRemoveMachineFragment extends CheckMachineFragment {

    @Override
    public void onDestroyView() {
        ControllingMachineHolder.getInstance().removeEquipment();
        super.onDestroyView();
    }

    /**
     * Closes this page, or the activity when this is its only page.
     */
    protected void popOrfinishIfIsOnly() {
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            pop();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
