// Stands in for the kankan wheel library's OnWheelClickedListener (served by no registry): told when an item of the wheel is tapped.
package kankan.wheel.widget;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
