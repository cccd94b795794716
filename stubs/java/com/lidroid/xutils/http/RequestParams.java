// Stands in for xUtils' RequestParams (xUtils is served by no registry): headers, query and body parameters (text or files) of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private final List<Object[]> fileParams = new ArrayList<Object[]>();
    private String bodyContent;
    private String bodyContentType;

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** A file part: the body is then sent as multipart/form-data. */
    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[]{name, file});
    }

    /** A raw body (e.g. JSON) sent as it is, with its content type. */
    public void setBodyEntity(String content, String contentType) {
        this.bodyContent = content;
        this.bodyContentType = contentType;
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    public List<String[]> getQueryStringParams() {
        return queryParams;
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    /** Pairs of part name and File. */
    public List<Object[]> getFileParams() {
        return fileParams;
    }

    public String getBodyContent() {
        return bodyContent;
    }

    public String getBodyContentType() {
        return bodyContentType;
    }
}
