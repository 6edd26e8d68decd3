/*
 * Posts form-encoded parameters through one shared OkHttp client and hands the reply to a Callback
 * on the main thread. Every reply is read as a JSON envelope whose mb object carries a code and a
 * message. Code CODE_OK delivers onRawSuccess with the whole JSON and then onSuccess with the body
 * converted to the callback's type argument. Anything else, including an unreadable body or a
 * network error, delivers onFailure. Callers use only the static post method, which checks
 * connectivity and lazily creates the singleton.
 */
package com.zenmetro.kameng;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.internal.$Gson$Types;
import com.zenmetro.kameng.utils.Logger;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpUtil {

    private static String TAG = "OkHttpUtil";
    /**
     * Server result codes; only CODE_OK is compared in this class.
     */
    public static String CODE_EMPTY = "000";
    public static String CODE_OK = "1000";
    public static String CODE_PARAM_ERROR = "2000";

    public static String CODE_SERVER_ERROR = "5000";
    public static String CODE_ACCOUNT_ERROR = "3000";
    public static String CODE_TOKEN_ERROR = "4000";
    private static OkHttpUtil instance;
    private OkHttpClient client;
    private Handler mainHandler;

    //创建okHttpClient对象
    private OkHttpUtil() {
        // Connect and write each wait up to 10 seconds, read up to 30.
        client =
                new OkHttpClient().newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
        // Bound to the main looper, so anything posted through it runs on the UI thread, whatever
        // thread OkHttp calls back on.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Subclasses are written as Callback<SomeType>; the constructor records SomeType so enqueue
     * knows what to parse the body into.
     */
    public static abstract class Callback<T> {

        Type type;

        public Callback() {
            type = resolveType(getClass());
        }

        /**
         * Reads the type argument from the direct superclass. Example: VersionCallback extends
         * Callback<JSONObject> and gives JSONObject.class. A raw Callback subclass, whose
         * superclass is a plain Class, also falls back to JSONObject.class.
         */
        static Type resolveType(Class<?> subclass) {
            Type superType = subclass.getGenericSuperclass();
            if (superType instanceof Class) {
                return JSONObject.class;
            }
            ParameterizedType parameterizedType = (ParameterizedType) superType;
            return $Gson$Types.canonicalize(parameterizedType.getActualTypeArguments()[0]);
        }

        public abstract void onFailure(Exception e, String msg);

        public abstract void onSuccess(T data);

        /**
         * Optional hook; the default does nothing, so subclasses override it only when they need
         * the raw envelope.
         */
        public void onRawSuccess(T data) {

        }
    }

    /**
     * Each map entry becomes one form field, in the map's iteration order.
     */
    private Request buildRequest(String url, Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        Set<String> set = params.keySet();
        Logger.d(TAG, "set==" + set.size());
        for (String k : set) {
            Logger.d(TAG, k);
            builder.add(k, params.get(k));
        }
        FormBody formBody = builder.build();
        return new Request.Builder().url(url)
                .post(formBody)
                .build();
    }

    /**
     * When the device reports no network, only a toast appears and the callback is never called.
     * Otherwise the request is queued and this method returns at once.
     */
    public static void post(Context context,
                            String url,
                            Callback callback,
                            Map<String, String> params) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.netWorkError), Toast.LENGTH_SHORT)
                    .show();
        } else {
            OkHttpUtil util = OkHttpUtil.getInstance();
            util.doRequest(url, callback, params);
        }
    }

    private void enqueue(final Callback callback, Request request) {
        Logger.d(TAG, "START CALL");
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Log.i(TAG, "ster===>" + response);
                try {
                    String str = response.body().string();
                    Logger.d(TAG, "===>" + str);
                    JSONObject json = new JSONObject(str);
                    // A body that is not JSON, or that lacks an mb object, throws here or on the
                    // next line; the catch turns that into onFailure with the exception and a null
                    // message.
                    JSONObject mb = json.optJSONObject("mb");
                    String code1 = mb.optString("code");
                    // On success the raw JSON is posted first and the typed result second, and
                    // both run on the main looper in that order. A JSONObject callback gets the
                    // same object; any other type argument has the whole body parsed by Gson.
                    if (code1.equals(CODE_OK)) {
                        notifyJson(callback, json);
                        Object o = callback.type == JSONObject.class ? json : JsonUtil.fromJson(str, callback.type);
                        notifySuccess(callback, o);
                    } else {
                        // Example: mb {code "3000", message "x"} yields the message "[3000]x", and
                        // callers cut the bracketed code off again.
                        notifyFailure(callback, null, "[" + code1 + "]" + mb.optString("message"));
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.toString());
                    notifyFailure(callback, e, null);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.d(TAG, "START onFailure");
                notifyFailure(callback, e, null);
            }
        });
    }

    /**
     * A null callback is allowed and simply receives nothing; the same holds in the two notify
     * methods below.
     */
    private void notifyFailure(final Callback callback, final Exception e, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(e, msg);
                }
            }
        });
    }

    private void notifySuccess(final Callback callback, final Object o) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(o);
                }
            }
        });
    }

    private void notifyJson(final Callback callback, final JSONObject json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRawSuccess(json);
                }
            }
        });
    }

    private void doRequest(String url, Callback callback, Map<String, String> params) {
        Request request = buildRequest(url, params);
        //如果请求成功,将JSON数据转换为实体类
        enqueue(callback, request);
    }

    /**
     * Synchronized so two threads can't both create the instance; every later call shares the same
     * client.
     */
    private static synchronized OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }
}
