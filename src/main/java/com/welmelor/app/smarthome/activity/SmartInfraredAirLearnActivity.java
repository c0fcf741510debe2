/*
 * Shows a grid of remote keys with a cooling and heating toggle, and turns each tapped position
 * into a key number with the same numbering SmartInfraredAirActivity sends: 1, then 2 to 31 for
 * temperatures, then 32 to 35. The toggle only changes which temperature band grid taps produce
 * and repaints the two mode buttons; each key number is passed to setAirKey.
 */
package com.welmelor.app.smarthome.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.smarthome.adapter.SmartAirAdapter;
import com.welmelor.app.ui.TitleBar;

public class SmartInfraredAirLearnActivity extends BaseActivity {

    private boolean isHeating = false;//制冷或制热
    private GridView gv;
    private Button btn_refrigeration, btn_heating;
    private SmartAirAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_infrared_air_learn;
    }

    @Override
    protected void initView() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.xue_xi_kong_tiao_yao_kong);

        btn_refrigeration = findViewById(R.id.btn_air_refrigeration);
        btn_heating = findViewById(R.id.btn_air_heating);

        gv = findViewById(R.id.gv_air);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick: ");
                // Example: position 8 gives key 24 when heating and 9 when cooling; positions
                // above 19 match no branch, so those taps do nothing.
                if (position == 0) {
                    setAirKey(1);
                } else if (position > 0 && position < 16) {
                    // temperature items: keys 17-31 when heating, 2-16 when cooling
                    setAirKey(isHeating ? position + 17 - 1 : position + 2 - 1);
                } else if (position == 16) {
                    setAirKey(32);
                } else if (position == 17) {
                    setAirKey(33);
                } else if (position == 18) {
                    setAirKey(34);
                } else if (position == 19) {
                    setAirKey(35);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The adapter supplies the grid items; tap handling, wired in initView, depends only on
        // the position.
        adapter = new SmartAirAdapter(this);
        gv.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_air_refrigeration:
                isHeating = false;
                setTemperatureStatus();
                break;

            case R.id.btn_air_heating:
                isHeating = true;
                setTemperatureStatus();
                break;
        }
    }

    /**
     * Repaints the two buttons only; no key is sent when the mode changes.
     */
    private void setTemperatureStatus() {
        btn_refrigeration.setBackgroundResource(isHeating ? R.drawable.air_refrigeration_no : R.drawable.air_refrigeration);
        btn_heating.setBackgroundResource(isHeating ? R.drawable.air_heating : R.drawable.air_heating_no);
    }

    private void setAirKey(int key) {

    }
}
