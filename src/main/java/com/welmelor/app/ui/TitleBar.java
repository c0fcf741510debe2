/*
 * Inflates the bar layout into itself and binds its views. The back button is wired in the
 * constructor, while each screen sets the right icon, the right text and their listeners, each one
 * independently of the others.
 */
package com.welmelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.app.R;

/**
 * Title bar of the screens: a back arrow that closes the screen, the title, an optional right
 * icon or right text, and a bottom line.
 */
public class TitleBar extends RelativeLayout {

    private final TextView tvTitle;
    private final ImageView ivRight;
    private final TextView tvRight;
    private final View line;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        tvTitle = (TextView) findViewById(R.id.tb_title);
        ivRight = (ImageView) findViewById(R.id.tb_right_iv);
        tvRight = (TextView) findViewById(R.id.tb_right_tv);
        line = findViewById(R.id.tb_line);
        findViewById(R.id.tb_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when the bar's context is itself an Activity; with any other
                // context, such as a wrapper around one, back does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /** Shows the right icon. */
    public void setRightIv(int resId) {
        ivRight.setImageResource(resId);
        // Setting the image is also what makes the icon visible.
        ivRight.setVisibility(VISIBLE);
    }

    public void setOnRightIvClickListener(OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }

    /** Shows the right text. */
    public void showRightTv(String text) {
        tvRight.setText(text);
        // Likewise, the text becomes visible once it is set, even if it is empty.
        tvRight.setVisibility(VISIBLE);
    }

    public void setOnRightTvClickListener(OnClickListener listener) {
        tvRight.setOnClickListener(listener);
    }

    public void setLineShow(boolean show) {
        // GONE, not INVISIBLE, so a hidden line also gives up its space.
        line.setVisibility(show ? VISIBLE : GONE);
    }
}
