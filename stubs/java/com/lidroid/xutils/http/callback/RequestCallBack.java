// Stands in for xUtils' RequestCallBack (xUtils is served by no registry): the HttpUtils replacement calls it on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    private static final int DEFAULT_RATE = 1000;

    private int rate = DEFAULT_RATE;
    private Object userTag;

    public RequestCallBack() {
    }

    public RequestCallBack(int rate) {
        this.rate = rate;
    }

    public RequestCallBack(Object userTag) {
        this.userTag = userTag;
    }

    /** Least time in ms between two onLoading calls. */
    public final int getRate() {
        return rate < 200 ? 200 : rate;
    }

    public final void setRate(int rate) {
        this.rate = rate;
    }

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
