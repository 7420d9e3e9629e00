/*
 * A SeekBar drawn and driven vertically. Measuring swaps the width and height specs and results,
 * drawing rotates the canvas -90 degrees and shifts it by the height, and touch maps vertical
 * position to progress with the top as maximum. Progress goes to the listener stored by
 * setOnSeekBarChangeListener, which is dereferenced without a null check on touch and in
 * setProgressAndThumb, so it must be set first.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends android.widget.SeekBar {

	/**
	 * Last progress sent to the listener, so it is notified only when the value changes.
	 */
	private int lastProgress = 0;
	private OnSeekBarChangeListener changeListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized int getMaximum() {
		return getMax();
	}



	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// Rotating -90 degrees about the origin moves the content above the view; shifting by the
		// height brings it back into view.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes swapped sizes so the horizontal track uses the view's height as its length.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// DOWN is not forwarded to super; it only notifies the listener and sets pressed
			// state.
			changeListener.onStartTrackingTouch(this);
			setPressed(true);
			setSelected(true);


			break;
		case MotionEvent.ACTION_MOVE:
			super.onTouchEvent(event);
			// Maps y to progress and inverts it, so the top is maximum. With max 100, height 400
			// and y 100: 25, then 75. Touches outside the view are clamped into 0..max.
			int progress = (int) (getMax() * event.getY() / getHeight());
			
			
			progress = getMax() - progress;
			if (progress < 0) progress = 0;
			if (progress > getMax()) progress = getMax();
			setProgress(progress);
			if(progress != lastProgress) {
				lastProgress = progress;
				changeListener.onProgressChanged(this, progress, true);
			}
			// Re-runs size handling at the current size, which repositions the thumb for the new
			// progress.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			setPressed(true);
			setSelected(true);
			break;
		case MotionEvent.ACTION_UP:

			changeListener.onStopTrackingTouch(this);
			setPressed(false);
			setSelected(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(event);
			setPressed(false);
			setSelected(false);
			break;
		}
		return true;
	}

	public synchronized void setMaximum(int maximum) {
		setMax(maximum);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
		this.changeListener = onSeekBarChangeListener;
	}

	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if(progress != lastProgress) {
			lastProgress = progress;
			changeListener.onProgressChanged(this, progress, true);
		}
	}

}
