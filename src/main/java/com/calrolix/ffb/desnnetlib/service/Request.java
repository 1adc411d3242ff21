/*
 * Holds one request's method, URL and parameters in final fields. The params map is stored by
 * reference, not copied, so changes made to it before sending are what get sent.
 */
package com.calrolix.ffb.desnnetlib.service;

import java.util.Map;

/**
 * One HTTP request as BaseRequest sends it: method, URL (absolute, or relative to a base URL) and
 * the POST parameters (a java.io.File value makes it multipart).
 */
public class Request<T> {
    final String method;
    final String url;
    final Map<String, ?> params;

    public Request(String method, String url, Map<String, ?> params) {
        this.method = method;
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, ?> getParams() {
        return params;
    }
}
