/*
 * Replacement for the ripple layout library, which is not served: a RelativeLayout that draws
 * rippleNums circles growing from radius to radius * scale behind its children, one cycle each
 * duration ms, from startRippleAnimation until stopRippleAnimation.
 */
package org.simple.ripple;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.caldazo.pcmrecorder.R;

public class RippleLayout extends RelativeLayout {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float scale;
	private final int rippleNums;
	private final ValueAnimator animator;
	private float progress = 0;

	public RippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleLayout);
		paint.setColor(a.getColor(R.styleable.RippleLayout_color, Color.RED));
		paint.setStrokeWidth(a.getDimension(R.styleable.RippleLayout_strokeWidth, 2));
		paint.setStyle(Paint.Style.STROKE);
		radius = a.getDimension(R.styleable.RippleLayout_radius, 60);
		scale = a.getFloat(R.styleable.RippleLayout_scale, 2);
		rippleNums = Math.max(1, a.getInt(R.styleable.RippleLayout_rippleNums, 3));
		int duration = a.getInt(R.styleable.RippleLayout_duration, 3000);
		a.recycle();
		setWillNotDraw(false);
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(duration);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
	}

	public void startRippleAnimation() {
		animator.start();
	}

	public void stopRippleAnimation() {
		animator.cancel();
		progress = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (animator.isRunning()) {
			for (int i = 0; i < rippleNums; i++) {
				float fraction = (progress + (float) i / rippleNums) % 1;
				paint.setAlpha((int) (255 * (1 - fraction)));
				canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
						radius + radius * (scale - 1) * fraction, paint);
			}
		}
	}
}
