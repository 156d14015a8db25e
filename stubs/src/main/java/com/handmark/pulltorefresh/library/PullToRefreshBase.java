// A small replacement of the PullToRefresh widget library's PullToRefreshBase (that library is served only as an
// apklib, which Maven can't use). It holds the members the app calls: a vertical box with a pull indicator above
// and below the wrapped ("refreshable") view; pulling the content down at its top or up at its bottom, past a
// threshold, refreshes and calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tracks a vertical drag through onInterceptTouchEvent and onTouchEvent, which share downY,
 * pulling and pullingFromStart: a move past the touch slop, at an end the wrapped view can't
 * scroll beyond, starts a pull; a move past pullThreshold switches the indicator to the release
 * label; an ACTION_UP past it calls startRefresh, and the state stays refreshing until
 * onRefreshComplete. The indicators are plain TextViews that are only shown or hidden, with no
 * header scrolling or animation, unlike the library's loading layouts.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView startIndicator;
    private final TextView endIndicator;
    private final int touchSlop;
    private final int pullThreshold;
    private boolean building = true;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private CharSequence pullLabel = "Pull to refresh";
    private CharSequence releaseLabel = "Release to refresh";
    private CharSequence refreshingLabel = "Loading...";
    private float downY;
    private boolean pulling;
    private boolean pullingFromStart;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        // The wrapped view is built from the same XML attributes (columns, divider...), but keeps no id of
        // its own and starts visible.
        refreshableView.setId(View.NO_ID);
        refreshableView.setVisibility(View.VISIBLE);
        startIndicator = newIndicator(context);
        endIndicator = newIndicator(context);
        addView(startIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        building = false;
    }

    /** Makes the wrapped view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private static TextView newIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.GONE);
        return tv;
    }

    /** Children given in XML go into the wrapped view (e.g. a scroll view's content). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (building) {
            super.addView(child, index, params);
        } else {
            ((ViewGroup) refreshableView).addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final State getState() {
        return state;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                pullLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                releaseLabel = label;
            }
        };
    }

    /** Shows the start indicator as refreshing and calls the listener, as a pull down would. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * This stub ignores doScroll and never scrolls anything, while the library uses doScroll to
     * decide whether to scroll its header into view before refreshing.
     */
    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            startRefresh(true, State.MANUAL_REFRESHING);
        }
    }

    /** Ends the refresh: the indicators hide again. */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            state = State.RESET;
            startIndicator.setVisibility(View.GONE);
            endIndicator.setVisibility(View.GONE);
        }
    }

    private boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    private void startRefresh(boolean fromStart, State newState) {
        state = newState;
        TextView indicator = fromStart ? startIndicator : endIndicator;
        indicator.setText(refreshingLabel);
        indicator.setVisibility(View.VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** Starts a pull when the move goes past the touch slop at an end the content can't scroll beyond. */
    private boolean tryStartPull(float y) {
        if (isRefreshing() || mode == Mode.DISABLED) {
            return false;
        }
        float dy = y - downY;
        if (dy > touchSlop && mode.permitsPullFromStart() && !refreshableView.canScrollVertically(-1)) {
            pullingFromStart = true;
        } else if (dy < -touchSlop && mode.permitsPullFromEnd() && !refreshableView.canScrollVertically(1)) {
            pullingFromStart = false;
        } else {
            return false;
        }
        pulling = true;
        state = State.PULL_TO_REFRESH;
        return true;
    }

    private boolean pastThreshold(float y) {
        float dy = y - downY;
        return pullingFromStart ? dy >= pullThreshold : -dy >= pullThreshold;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return pulling || tryStartPull(ev.getY());
            default:
                return pulling;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                return mode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !tryStartPull(ev.getY())) {
                    return false;
                }
                TextView indicator = pullingFromStart ? startIndicator : endIndicator;
                boolean release = pastThreshold(ev.getY());
                state = release ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                indicator.setText(release ? releaseLabel : pullLabel);
                indicator.setVisibility(View.VISIBLE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    return false;
                }
                pulling = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pastThreshold(ev.getY())) {
                    startRefresh(pullingFromStart, State.REFRESHING);
                } else {
                    state = State.RESET;
                    startIndicator.setVisibility(View.GONE);
                    endIndicator.setVisibility(View.GONE);
                }
                return true;
            default:
                return pulling;
        }
    }
}
