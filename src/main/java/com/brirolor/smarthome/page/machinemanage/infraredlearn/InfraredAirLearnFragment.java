/*
 * The air-conditioner learn page. The plain keys go to the base class. The mode and temperature
 * views instead change local state, so a tap on the temperature learns whichever key the mode and
 * temperature select. refreshAllKeyStatus is extended to draw this state.
 */
package com.brirolor.smarthome.page.machinemanage.infraredlearn;

import android.widget.TextView;

import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.smarthome.R;

import static com.brirolor.smarthome.enums.InfraredKey.*;

/**
 * 学习空调遥控器 (types 1, 40), on the air-con control page's layout. Besides its keys, every
 * temperature of each mode is a key of its own (cooling 16-30℃ 2-16, heating 17-31, as the
 * control page sends them): the mode and the +/- buttons pick one, a tap on the temperature
 * learns it.
 */
public class InfraredAirLearnFragment extends InfraredLearnBaseFragment {

    /**
     * Local mode values. They only choose the key formula in temperatureKey and are never sent to
     * the machine.
     */
    private static final int MODE_COLD = 1;
    private static final int MODE_HOT = 2;

    /**
     * The page opens in cooling mode at 25℃, which is cooling key 11.
     */
    private int currentMode = MODE_COLD;
    private int currentTemperature = 25;

    public static InfraredAirLearnFragment newInstance(Remote remote) {
        InfraredAirLearnFragment fragment = new InfraredAirLearnFragment();
        fragment.setArguments(args(remote));
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_infrared_air_control;
    }

    @Override
    protected int[][] keys() {
        // Rows with key 0 still get the base class's tap listener and the refusal while loading.
        // onKeyClick handles them before the base class can learn key 0.
        return new int[][]{
                {R.id.imv_off, AIR_CLOSE.getKey()},
                {R.id.btn_A, AIR_A.getKey()},
                {R.id.btn_B, AIR_B.getKey()},
                {R.id.btn_windFlap, AIR_WIND_SWEPT.getKey()},
                {R.id.btn_windSpeed, AIR_WIND_SPEED.getKey()},
                // picking the temperature, then learning it
                {R.id.btn_cold, 0},
                {R.id.btn_hot, 0},
                {R.id.btn_temperatureAdd, 0},
                {R.id.btn_temperatureReduce, 0},
                {R.id.tv_temperature, 0}
        };
    }

    /** The key of the temperature shown, in the mode chosen. */
    private int temperatureKey() {
        // Cooling maps 16 to 30℃ onto keys 2 to 16, and heating maps them onto 17 to 31. For
        // example, 25℃ gives 25 - 14 = 11 when cooling and 25 + 1 = 26 when heating. Both modes
        // share the clamp of 16 to 30.
        return currentMode == MODE_COLD ? currentTemperature - 14 : currentTemperature + 1;
    }

    @Override
    protected void onKeyClick(int viewId) {
        if (viewId == R.id.btn_cold) {
            currentMode = MODE_COLD;
        } else if (viewId == R.id.btn_hot) {
            currentMode = MODE_HOT;
        } else if (viewId == R.id.btn_temperatureAdd) {
            // At 30℃ a further tap leaves the value at 30, and at 16℃ the minus button holds it at
            // 16, so the key always stays in range.
            currentTemperature = Math.min(30, currentTemperature + 1);
        } else if (viewId == R.id.btn_temperatureReduce) {
            currentTemperature = Math.max(16, currentTemperature - 1);
        } else if (viewId == R.id.tv_temperature) {
            // This returns without refreshing, because sendLearnRequest refreshes when the learn
            // succeeds.
            sendLearnRequest(temperatureKey());
            return;
        } else {
            // Every other view learns its table key in the base class.
            super.onKeyClick(viewId);
            return;
        }
        refreshAllKeyStatus();
    }

    @Override
    protected void refreshAllKeyStatus() {
        super.refreshAllKeyStatus();
        // The check is repeated here because the base class's isAlive return only leaves its own
        // method.
        if (!isAlive()) {
            return;
        }
        // These repaint the views the base class coloured by key 0. The chosen mode shows as
        // learned, and the plus and minus buttons always do.
        changeBtnStatus((TextView) findView(R.id.btn_cold), currentMode == MODE_COLD);
        changeBtnStatus((TextView) findView(R.id.btn_hot), currentMode == MODE_HOT);
        changeBtnStatus((TextView) findView(R.id.btn_temperatureAdd), true);
        changeBtnStatus((TextView) findView(R.id.btn_temperatureReduce), true);
        TextView temperature = findView(R.id.tv_temperature);
        temperature.setText(currentTemperature + "℃");
        // The colour shows whether the current mode and temperature key is learned. Changing
        // either one can flip it.
        temperature.setTextColor(getResources().getColor(isLearned(temperatureKey()) ? R.color.themeColor : R.color.textColor_no_learn));
    }
}
