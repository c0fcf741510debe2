/*
 * Shows the smart bracelet layout when created and adds no behavior of its own.
 */
package com.welmelor.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welmelor.app.R;

public class SmartBraceletActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_bracelet);

    }
}
