/*
 * Holds one title for an action entry, given directly or resolved from a string resource; the
 * Context-plus-CharSequence constructor ignores its Context.
 */
package com.welmelor.app.smarthome.until;

import android.content.Context;
import android.support.annotation.StringRes;

public class ActionItem {

	public CharSequence mTitle;

	public ActionItem(CharSequence title) {
		mTitle = title;
	}

	public ActionItem(Context context, @StringRes int titleId) {
		mTitle = context.getString(titleId);
	}

	public ActionItem(Context context, CharSequence title) {
		mTitle = title;
	}

}
