// Stands in for the kankan wheel library's AbstractWheelTextAdapter (served by no registry), in the variant with a current item drawn larger and coloured.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
    /** Item resource meaning: a plain TextView made in code. */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    protected static final int NO_RESOURCE = 0;
    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    public static final int DEFAULT_TEXT_SIZE = 18;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    protected int emptyItemResourceId;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;
    private int currentItem = -1;
    private int maxsize = DEFAULT_TEXT_SIZE;
    private int minsize = DEFAULT_TEXT_SIZE;
    private int curColor = DEFAULT_TEXT_COLOR;
    private int normalColor = DEFAULT_TEXT_COLOR;
    private final ArrayList<View> testViews = new ArrayList<View>();

    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, NO_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** A plain text item; the item at currentItem is drawn at maxsize in curColor, the others at minsize in normalColor. */
    protected AbstractWheelTextAdapter(Context context, int currentItem, int maxsize, int minsize, int curColor, int normalColor) {
        this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE, currentItem, maxsize, minsize, curColor, normalColor);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
                                       int maxsize, int minsize, int curColor, int normalColor) {
        this(context, itemResource == 0 ? TEXT_VIEW_ITEM_RESOURCE : itemResource, itemTextResource);
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
        this.curColor = curColor;
        this.normalColor = normalColor;
    }

    /** The text views made so far, for callers that restyle the rows. */
    public ArrayList<View> getTestViews() {
        return testViews;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getItemResource() {
        return itemResourceId;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public int getItemTextResource() {
        return itemTextResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public int getEmptyItemResource() {
        return emptyItemResourceId;
    }

    public void setEmptyItemResource(int emptyItemResourceId) {
        this.emptyItemResourceId = emptyItemResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) return null;
        boolean fresh = convertView == null;
        if (fresh) convertView = getView(itemResourceId, parent);
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            // configureTextView runs here only on a newly made view; the kankan adapter runs it on
            // every call, so a reused view is restyled there.
            if (fresh) {
                if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) configureTextView(textView);
                if (currentItem >= 0) {
                    boolean current = index == currentItem;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, current ? maxsize : minsize);
                    textView.setTextColor(current ? curColor : normalColor);
                }
                if (!testViews.contains(textView)) testViews.add(textView);
            }
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) convertView = getView(emptyItemResourceId, parent);
        if (emptyItemResourceId == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
            configureTextView((TextView) convertView);
        }
        return convertView;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    private TextView getTextView(View view, int textResource) {
        if (textResource == NO_RESOURCE && view instanceof TextView) return (TextView) view;
        // A view under textResource that is not a TextView throws ClassCastException here; the
        // kankan adapter wraps it in an IllegalStateException.
        if (textResource != NO_RESOURCE) return (TextView) view.findViewById(textResource);
        return null;
    }

    private View getView(int resource, ViewGroup parent) {
        if (resource == NO_RESOURCE) return null;
        if (resource == TEXT_VIEW_ITEM_RESOURCE) {
            TextView tv = new TextView(context);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            // The 8 dp vertical padding is added only in this stub; the kankan adapter returns a
            // bare new TextView.
            tv.setPadding(0, pad, 0, pad);
            return tv;
        }
        return inflater.inflate(resource, parent, false);
    }
}
