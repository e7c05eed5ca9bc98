package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: the body fields of a request, in order.
 */
public class RequestParams {

    private final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[] {name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[] {name, file});
    }

    /** Each field: a name and a String or a File. */
    public List<Object[]> getBodyParams() {
        return bodyParams;
    }
}
