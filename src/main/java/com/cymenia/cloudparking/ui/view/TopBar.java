package com.cymenia.cloudparking.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymenia.cloudparking.R;

/**
 * The parking screens' top bar: back, title, search, "my" and a text button on the right (hidden
 * until showRightBtn). Its buttons call the screen's onXmlClick (android:onClick).
 */
public class TopBar extends RelativeLayout {

    private final TextView mTxtTitle;
    private final View mBtnSearch;
    private final View mBtnMy;
    private final Button mBtnRight;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_cp_topbar, this, true);
        mTxtTitle = (TextView) findViewById(R.id.txt_topBar_title);
        mBtnSearch = findViewById(R.id.imgBtn_topBar_search);
        mBtnMy = findViewById(R.id.imgBtn_topBar_my);
        mBtnRight = (Button) findViewById(R.id.btn_topBar_right);
    }

    public void showTitle(Context context, int resId) {
        mTxtTitle.setText(context.getString(resId));
    }

    public void hideBtnSearch() {
        mBtnSearch.setVisibility(GONE);
    }

    public void hideBtnMy() {
        mBtnMy.setVisibility(GONE);
    }

    /** The right text button, shown with this text. */
    public void showRightBtn(int resId) {
        mBtnRight.setText(resId);
        mBtnRight.setVisibility(VISIBLE);
    }
}
