package com.zk.chameleon.channel.utils;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts requests as JSON through one OkHttp client. When the system property {@link #SERVER}
 * is set (for example http://127.0.0.1:8080), the scheme, host and port of every address are
 * replaced by it and the path is kept.
 */
public class HttpUtil {
    public static final String SERVER = "zk.server";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HttpUtil sInstance;
    private final OkHttpClient mClient = new OkHttpClient();

    private HttpUtil() {

    }

    public static synchronized HttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    public void post(String url, Map<String, Object> params, Callback callback) {
        String body = new Gson().toJson(params);
        LogUtil.d("post " + url + " " + body);
        Request request = new Request.Builder().url(route(url)).post(RequestBody.create(JSON, body)).build();
        mClient.newCall(request).enqueue(callback);
    }

    private static HttpUrl route(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty(SERVER);
        if (server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl serverUrl = HttpUrl.get(server);
        return httpUrl.newBuilder().scheme(serverUrl.scheme()).host(serverUrl.host()).port(serverUrl.port()).build();
    }
}
