/*
 * Only shows the unlock layout. Unlike the other screens, it extends AppCompatActivity directly
 * and has no logic.
 */
package com.welmelor.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welmelor.app.R;

public class SmartDoorUnlockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_door_unlock);
    }
}
