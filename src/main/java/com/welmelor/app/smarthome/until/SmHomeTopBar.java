/*
 * A title bar view that inflates the smarthome_titilebar layout into itself. When built from XML,
 * it fills its title and side icons from the unprefixed attributes txtTitle, leftDrawable and
 * rightDrawable. The one-argument constructor only inflates, leaving the text and icons as the
 * layout defines them. initView must run before initAttr, since the setters write into the views
 * it looks up.
 */
package com.welmelor.app.smarthome.until;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmelor.app.R;

public class SmHomeTopBar extends LinearLayout {
    private TextView txtTitle;
    private ImageView imgLeft, imgRight;
    private Context mContext;

    public SmHomeTopBar(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public SmHomeTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        initAttr(attrs);
    }

    private void initView() {
        View view = inflate(mContext, R.layout.smarthome_titilebar, null);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        imgLeft = (ImageView) view.findViewById(R.id.img_left);
        imgRight = (ImageView) view.findViewById(R.id.img_right);
        addView(view);
    }

    private void initAttr(AttributeSet attrs) {
        // A null namespace reads attributes written without a prefix. Each must be a resource
        // reference, and -1 comes back when it is absent, so a missing txtTitle gives an empty
        // title.
        int resTitle = attrs.getAttributeResourceValue(null, "txtTitle", -1);
        String title = (resTitle > 0) ? mContext.getResources().getString(
                resTitle) : "";
        setTitle(title);

        int leftDrawable = attrs.getAttributeResourceValue(null,
                "leftDrawable", -1);
        setImgLeft(leftDrawable);

        int rightDrawable = attrs.getAttributeResourceValue(null,
                "rightDrawable", -1);
        setImgRight(rightDrawable);
    }

    private void setTitle(String title) {
        // From initAttr the title is never null, so the font asset is always applied.
        if (title != null) {
            /**
             * 设置标题字体
             */
            Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/title_font.otf");
            txtTitle.setTypeface(fontFace);
            txtTitle.setText(title);
        }
    }

    private void setImgLeft(int img) {
        // Resource ids are positive, so the -1 default hides the icon; INVISIBLE still keeps the
        // icon's space in the layout.
        if (img > 0) {
            imgLeft.setVisibility(View.VISIBLE);
            imgLeft.setBackgroundResource(img);
        } else {
            imgLeft.setVisibility(View.INVISIBLE);
        }
    }

    private void setImgRight(int img) {
        if (img > 0) {
            imgRight.setVisibility(View.VISIBLE);
            imgRight.setBackgroundResource(img);
        } else {
            imgRight.setVisibility(View.INVISIBLE);
        }
    }
}
