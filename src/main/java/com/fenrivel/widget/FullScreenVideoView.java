/*
 * A VideoView whose measurement ignores the video's aspect ratio and takes whatever size the
 * parent offers.
 */
package com.fenrivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

	public FullScreenVideoView(Context context) {
		super(context);
	}

	public FullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a default of 0, getDefaultSize returns the spec's size for EXACTLY and AT_MOST, and
		// 0 for UNSPECIFIED.
		int orginalwidth = getDefaultSize(0, widthMeasureSpec);
		int orginalheight = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(orginalwidth, orginalheight);
	}

}
