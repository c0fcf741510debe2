package com.brirolor.smarthome.base;

import com.brirolor.code.mvp.view.base.SwipeBackBaseFragment;
import com.brirolor.code.ui.dialog.TipDialog;
import com.brirolor.util.ControllingMachineHolder;

/**
 * A page that works on the machine held by ControllingMachineHolder: checkControllingMachine
 * tells whether there is one (and says so when there is not).
 */
public abstract class CheckMachineFragment extends SwipeBackBaseFragment {

    /**
     * @return false, after a toast, when no machine is under control
     */
    public boolean checkControllingMachine() {
        if (ControllingMachineHolder.getInstance().getEquipment() == null) {
            showShort("主机信息错误，请重新选择主机");
            return false;
        }
        return true;
    }

    public void showTipDialog(String msg, boolean cancelable, TipDialog.TipClickCallBack callBack) {
        showTipDialog(msg, cancelable, null, null, callBack);
    }
}
