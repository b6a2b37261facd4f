/*
 * Stores both selections as fractions of the range. toValue maps a fraction to a number and toX
 * maps it to a pixel position, so getters, drawing and touch handling all share one fraction. A
 * touch down picks a thumb, each move drags it, and up or cancel releases it. Every change clamps
 * the dragged thumb against the other one, so lower never exceeds upper. The setters only redraw;
 * only touch changes reach the listener.
 */
package com.selvivex.kroneimmo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum; the values
 * have the number type of the bounds. The listener hears of changes the user makes.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * Kept only so toValue can tell which boxed number type to return.
	 */
	private final T absoluteMin;
	private final double min, max;
	// selected values, normalised to 0..1
	private double lower = 0d, upper = 1d;
	/**
	 * Null while no thumb is dragged, true for the lower thumb, false for the upper; onDraw also
	 * uses it to darken the dragged thumb.
	 */
	private Boolean draggingLower;
	private OnRangeSeekBarChangeListener<T> listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		this.absoluteMin = absoluteMin;
		min = absoluteMin.doubleValue();
		max = absoluteMax.doubleValue();
		// Thumb radius of 10 dp in pixels; it also sets the track inset and the view's height.
		radius = 10 * context.getResources().getDisplayMetrics().density;
		setFocusable(true);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public T getSelectedMinValue() {
		return toValue(lower);
	}

	public T getSelectedMaxValue() {
		return toValue(upper);
	}

	public void setSelectedMinValue(T value) {
		// Clamped to upper so the range cannot invert: with upper at 0.4, a value that normalises
		// to 0.7 sets lower to 0.4.
		lower = Math.min(normalise(value), upper);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		upper = Math.max(normalise(value), lower);
		invalidate();
	}

	private double normalise(T value) {
		// Clamps to 0..1, and an empty range gives 0 instead of dividing by zero; with min 0 and
		// max 200, the value 50 gives 0.25.
		return max == min ? 0d : Math.max(0d, Math.min(1d, (value.doubleValue() - min) / (max - min)));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalised) {
		double v = min + normalised * (max - min);
		Number n;
		if (absoluteMin instanceof Integer) {
			// Integer and Long results are rounded: with min 0, max 10 and fraction 0.25, v is
			// 2.5, which rounds to 3.
			n = Integer.valueOf((int) Math.round(v));
		} else if (absoluteMin instanceof Long) {
			n = Long.valueOf(Math.round(v));
		} else if (absoluteMin instanceof Float) {
			n = Float.valueOf((float) v);
		} else {
			n = Double.valueOf(v);
		}
		return (T) n;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is always three radii, whatever the spec asks; only the width follows the
		// parent.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (radius * 3));
	}

	private float toX(double normalised) {
		// Inset by one radius at each end, so thumbs at fraction 0 and 1 stay fully inside the
		// view.
		return (float) (radius + normalised * (getWidth() - 2 * radius));
	}

	private double toNormalised(float x) {
		double width = getWidth() - 2 * radius;
		// Inverse of toX, clamped to 0..1; a view no wider than two radii always gives 0.
		return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - radius) / width));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setColor(0xFFBDBDBD);
		paint.setStrokeWidth(radius / 3);
		canvas.drawLine(radius, y, getWidth() - radius, y, paint);
		paint.setColor(0xFF1565C0);
		canvas.drawLine(toX(lower), y, toX(upper), y, paint);
		paint.setColor(Boolean.TRUE.equals(draggingLower) ? 0xFF0D47A1 : 0xFF1E88E5);
		canvas.drawCircle(toX(lower), y, radius, paint);
		paint.setColor(Boolean.FALSE.equals(draggingLower) ? 0xFF0D47A1 : 0xFF1E88E5);
		canvas.drawCircle(toX(upper), y, radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		double n = toNormalised(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// the nearer thumb is taken; on a tie the one that can move that way
			draggingLower = Math.abs(n - lower) < Math.abs(n - upper) || (lower == upper && n < lower);
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// fall through
		case MotionEvent.ACTION_MOVE:
			// Still null on a move that had no down before it, so such moves change nothing.
			if (draggingLower != null) {
				if (draggingLower) {
					lower = Math.min(n, upper);
				} else {
					upper = Math.max(n, lower);
				}
				invalidate();
				if (listener != null) {
					listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			draggingLower = null;
			invalidate();
			return true;
		}
		// Any other action goes to the base View.
		return super.onTouchEvent(event);
	}
}
