/*
 * Shows a list of smart door choices passed in as JSON, reports the picked row through EventBus
 * and then closes. The type extra picks both the title and the event code: "factory" gives code
 * 206 and "type" gives 207. The clicked position is sent with the code.
 */
package com.welmelor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.welmelor.app.R;
import com.welmelor.app.adapter.SmartDoorSelectAdapter;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.entity.SmartDoorSelect;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SmartDoorSelectActivity extends BaseActivity {

    private String type;
    private ListView lv;
    private List<SmartDoorSelect> list;

    @Override
    protected void initBundle(Bundle bundle) {
        if (bundle != null) {
            type = bundle.getString("type");
            String json = bundle.getString("list");
            // Parses the JSON array using the generic list type captured by the anonymous
            // TypeToken subclass.
            list = (List) JsonConvert.fromJson(json, new TypeToken<List<SmartDoorSelect>>() {
            }.getType());
        }
    }

    @Override
    protected void initView() {
        TitleBar title_bar = (TitleBar) findViewById(R.id.title_bar);

        if ("factory".equals(type)) {
            title_bar.setTitle(R.string.smart_door_factory);
        } else if ("type".equals(type)) {
            title_bar.setTitle(R.string.smart_door_type);
        } else {
            // Any other type, including null when no bundle came, closes the screen. finish only
            // schedules the close, so the listener below is still set.
            finish();
        }

        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("factory".equals(type)) {
                    // The position is the row index in the list as it was passed in.
                    EventBus.getDefault().post(new SmartEvent(206, position));
                } else if ("type".equals(type)) {
                    EventBus.getDefault().post(new SmartEvent(207, position));
                }

                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // When Utils.isListNotNull rejects the list, no adapter is set and the list view stays
        // empty.
        if (Utils.isListNotNull(list)) {
            lv.setAdapter(new SmartDoorSelectAdapter(list));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_door_select;
    }
}
