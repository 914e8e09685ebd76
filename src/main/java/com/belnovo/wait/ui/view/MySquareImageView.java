/*
 * Compound view that inflates an image with a progress spinner and loads a remote picture into it.
 * showImage passes a Parse file or URL through CommonUtil.getCDNUrlFromParseUrl and hands the
 * result to MyImageLoader. The loader's callbacks show the spinner while loading and hide it on
 * completion, failure or cancel. An empty result cancels the view's load and shows a default
 * background. Inflation is skipped in the layout editor, so the child fields stay null there.
 */
package com.belnovo.wait.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belnovo.wait.R;
import com.belnovo.wait.utils.CommonUtil;
import com.belnovo.wait.utils.MyImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseFile;

public class MySquareImageView extends RelativeLayout {

	Context mContext;
	String mImageUrl = null;

	ImageView square_avatar;
	ProgressBar pb_loading;

	public MySquareImageView(Context context) {
		super(context);
		if (isInEditMode() == false)
			init(context);
	}

	public MySquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode() == false)
			init(context);
	}

	public MySquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (isInEditMode() == false)
			init(context);
	}

	private void init(Context cxt) {
		mContext = cxt;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_square_imageview, this);

		square_avatar = (ImageView) findViewById(R.id.square_avatar);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		// INVISIBLE keeps the spinner's layout space until a load begins, and every later state
		// uses GONE.
		pb_loading.setVisibility(View.INVISIBLE);
	}

	public void showImage(ParseFile file) {
		if (file != null) {
			// A null file is handled like an empty path, so the default image is shown.
			showImage(file.getUrl());
		} else
			showImage("");
	}

	public void showImage(String path) {

		mImageUrl = CommonUtil.getCDNUrlFromParseUrl(path);

		if (TextUtils.isEmpty(mImageUrl) == false) {
			MyImageLoader.showImage(square_avatar, mImageUrl, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					pb_loading.setVisibility(View.VISIBLE);

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					pb_loading.setVisibility(View.GONE);

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					pb_loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					pb_loading.setVisibility(View.GONE);
				}
			});
		} else {
			// Any load still tied to square_avatar is cancelled before the default image is set.
			MyImageLoader.cancel(square_avatar);

			pb_loading.setVisibility(View.GONE);
			square_avatar.setImageResource(R.drawable.default_image_bg);
		}
	}

	public void setImageDrawable(Drawable d) {
		// The null checks cover the layout editor, where init never runs.
		if (square_avatar != null)
			square_avatar.setImageDrawable(d);
	}

	public void setImageResource(int resource) {
		if (square_avatar != null)
			square_avatar.setImageResource(resource);
	}

	public void setImageBitmap(Bitmap bitmap) {
		if (square_avatar != null)
			square_avatar.setImageBitmap(bitmap);
	}
	
	/**
	 * Clears MyImageLoader's cache and resets mImageUrl to empty; the image on screen is left as
	 * it is.
	 */
	public void clearCache() {
		MyImageLoader.clearCache();
		mImageUrl = "";
	}
}
