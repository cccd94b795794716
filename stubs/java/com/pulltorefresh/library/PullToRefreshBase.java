// Stands in for the pull-to-refresh library's PullToRefreshBase (served by no registry): a view that refreshes when pulled past its start or end.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls work only vertically here, unlike the library, which also supports horizontal views.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float FRICTION = 2f;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        /** Older names of PULL_FROM_START and PULL_FROM_END. */
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
        public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private boolean dragging;
    private float initialY;
    private float lastY;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its very first item, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its very last item, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
        this.onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
        this.onRefreshListener = null;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** One ILoadingLayout that sets its texts on the header (includeStart) and/or the footer (includeEnd). */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<ILoadingLayout> layouts = new ArrayList<ILoadingLayout>();
        if (includeStart) layouts.add(header);
        if (includeEnd) layouts.add(footer);
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) l.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) l.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) l.setReleaseLabel(label);
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) l.setLastUpdatedLabel(label);
            }
        };
    }

    /** Shows the start's refreshing strip without calling the listener. */
    public final void setRefreshing() {
        currentMode = Mode.PULL_FROM_START;
        refreshing = true;
        header.refreshing();
        setStripHeight(header, LayoutParams.WRAP_CONTENT);
    }

    /** Ends a refresh: the strips are hidden again. */
    public final void onRefreshComplete() {
        refreshing = false;
        header.pullToRefresh();
        footer.pullToRefresh();
        setStripHeight(header, 0);
        setStripHeight(footer, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                if (dy > touchSlop && mode.showHeader() && isReadyForPullStart()) {
                    dragging = true;
                    currentMode = Mode.PULL_FROM_START;
                } else if (-dy > touchSlop && mode.showFooter() && isReadyForPullEnd()) {
                    dragging = true;
                    currentMode = Mode.PULL_FROM_END;
                }
                lastY = ev.getY();
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || !dragging) return super.onTouchEvent(ev);
        LoadingLayout strip = currentMode == Mode.PULL_FROM_START ? header : footer;
        int distance = (int) (Math.abs(ev.getY() - initialY) / FRICTION);
        int threshold = strip.getMeasuredHeight() > 0 ? strip.getMeasuredHeight() : (int) (48 * getResources().getDisplayMetrics().density);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                // The strip's height is set straight from the pull here, and onRefreshComplete
                // drops it to 0 at once. The library instead scrolls the whole layout and animates
                // the strip back.
                setStripHeight(strip, distance);
                if (distance >= threshold) strip.releaseToRefresh();
                else strip.pullToRefresh();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (distance >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    strip.refreshing();
                    setStripHeight(strip, LayoutParams.WRAP_CONTENT);
                    callRefreshListener();
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_START) onRefreshListener2.onPullDownToRefresh(this);
            else onRefreshListener2.onPullUpToRefresh(this);
        }
    }

    private static void setStripHeight(View strip, int height) {
        LayoutParams lp = (LayoutParams) strip.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            strip.setLayoutParams(lp);
        }
    }
}
