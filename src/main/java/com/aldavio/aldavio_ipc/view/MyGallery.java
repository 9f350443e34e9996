package com.aldavio.aldavio_ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The picture viewer's gallery, one picture a page.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
