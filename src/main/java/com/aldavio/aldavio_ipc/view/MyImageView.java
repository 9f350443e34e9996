package com.aldavio.aldavio_ipc.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * A picture of the gallery, fitted to the screen; imageWidth and imageHeight are its own size.
 */
public class MyImageView extends ImageView {
	public int imageWidth, imageHeight;

	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setScaleType(ScaleType.FIT_CENTER);
	}
}
