/*
 * Works as a ListView's touch listener. ACTION_DOWN records the x position and the row under the
 * finger; ACTION_UP compares the sideways travel with half the list's width and then hands that
 * one row to the callback. makeScrollListener must also be set as the list's scroll listener,
 * because only it sets the paused flag.
 */
package com.telvivan.wizlearnapp.ThirdParty;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a row of a ListView be dismissed by swiping it sideways, further than half the list's
 * width. While the list scrolls, swipes are ignored.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface OnDismissCallback {
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final OnDismissCallback mCallback;
    private boolean mPaused;
    private float mDownX;
    private int mDownPosition = ListView.INVALID_POSITION;

    public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
        mListView = listView;
        mCallback = callback;
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // True only while the user drags the list by touch. Fling and idle states clear
                // it.
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                // A touch that starts while the list is paused stores INVALID_POSITION, so the
                // ACTION_UP that follows dismisses nothing.
                mDownPosition = mPaused ? ListView.INVALID_POSITION
                        : mListView.pointToPosition((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (mDownPosition != ListView.INVALID_POSITION
                        && Math.abs(event.getX() - mDownX) > mListView.getWidth() / 2) {
                    // The array holds just the row found at ACTION_DOWN.
                    mCallback.onDismiss(mListView, new int[]{mDownPosition});
                    mDownPosition = ListView.INVALID_POSITION;
                    return true;
                }
                mDownPosition = ListView.INVALID_POSITION;
                break;
        }
        // Returning false leaves every other event to the list, so it still scrolls and handles
        // clicks.
        return false;
    }
}
