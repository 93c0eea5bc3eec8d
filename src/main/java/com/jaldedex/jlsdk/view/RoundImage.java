/*
 * Clips an ImageView's drawing to a circle that is rebuilt on every draw.
 */
package com.jaldedex.jlsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片裁剪成圆形显示 (个人中心的头像)。
 */
public class RoundImage extends ImageView {
	private final Path clipPath = new Path();

	public RoundImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		clipPath.reset();
		// The circle is centred in the view, with a radius of half the shorter side. For example,
		// 200x120 gives a radius of 60.
		clipPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore keep the clip to this image's own draw.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
