// Stands in for the pull-to-refresh library's LoadingLayout (served by no registry): the strip shown while a list is pulled or refreshing.
package com.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * This layout shows only a label, a sub label and a small spinner. The library's LoadingLayout is
 * abstract, and it also shows an indicator image that turns as the list is pulled.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final TextView label;
    private final TextView subLabel;
    private final ProgressBar progress;
    private CharSequence pullLabel = "Pull to refresh";
    private CharSequence releaseLabel = "Release to refresh";
    private CharSequence refreshingLabel = "Loading\u2026";

    public LoadingLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        addView(progress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        label = new TextView(context);
        subLabel = new TextView(context);
        subLabel.setVisibility(GONE);
        texts.addView(label);
        texts.addView(subLabel);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = pad;
        addView(texts, lp);
        pullToRefresh();
    }

    void pullToRefresh() {
        progress.setVisibility(GONE);
        label.setText(pullLabel);
    }

    void releaseToRefresh() {
        label.setText(releaseLabel);
    }

    void refreshing() {
        progress.setVisibility(VISIBLE);
        label.setText(refreshingLabel);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
        if (progress.getVisibility() != VISIBLE) label.setText(pullLabel);
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
        if (progress.getVisibility() == VISIBLE) label.setText(refreshingLabel);
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence text) {
        subLabel.setText(text);
        subLabel.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }
}
