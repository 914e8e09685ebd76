package com.belnovo.wait.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Avatar image: a MySquareImageView under the name the profile layouts use.
 */
public class MyAvatarImageView extends MySquareImageView {

	public MyAvatarImageView(Context context) {
		super(context);
	}

	public MyAvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAvatarImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
