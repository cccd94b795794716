// Stands in for xUtils' ResponseInfo (xUtils is served by no registry): the result of a request and its status.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public T result;
    public final int statusCode;
    public final String reasonPhrase;
    public final long contentLength;
    public final String contentType;

    public ResponseInfo(T result, int statusCode, String reasonPhrase, long contentLength, String contentType) {
        this.result = result;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.contentLength = contentLength;
        this.contentType = contentType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }
}
