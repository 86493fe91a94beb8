/*
 * A lazily built singleton reads the base URL from the app's manifest meta-data, and getService
 * wraps an API interface in a proxy that sends each call through call. call opens one connection
 * per request, adds the token CacheUtils holds, writes the DTO with the shared GSON and parses the
 * body into the method's generic return type. Any exception or empty body falls back to FAILURE,
 * so callers get a reply object to check.
 */
package com.elnorex.phonelocation.net.net;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elnorex.phonelocation.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

/**
 * Makes the backend's API interfaces callable: each method POSTs its DTO as JSON to
 * &lt;SERVER_BASE_URL&gt;api/&lt;method name&gt; with the login token, and returns the reply parsed into
 * the method's return type (code -1 when the server cannot be reached). Calls block: run them
 * through AppExecutors.runNetworkIO.
 */
public class HttpUtils {
    /** Gson for server data: times travel as epoch milliseconds. */
    static final Gson GSON = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TypeAdapter<Timestamp>() {
        @Override
        public void write(JsonWriter out, Timestamp value) throws IOException {
            // E.g. a time 1500 ms after the epoch travels as the JSON number 1500.
            out.value(value.getTime());
        }

        @Override
        public Timestamp read(JsonReader in) throws IOException {
            return new Timestamp(in.nextLong());
        }
    }.nullSafe()).create();

    /**
     * Parsed into the failed call's own reply type, so a DataResponse gets code -1 and null data.
     */
    private static final String FAILURE = "{\"code\":-1,\"message\":\"网络连接失败，请重试！\"}";
    private static HttpUtils instance;
    private final String baseUrl;

    private HttpUtils() throws PackageManager.NameNotFoundException {
        ApplicationInfo info = MyApplication.appContext.getPackageManager()
                .getApplicationInfo(MyApplication.appContext.getPackageName(), PackageManager.GET_META_DATA);
        // baseUrl is joined directly with "api/", so this value must end with a slash.
        baseUrl = info.metaData.getString("SERVER_BASE_URL");
    }

    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            try {
                instance = new HttpUtils();
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods such as toString are answered by this HttpUtils and never sent to
                // the server.
                return method.invoke(this, args);
            }
            // Only args[0] is sent, so each service method must take exactly its DTO; friendList,
            // for example, posts to baseUrl + "api/friendList".
            return call(method.getName(), args[0], method.getGenericReturnType());
        });
    }

    private Object call(String name, Object dto, Type replyType) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "api/" + name).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            String token = CacheUtils.getLoginData().getToken();
            // Before login the token is null, and an empty header goes out.
            connection.setRequestProperty("token", token == null ? "" : token);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(GSON.toJson(dto).getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws on an HTTP error status, which the catch below turns into
            // FAILURE.
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                Object reply = GSON.fromJson(in, replyType);
                // An empty body parses to null and falls through to FAILURE.
                if (reply != null) {
                    return reply;
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return GSON.fromJson(FAILURE, replyType);
    }
}
