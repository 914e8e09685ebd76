/*
 * Base dialog that gives its window no title, a transparent background and full screen width, and
 * starts out not cancelable; its setCancelable override keeps back-press and outside-touch
 * cancelling in step.
 */
package com.belnovo.wait.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		init(context);
	}
	
	public MyDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	private void init(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ViewGroup.LayoutParams params = this.getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The width change is written back through setAttributes so the window picks it up.
		this.getWindow().setAttributes((WindowManager.LayoutParams) params);

		setCancelable(false);
	}
	
	@Override
	public void setCancelable(boolean flag) {
		// Outside touches follow the same flag, so setCancelable(false) also blocks dismissal by
		// tapping outside.
		setCanceledOnTouchOutside(flag);
		super.setCancelable(flag);
	}
}
