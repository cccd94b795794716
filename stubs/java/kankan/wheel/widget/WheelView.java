// Stands in for the kankan wheel library's WheelView (served by no registry): a vertical wheel of items turned by dragging or flinging.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
    private static final int DEF_VISIBLE_ITEMS = 5;

    /** Colour of the two lines framing the current item; 0 draws none. */
    public int paintColor = 0;

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private int itemHeight = 0;
    private boolean cyclic = false;
    private Drawable centerDrawable;
    private int[] shadowColors = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private WheelViewAdapter viewAdapter;
    private final LinearLayout itemsLayout;
    private final Map<Integer, View> itemViews = new HashMap<Integer, View>();
    private int firstItem;

    private int scrollingOffset;
    private boolean scrollingPerformed;
    private boolean moved;
    private float lastTouchY;
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollY;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                int delta = lastScrollY - y;
                lastScrollY = y;
                if (delta != 0) doScroll(delta);
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            justify();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                int max = 0x7FFFFFFF;
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
                removeCallbacks(flingStep);
                postOnAnimation(flingStep);
                return true;
            }
        });
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) viewAdapter.unregisterDataSetObserver(dataObserver);
        viewAdapter = adapter;
        if (viewAdapter != null) viewAdapter.registerDataSetObserver(dataObserver);
        invalidateWheel(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Makes index the current item (wrapped when cyclic, else ignored when out of range) and tells the changing listeners. */
    public void setCurrentItem(int index, boolean animated) {
        // The animated flag is ignored here and the item changes at once; the kankan wheel scrolls
        // to the new item when animated is true.
        int count = itemsCount();
        if (count == 0) return;
        if (index < 0 || index >= count) {
            if (!cyclic) return;
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        scrollingOffset = 0;
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) l.onChanged(this, old, currentItem);
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidateWheel(false);
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /** The drawable laid over the current item. */
    public void setWheelForeground(int resource) {
        centerDrawable = getContext().getResources().getDrawable(resource);
        invalidate();
    }

    /** Colours of the shades over the top and bottom rows (outer edge to middle). */
    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[]{start, middle, end};
        topShadow = null;
        bottomShadow = null;
        invalidate();
    }

    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            itemViews.clear();
            itemsLayout.removeAllViews();
            scrollingOffset = 0;
        }
        int count = itemsCount();
        if (count > 0 && currentItem >= count) currentItem = count - 1;
        requestLayout();
        invalidate();
    }

    public void stopScrolling() {
        scroller.forceFinished(true);
        removeCallbacks(flingStep);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** Puts the views of the rows around the current item into itemsLayout and returns their width. */
    private void buildItems(int width) {
        itemsLayout.removeAllViews();
        int count = itemsCount();
        if (count == 0) return;
        int half = visibleItems / 2 + 1;
        firstItem = currentItem - half;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View view;
            int index = i;
            if (cyclic) index = ((i % count) + count) % count;
            if (index >= 0 && index < count && (cyclic || i == index)) {
                view = viewAdapter.getItem(index, itemViews.get(index), itemsLayout);
                if (view != null) itemViews.put(index, view);
            } else {
                view = viewAdapter.getEmptyItem(null, itemsLayout);
            }
            if (view == null) view = new View(getContext());
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        int h = 0;
        // The row height here is the tallest built row, taken again on every build; the kankan
        // wheel takes the first row's height and keeps it once it is non-zero.
        for (int i = 0; i < itemsLayout.getChildCount(); i++) h = Math.max(h, itemsLayout.getChildAt(i).getMeasuredHeight());
        if (h > 0) itemHeight = h;
    }

    private int itemHeight() {
        if (itemHeight > 0) return itemHeight;
        return visibleItems > 0 && getHeight() > 0 ? getHeight() / visibleItems : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        buildItems(widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize);
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
        if (widthMode == MeasureSpec.AT_MOST) width = Math.min(width, widthSize);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : Math.max(itemHeight() * visibleItems, getSuggestedMinimumHeight());
        if (heightMode == MeasureSpec.AT_MOST) height = Math.min(height, heightSize);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsCount() > 0) {
            buildItems(getWidth());
            int ih = itemHeight();
            int top = (currentItem - firstItem) * ih + (ih - getHeight()) / 2;
            canvas.save();
            canvas.translate(0, -top + scrollingOffset);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        int ih = itemHeight();
        int center = getHeight() / 2;
        int offset = (int) (ih / 2 * 1.2);
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, center - offset, getWidth(), center + offset);
            centerDrawable.draw(canvas);
        }
        if (paintColor != 0) {
            linePaint.setColor(paintColor);
            canvas.drawLine(0, center - ih / 2f, getWidth(), center - ih / 2f, linePaint);
            canvas.drawLine(0, center + ih / 2f, getWidth(), center + ih / 2f, linePaint);
        }
        if (topShadow == null) {
            topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
            bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
        }
        int shadowHeight = (int) (1.5 * ih);
        topShadow.setBounds(0, 0, getWidth(), shadowHeight);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) return true;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        boolean fling = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                lastTouchY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    lastTouchY = event.getY();
                    moved = true;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    int items = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                    int index = currentItem + items;
                    int count = itemsCount();
                    if (cyclic) index = ((index % count) + count) % count;
                    // A tap on the current row (items of 0) is reported here as well; the kankan
                    // wheel reports a tap only when it lands on another row.
                    if (index >= 0 && index < count) {
                        for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(clickingListeners)) l.onItemClicked(this, index);
                    }
                } else if (!fling && scroller.isFinished()) {
                    justify();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (moved) justify();
                break;
            default:
                break;
        }
        return true;
    }

    /** Moves the wheel by delta pixels (down is positive), turning to new items as whole rows pass. */
    private void doScroll(int delta) {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) l.onScrollingStarted(this);
        }
        scrollingOffset += delta;
        int ih = itemHeight();
        int count = itemsCount();
        int passed = scrollingOffset / ih;
        int pos = currentItem - passed;
        if (cyclic && count > 0) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            passed = currentItem;
            pos = 0;
            if (scrollingOffset > ih / 2) scrollingOffset = passed * ih + ih / 2;
        } else if (pos >= count) {
            passed = currentItem - count + 1;
            pos = count - 1;
            if (scrollingOffset < -ih / 2) scrollingOffset = passed * ih - ih / 2;
        }
        int offset = scrollingOffset - passed * ih;
        if (pos != currentItem) setCurrentItem(pos);
        scrollingOffset = offset;
        invalidate();
    }

    /** Settles on the nearest item and tells the scrolling listeners the turn is over. */
    private void justify() {
        int ih = itemHeight();
        if (Math.abs(scrollingOffset) > ih / 2) {
            int target = currentItem + (scrollingOffset > 0 ? -1 : 1);
            if (cyclic || (target >= 0 && target < itemsCount())) setCurrentItem(target);
        }
        // The wheel settles in one step here, while the kankan wheel animates the leftover offset
        // back to the row.
        scrollingOffset = 0;
        invalidate();
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) l.onScrollingFinished(this);
        }
    }
}
