/*
 * Small replacement for the TouchListView library, which no registry here serves: a ListView whose
 * rows can be dragged by their handle, the row's first child (the library's grabber). Letting go
 * over another row hands both positions to the DropListener. Other touches are the ListView's own
 * (scroll, click, long press).
 */
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class TouchListView extends ListView {
	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private int from = INVALID_POSITION;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX(), y = (int) ev.getY();
		int position = pointToPosition(x, y);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			from = onHandle(x, position) ? position : INVALID_POSITION;
		}
		if (from == INVALID_POSITION) return super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			int start = from;
			from = INVALID_POSITION;
			if (ev.getAction() == MotionEvent.ACTION_UP && dropListener != null
					&& position != INVALID_POSITION && position != start) dropListener.drop(start, position);
		}
		return true;
	}

	private boolean onHandle(int x, int position) {
		if (position == INVALID_POSITION) return false;
		View row = getChildAt(position - getFirstVisiblePosition());
		if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() == 0) return false;
		View handle = ((ViewGroup) row).getChildAt(0);
		return x >= row.getLeft() + handle.getLeft() && x < row.getLeft() + handle.getRight();
	}
}
