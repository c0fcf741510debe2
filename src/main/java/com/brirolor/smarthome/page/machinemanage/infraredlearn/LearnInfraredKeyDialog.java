/*
 * A countdown dialog. Each onStart sets 60 seconds, and a Runnable on the main thread's Handler
 * takes one second off the shown text every second until 0. onStop removes the Runnable, so a
 * dialog shown again starts over from 60.
 */
package com.brirolor.smarthome.page.machinemanage.infraredlearn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.brirolor.smarthome.R;
import com.brirolor.smarthome.ui.CommonDialog;

/**
 * Shown while the machine waits (up to 60 s) for the real remote's key: it counts the seconds
 * down. The page closes it when the learning ends.
 */
public class LearnInfraredKeyDialog extends CommonDialog {

    private static final int LEARN_SECONDS = 60;

    /**
     * The main looper lets tick update the TextView from the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView tv_countDown;
    private int secondsLeft;

    /**
     * Each run takes off one second and posts itself again. At 0 it stops, and "0秒" stays shown
     * until the page closes the dialog.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft > 0) {
                secondsLeft--;
                tv_countDown.setText(secondsLeft + "秒");
                handler.postDelayed(this, 1000);
            }
        }
    };

    public LearnInfraredKeyDialog(@NonNull Context context) {
        super(context);
        // The user can't dismiss the dialog. Only the page's cancel() after the learn result
        // closes it.
        setCancelable(false);
    }

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_learn_key;
    }

    @Override
    protected String setTitle() {
        return "学习按键";
    }

    @Override
    protected void initViews(View rootView) {
        tv_countDown = (TextView) rootView.findViewById(R.id.tv_countDown);
    }

    @Override
    protected void initListeners(View rootView) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        secondsLeft = LEARN_SECONDS;
        tv_countDown.setText(secondsLeft + "秒");
        // Removing any pending tick first keeps a repeated show from running two ticks, which
        // would count down twice as fast.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onStop() {
        // Without this, ticks would keep being posted after the dialog closed.
        handler.removeCallbacks(tick);
        super.onStop();
    }
}
