/*
 * Offers two ways to add a device: the infrared button opens the Wi-Fi connection screen with
 * wifi_type 1, and the intelligent-terminal button opens the add/modify form with no equipment,
 * which puts that form in add mode. The back area just closes the screen, and initData has nothing
 * to load.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;

public class EqAddGuideActivity extends BaseActivity {
    private EqAddGuideActivity instance = this;
    private RelativeLayout left_rl;
    private Button btnInfrared, btnIntelligentTerminal;


    @Override
    public void initView() {
        left_rl = (RelativeLayout) findViewById(R.id.left_rl);
        btnInfrared = (Button) findViewById(R.id.btnInfrared);
        btnIntelligentTerminal = (Button) findViewById(R.id.btnIntelligentTerminal);
        setListener();
    }

    public void setListener() {
        left_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //红外设备
        btnInfrared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // WifiConnectionActivity receives wifi_type 1 for the infrared path.
                bundle.putInt("wifi_type", 1);
                startActivity(WifiConnectionActivity.class, bundle);
            }
        });
        //智能终端
        btnIntelligentTerminal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // A null equipment is what makes EqAddModifyActivity show its add form instead of
                // the edit form.
                bundle.putSerializable("equipment", null);
                startActivity(EqAddModifyActivity.class, bundle);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.equipment_add_guide;
    }

    @Override
    public void initData() {

    }
}
