package com.brivavik.webservices;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request off the main thread and answers on the main thread through the listener,
 * with the tag object it was given. With JSON parsing on, the body is parsed into the class set
 * with setClassTypeForJson and handed over as an Object; otherwise the body is handed over as a
 * String. Any failure (no connection, a status other than 200, a body that does not parse) goes
 * to negativeResponse.
 */
public class ApiManager {

    private static final int TIMEOUT = 30000;

    private final ServerResponseListener mListener;
    private boolean mParseJson;
    private Class<?> mClassType;

    public ApiManager(Context context, ServerResponseListener listener) {
        mListener = listener;
    }

    public void doJsonParsing(boolean parseJson) {
        mParseJson = parseJson;
    }

    public void setClassTypeForJson(Class<?> classType) {
        mClassType = classType;
    }

    /** POST with the parameters as an application/x-www-form-urlencoded body. */
    public void getStringPostResponse(String tag, String url, HashMap<String, String> params) {
        request(tag, url, params, true);
    }

    /** GET with the parameters in the query string. */
    public void getStringGetResponse(String tag, String url, HashMap<String, String> params) {
        request(tag, url, params, false);
    }

    private void request(final String tag, final String url, HashMap<String, String> params, final boolean post) {
        final String query = encode(params);
        final boolean parseJson = mParseJson;
        final Class<?> classType = mClassType;
        new AsyncTask<Void, Void, Object>() {
            String error = "No response from server";

            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    String body = post ? fetch(url, query) : fetch(query.length() == 0 ? url
                            : url + (url.contains("?") ? "&" : "?") + query, null);
                    return parseJson ? new Gson().fromJson(body, classType) : body;
                } catch (Exception e) {
                    error = e.toString();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result == null) {
                    mListener.negativeResponse(error, tag);
                } else if (parseJson) {
                    mListener.positiveResponse(tag, result);
                } else {
                    mListener.positiveResponse(tag, (String) result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String encode(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    // Sends the request (a POST when formBody is not null) and returns the body of a 200 answer
    private static String fetch(String url, String formBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (formBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(formBody.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
