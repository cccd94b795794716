// Stands in for the pull-to-refresh library's ILoadingLayout (served by no registry): the texts of a list's pull header or footer.
package com.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setLastUpdatedLabel(CharSequence label);
}
