/*
 * A ListView that adds a pull-to-refresh header as its first header row, hidden by a negative top
 * padding equal to the header's measured height. onTouchEvent tracks a pull once the top row is
 * visible and moves the header by half the finger's travel. It switches between the pull and
 * release states; lifting past the threshold enters the refreshing state and calls the
 * OnRefreshListener. The owner must call onRefreshComplete when its reload ends, or the header
 * stays open. setState is the one place that sets the arrow, progress bar, tip text and, for the
 * refreshing and done states, the padding.
 */
package com.galvebex.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * A ListView whose first header row (layout head) is a pull-to-refresh header. The header stays
 * hidden above the list until the list is pulled down from its top; released after a pull past the
 * header's own height, it shows "refreshing" and calls the OnRefreshListener.
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The header's states: DONE is the hidden header, and REFRESHING lasts until
	 * onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// The header moves half as far as the finger.
	private static final int RATIO = 2;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private int state = DONE;
	// -1 while no pull has started.
	private int startY = -1;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with unspecified specs gives the header's natural height before any layout;
		// that height serves both as the hiding padding and as the pull threshold.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as not selectable and at adapter position 0, so the first data row is at position
		// 1.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// A pull starts where the finger is once the list's top row is in view.
			if (startY == -1 && getFirstVisiblePosition() == 0) {
				// The event that sets startY moves nothing; the header follows from the next event
				// on.
				startY = y;
			} else if (startY != -1 && state != REFRESHING) {
				// Half the finger's travel, never below zero, and integer division: with a
				// 60-pixel header, a drag of 150 gives 75, past the threshold, and a drag of 80
				// gives 40, still pull-to-refresh.
				int pulled = Math.max(0, (y - startY) / RATIO);
				setState(pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				// The padding rises from minus the height: pulled 40 of 60 gives -20, and pulled
				// 75 gives 15, which shows the whole header with 15 extra pixels above it.
				headView.setPadding(0, pulled - headContentHeight, 0, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold starts a refresh; refreshListener must be set by then,
			// and the header stays open until onRefreshComplete.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				// A short pull snaps the header back to hidden.
				setState(DONE);
			}
			// Reset in every state so the next touch can start a new pull; moves during REFRESHING
			// are ignored above, so a running refresh is not restarted.
			startY = -1;
			break;
		}
		// The list still scrolls and handles clicks as usual; this method only watches the events.
		return super.onTouchEvent(event);
	}

	/**
	 * Hides the header again and notes the time of this refresh in it.
	 */
	public void onRefreshComplete() {
		// DONE takes setState's default branch, which hides the header.
		setState(DONE);
		lastUpdatedTextView.setText("最近更新:" + DateFormat.getDateTimeInstance().format(new Date()));
	}

	private void setState(int newState) {
		state = newState;
		// The arrow hides while the progress bar spins, and it turns over once a release would
		// refresh.
		arrowImageView.setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
		arrowImageView.setRotation(newState == RELEASE_TO_REFRESH ? 180 : 0);
		progressBar.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		switch (newState) {
		case PULL_TO_REFRESH:
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			tipsTextView.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			tipsTextView.setText(R.string.refreshing);
			// The whole header is in view while refreshing and stays there until
			// onRefreshComplete.
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			// DONE, and any other value, hides the header.
			headView.setPadding(0, -headContentHeight, 0, 0);
		}
	}
}
