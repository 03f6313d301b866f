// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
// (the fork's constructor takes the request headers).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP data sources over OkHttp. Each request is a GET carrying the headers of the map as they
 * are when the request is made (the map is kept, not copied).
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private static final OkHttpClient client = new OkHttpClient();

    private final Map<String, String> headers;

    public DefaultHttpDataSourceFactory(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public HttpDataSource createDataSource() {
        return uri -> open(uri);
    }

    private InputStream open(Uri uri) throws IOException {
        Request.Builder request = new Request.Builder().url(uri.toString());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        Response response = client.newCall(request.build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Response code: " + response.code());
        }
        return response.body().byteStream();
    }
}
