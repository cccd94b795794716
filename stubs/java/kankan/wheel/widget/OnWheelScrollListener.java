// Stands in for the kankan wheel library's OnWheelScrollListener (served by no registry): told when the wheel starts and stops turning.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
