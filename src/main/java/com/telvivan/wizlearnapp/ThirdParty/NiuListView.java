package com.telvivan.wizlearnapp.ThirdParty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header (so item positions start at 1). Pulling the list
 * down from its top and letting go asks the listener to refresh.
 */
public class NiuListView extends ListView {

    public interface IXListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }

    private static final int PULL_DISTANCE = 60;

    private IXListViewListener mListener;
    private TextView mHeaderView;
    private boolean mEnablePullRefresh = true;
    private boolean mRefreshing = false;
    private String mRefreshTime = "";
    private float mDownY = -1;

    public NiuListView(Context context) {
        super(context);
        init(context);
    }

    public NiuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        addHeaderView(mHeaderView, null, false);
        showHeader(false, "");
    }

    private void showHeader(boolean visible, String text) {
        mHeaderView.setText(text);
        mHeaderView.setPadding(0, visible ? 20 : 0, 0, visible ? 20 : 0);
        mHeaderView.setHeight(visible ? LayoutParams.WRAP_CONTENT : 0);
        mHeaderView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public boolean ismEnablePullRefresh() {
        return mEnablePullRefresh;
    }

    // every caller turns loading more off; the list has no footer for it
    public void setPullLoadEnable(boolean enable) {
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    public void scrollToBottom() {
        setSelection(getCount() - 1);
    }

    // hides the refresh header once the new data is in
    public void stopRefresh() {
        mRefreshing = false;
        showHeader(false, "");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (mDownY >= 0 && ev.getRawY() - mDownY > PULL_DISTANCE && getFirstVisiblePosition() == 0
                        && mEnablePullRefresh && !mRefreshing && mListener != null) {
                    mRefreshing = true;
                    mDownY = -1;
                    showHeader(true, "Loading... " + mRefreshTime);
                    mListener.onRefresh();
                    // a pull is no tap: the list lets go of the touch without clicking a row
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                mDownY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
