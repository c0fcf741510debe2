/*
 * Builds a top bar as a FrameLayout that inflates its own layout, keeps references to the seven
 * child views and styles them once in the constructor. The theme colour from AppGlobal is applied
 * only when it is nonzero. The title then gets white 18sp text, and after that any mtb_*
 * attributes of the layout override the title or reveal an icon, a button or the right text. Every
 * view has a getter, so pages attach listeners and change state directly; setTitle and
 * setRightBtnImgSrc are the only public setters.
 */
package com.brirolor.code.ui.topbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.code.R;
import com.brirolor.code.app.AppGlobal;

/**
 * Top bar of the smart-home and camera pages: a Toolbar in the theme colour with a back button,
 * the title (and an icon beside it), two right buttons and a right text. The pages set the
 * listeners; a layout gives the title, the icons and the right text (attributes mtb_*), and
 * only those given are shown.
 */
public class MToolBar extends FrameLayout {

    private final Toolbar toolbar;
    private final ImageView leftBtn;
    private final TextView title;
    private final ImageView titleIcon;
    private final ImageView rightBtn;
    private final ImageView rightSecondBtn;
    private final TextView rightTextView;

    public MToolBar(Context context) {
        // A bar made in code passes null attrs, so the attribute block is skipped and only the
        // theme colour and title styling apply.
        this(context, null);
    }

    public MToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this with attachToRoot true makes the inflated views children of the bar. The
        // findViewById calls below depend on this and must come after it.
        LayoutInflater.from(context).inflate(R.layout.view_m_tool_bar, this, true);
        toolbar = (Toolbar) findViewById(R.id.mtb_toolbar);
        leftBtn = (ImageView) findViewById(R.id.mtb_left);
        title = (TextView) findViewById(R.id.mtb_title);
        titleIcon = (ImageView) findViewById(R.id.mtb_title_icon);
        rightBtn = (ImageView) findViewById(R.id.mtb_right);
        rightSecondBtn = (ImageView) findViewById(R.id.mtb_right_second);
        rightTextView = (TextView) findViewById(R.id.mtb_right_text);
        // A zero colour is skipped, and the toolbar then keeps the background its layout gives it.
        int themeColor = AppGlobal.getThemeColor();
        if (themeColor != 0) {
            toolbar.setBackgroundColor(themeColor);
        }
        // Runs before the attributes are read, so an mtb_title from the layout replaces the empty
        // text while the colour and size stay white and 18sp.
        initTitle("", getResources().getColor(R.color.white), 18);
        if (attrs != null) {
            // Each attribute is optional. getString gives null and getResourceId gives 0 when it
            // is absent, and in those cases the matching view is left unchanged.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MToolBar);
            String text = a.getString(R.styleable.MToolBar_mtb_title);
            if (text != null) {
                title.setText(text);
            }
            int titleIconSrc = a.getResourceId(R.styleable.MToolBar_mtb_titleIconSrc, 0);
            if (titleIconSrc != 0) {
                titleIcon.setImageResource(titleIconSrc);
                titleIcon.setVisibility(VISIBLE);
            }
            int rightSrc = a.getResourceId(R.styleable.MToolBar_mtb_rightSrc, 0);
            if (rightSrc != 0) {
                // Goes through the public setter, so the button is also made visible.
                setRightBtnImgSrc(rightSrc);
            }
            int rightSecondSrc = a.getResourceId(R.styleable.MToolBar_mtb_rightSecondSrc, 0);
            if (rightSecondSrc != 0) {
                rightSecondBtn.setImageResource(rightSecondSrc);
                rightSecondBtn.setVisibility(VISIBLE);
            }
            String rightText = a.getString(R.styleable.MToolBar_mtb_rightText);
            if (rightText != null) {
                rightTextView.setText(rightText);
                rightTextView.setVisibility(VISIBLE);
            }
            // Returns the TypedArray for reuse; no attribute can be read from it after this.
            a.recycle();
        }
    }

    /** Sets the title text, its colour and its size in sp. */
    protected void initTitle(String text, int titleColor, int titleSize) {
        title.setText(text);
        title.setTextColor(titleColor);
        // COMPLEX_UNIT_SP scales the size with the user's font setting, so 18 means 18sp, not 18
        // pixels.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
    }

    /**
     * Changes only the text; the colour and size set by initTitle remain.
     */
    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Also makes the button visible, so calling this after construction reveals a button the
     * layout attributes did not set.
     */
    public void setRightBtnImgSrc(int resId) {
        rightBtn.setImageResource(resId);
        rightBtn.setVisibility(VISIBLE);
    }

    public Toolbar getToolBar() {
        return toolbar;
    }

    public ImageView getLeftBtn() {
        return leftBtn;
    }

    public TextView getTitle() {
        return title;
    }

    public ImageView getTitleIcon() {
        return titleIcon;
    }

    public ImageView getRightBtn() {
        return rightBtn;
    }

    public ImageView getRightSecondBtn() {
        return rightSecondBtn;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }
}
