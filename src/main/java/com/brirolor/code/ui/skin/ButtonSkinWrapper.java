/*
 * Switches a TextView between an enabled active look and a disabled negative look, taking its
 * background and text color from a SkinConfig. Watchers can be placed on a set of EditTexts to
 * re-run that switch on each text change, so the button is active only while every field is
 * non-empty. Construction fills in missing text colors from resources. clearSimpleStateWatcher
 * detaches the watchers that setSimpleStateWatcher registered.
 */
package com.brirolor.code.ui.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.code.R;

public class ButtonSkinWrapper {
	private TextView buttonView;
	private SkinConfig config;
	private EditText[] editTextArray;
	private TextWatcher[] textWatcherArray;

	public ButtonSkinWrapper(TextView buttonView) {
		this.buttonView = buttonView;
		this.config = new SkinConfig();
		init(buttonView.getContext());
	}

	public ButtonSkinWrapper(TextView buttonView, SkinConfig config) {
		this.buttonView = buttonView;
		this.config = config;
		init(buttonView.getContext());
	}

	/**
	 * Only null colors are filled, so colors already set in a passed config are kept; the config
	 * object itself is modified.
	 */
	private void init(Context context) {
		if (config.btnTextColor == null)
			config.btnTextColor = ContextCompat.getColor(context, R.color.text_normal);
		if (config.btnTextColorActive == null)
			config.btnTextColorActive = ContextCompat.getColor(context, R.color.white);
	}

	public void setActive(boolean isActive) {
		if (isActive) {
			// A Drawable in the config takes precedence over the resource id, which is used only
			// when the Drawable is null.
			if (config.btn_bg_active == null)
				buttonView.setBackgroundResource(config.activeBgResId);
			else
				buttonView.setBackground(config.btn_bg_active);
			if (config.btnTextColorActive != null)
				buttonView.setTextColor(config.btnTextColorActive);
			buttonView.setEnabled(true);
		} else {
			if (config.btn_bg_negative == null)
				buttonView.setBackgroundResource(config.negativeBgResId);
			else
				buttonView.setBackground(config.btn_bg_negative);
			if (config.btnTextColor != null)
				buttonView.setTextColor(config.btnTextColor);
			buttonView.setEnabled(false);
		}
	}

	/*要监听的EditText*/
	public void setSimpleStateWatcher(EditText... editTexts) {
		this.editTextArray = editTexts;
		// One watcher per field is kept in a parallel array so each can later be removed from the
		// EditText at the same index.
		this.textWatcherArray = new TextWatcher[editTextArray.length];

		for (int i = 0; i < editTextArray.length; i++) {
			textWatcherArray[i] = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// All fields are checked, not only the one that changed: with two fields
					// holding "a" and "", the button goes inactive.
					for (EditText editText : editTextArray)
						if (editText.getText().length() == 0) {
							setActive(false);
							return;
						}

					setActive(true);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			editTextArray[i].addTextChangedListener(textWatcherArray[i]);
		}
	}

	public void clearSimpleStateWatcher() {
		// Does nothing if no watchers were ever set.
		if (editTextArray != null) {
			for (int i = 0; i < editTextArray.length; i++)
				editTextArray[i].removeTextChangedListener(textWatcherArray[i]);
		}
	}

	public static class SkinConfig {
		public Drawable btn_bg_negative, btn_bg_active;
		public Integer btnTextColor, btnTextColorActive;
		/**
		 * Fallback backgrounds that setActive uses when the matching Drawable is null.
		 */
		public int activeBgResId = R.drawable.shape_btn_active_bg;
		public int negativeBgResId = R.drawable.shape_btn_negative_bg;
	}
}
