/*
 * A themed Dialog with no behaviour or content of its own.
 */
package com.pellarel.muslim.view;

import android.app.Dialog;
import android.content.Context;

public class TipDialog extends Dialog {

	public TipDialog(Context context, int theme) {
		super(context, theme);
	}
}
