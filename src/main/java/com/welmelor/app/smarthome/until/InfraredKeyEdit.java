/*
 * Custom key view that shows a Button and, after a long press, swaps it for an EditText so the
 * key's label can be renamed. Only the AttributeSet constructor inflates the layout and assigns
 * button and editText, and the other methods use both fields. setText writes both views, but
 * getText reads only the button, so text typed in the EditText is returned only after it is copied
 * back with setText.
 */
package com.welmelor.app.smarthome.until;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.welmelor.app.R;

/**
 * Devices key custom
 */

public class InfraredKeyEdit extends FrameLayout {

    private Context mContext;

    public Button button;
    public EditText editText;

    public InfraredKeyEdit(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    public InfraredKeyEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        //按键自定义
        View infrared_custom_key = LayoutInflater.from(context).inflate(R.layout.infrared_custom_key, this);
        button = (Button) infrared_custom_key.findViewById(R.id.DefinitionKey);
        editText = (EditText) infrared_custom_key.findViewById(R.id.DefinitionEdit);
        // Makes the keyboard show a Done action for this field.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.e("", "onLongClick");
                button.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                // Focus must be allowed in touch mode before requestFocus can move focus to the
                // field and the keyboard can target it.
                editText.setFocusableInTouchMode(true);
                editText.setFocusable(true);
                editText.requestFocus();
                InputMethodManager m = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard so it appears for the newly focused field.
                m.toggleSoftInput(0, 2);
                // Returning true consumes the long press, so no normal click follows.
                return true;
            }
        });
    }

    public void setText(String text) {
        button.setText(text);
        editText.setText(text);
    }

    public String getText() {
        return button.getText().toString();
    }

    public void setLongClick(boolean isclick) {
        // Turning long click off stops the button from switching to the edit field; proLongClick
        // is the same as passing false.
        button.setLongClickable(isclick);
    }

    public void proLongClick() {
        button.setLongClickable(false);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // The children get the same background, so the button and edit field look alike when
        // swapped.
        button.setBackgroundResource(resid);
        editText.setBackgroundResource(resid);
    }
}
