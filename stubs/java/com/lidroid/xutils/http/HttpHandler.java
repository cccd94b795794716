// Stands in for xUtils' HttpHandler (xUtils is served by no registry): the handle of a running request, to cancel it.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> {
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile boolean finished;

    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    /** Stops the transfer at its next read; the callback then gets onCancelled (unless it already ended). */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Marks the request as ended (called by HttpUtils). */
    public void setFinished() {
        finished = true;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }
}
