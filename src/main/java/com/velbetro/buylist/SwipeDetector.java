package com.velbetro.buylist;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a horizontal swipe from a tap: the touch is followed from where it goes down to where it
 * comes up. The touch is not consumed, so the list still turns it into a row click.
 */
public class SwipeDetector implements View.OnTouchListener
{
	public static enum Action { LR, RL }
	/**
	 * Shortest horizontal move, in pixels, that counts as a swipe.
	 */
	private static final int MIN_DISTANCE = 100;
	private float downX;
	private Action mSwipeDetected = null;

	public boolean swipeDetected() {
		return mSwipeDetected != null;
	}

	public Action getAction() {
		return mSwipeDetected;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			downX = event.getX();
			mSwipeDetected = null;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			float deltaX = event.getX() - downX;
			if (Math.abs(deltaX) > MIN_DISTANCE) mSwipeDetected = deltaX > 0 ? Action.LR : Action.RL;
		}
		return false;
	}
}
