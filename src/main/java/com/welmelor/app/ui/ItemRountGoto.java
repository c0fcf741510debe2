package com.welmelor.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.app.R;

/**
 * A rounded form row: a label on the left, a value on the right, and an arrow when the row opens
 * a choice.
 */
public class ItemRountGoto extends RelativeLayout {

    private final TextView tvLeft;
    private final TextView tvRight;
    private final ImageView ivRight;

    public ItemRountGoto(Context context) {
        this(context, null);
    }

    public ItemRountGoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_item_rount_goto, this, true);
        tvLeft = (TextView) findViewById(R.id.irg_left);
        tvRight = (TextView) findViewById(R.id.irg_right);
        ivRight = (ImageView) findViewById(R.id.irg_arrow);
    }

    public void setLeftTv(String text) {
        tvLeft.setText(text);
    }

    public void setRightTv(String text) {
        tvRight.setText(text);
    }

    public void showRightIv() {
        ivRight.setVisibility(VISIBLE);
    }
}
