/*
 * Builds a URL from HostConfig.currentHost, the path and encoded query parameters, passes it to
 * the HTTP client and adapts the two callback overrides to the ResponseCallback: b forwards
 * response.a() to onError, and c hands it to onSuccess either raw or parsed by Gson. The host is
 * read on every call, so a host switch affects the next request.
 */
package com.lanvelor.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanvelor.jni.HostConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.focus.ResponseCallback;

/**
 * GET requests to the current host through the OkGo client that MyApplication configured (its
 * common headers go along). The body is the JSON of the callback's type; an error is a non-200
 * status with a plain message. Callbacks run on the main thread.
 */
public class ApiClient {

    public static <T> void request(String path, HashMap<String, String> params, final ResponseCallback<T> cb) {
        StringBuilder url = new StringBuilder("http://" + HostConfig.currentHost + "/" + path);
        if (params != null) {
            char separator = '?';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys and values are encoded as form values, so a space becomes + and & becomes
                // %26.
                url.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                separator = '&';
            }
        }
        b.f.c.k.c.d request = b.f.c.a_2.n(url.toString());
        request.w(path);
        request.f(new b.f.c.d.d() {
            @Override
            public void b(b.f.c.j.d<String> response) {
                super.b(response);
                cb.onError(response.a());
            }

            @Override
            @SuppressWarnings("unchecked")
            public void c(b.f.c.j.d<String> response) {
                T data;
                // A String callback gets the raw body.
                if (cb.getResponseType() == String.class) {
                    data = (T) response.a();
                } else {
                    try {
                        // A body Gson cannot parse goes to onError and the method returns, so
                        // onSuccess is skipped and only one callback method runs.
                        data = new Gson().fromJson(response.a(), cb.getResponseType());
                    } catch (JsonParseException e) {
                        cb.onError(e.getMessage());
                        return;
                    }
                }
                cb.onSuccess(data);
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
