/*
 * Inflates its row layout into itself and keeps the name, note and arrow views. showItem sets the
 * name and the arrow's visibility, and showAttr is the call that shows the note.
 */
package com.welmelor.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.app.R;

/**
 * A settings row: its name on the left, an optional note and an arrow on the right.
 */
public class ItemGoto extends RelativeLayout {

    private final TextView tvName;
    private final TextView tvAttr;
    private final ImageView ivArrow;

    public ItemGoto(Context context) {
        this(context, null);
    }

    public ItemGoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this RelativeLayout and
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_item_goto, this, true);
        tvName = (TextView) findViewById(R.id.ig_name);
        tvAttr = (TextView) findViewById(R.id.ig_attr);
        ivArrow = (ImageView) findViewById(R.id.ig_arrow);
    }

    public void showItem(String name, boolean showArrow) {
        tvName.setText(name);
        ivArrow.setVisibility(showArrow ? VISIBLE : GONE);
    }

    public void showItem(int nameRes, boolean showArrow) {
        // Resolves the resource through the view's context, then delegates to the string overload.
        showItem(getContext().getString(nameRes), showArrow);
    }

    /** The note before the arrow. */
    public void showAttr(int textRes) {
        tvAttr.setText(textRes);
        tvAttr.setVisibility(VISIBLE);
    }
}
