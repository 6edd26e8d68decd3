package com.zenmetro.kameng;

import a.aa;
import a.e;
import a.f;
import a.p;
import a.v;
import a.y;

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

import org.json.JSONObject;

public class OkHttpUtil {

    private static String TAG = "OkHttpUtil";
    public static String CODE_EMPTY = "000";
    public static String CODE_OK = "1000";
    public static String CODE_PARAM_ERROR = "2000";

    public static String CODE_SERVER_ERROR = "5000";
    public static String CODE_ACCOUNT_ERROR = "3000";
    public static String CODE_TOKEN_ERROR = "4000";
    private static OkHttpUtil instance;
    private v client;
    private Handler mainHandler;

    //创建okHttpClient对象
    private OkHttpUtil() {
        client =
                new v().x()
                        .a(10, TimeUnit.SECONDS)
                        .c(10, TimeUnit.SECONDS)
                        .b(30, TimeUnit.SECONDS)
                        .a();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static abstract class Callback<T> {

        Type type;

        public Callback() {
            type = resolveType(getClass());
        }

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

        public void onRawSuccess(T data) {

        }
    }

    private y buildRequest(String url, Map<String, String> params) {
        p.a_2 builder = new p.a_2();
        Set<String> set = params.keySet();
        Logger.d(TAG, "set==" + set.size());
        for (String k : set) {
            Logger.d(TAG, k);
            builder.a(k, params.get(k));
        }
        p formBody = builder.a();
        y request = new y.a_2().a(url)
                .a(formBody)
                .a();
        return request;
    }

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

    private void enqueue(final Callback callback, y request) {
        Logger.d(TAG, "START CALL");
        client.a(request).a(new f() {
            @Override
            public void a(e call, aa response) {
                Log.i(TAG, "ster===>" + response);
                try {
                    String str = response.e().e();
                    Logger.d(TAG, "===>" + str);
                    JSONObject json = new JSONObject(str);
                    JSONObject mb = json.optJSONObject("mb");
                    String code1 = mb.optString("code");
                    if (code1.equals(CODE_OK)) {
                        notifyJson(callback, json);
                        Object o = callback.type == JSONObject.class ? json : JsonUtil.fromJson(str, callback.type);
                        notifySuccess(callback, o);
                    } else {
                        notifyFailure(callback, null, "[" + code1 + "]" + mb.optString("message"));
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.toString());
                    notifyFailure(callback, e, null);
                }
            }

            @Override
            public void a(e call, IOException e) {
                Logger.d(TAG, "START onFailure");
                notifyFailure(callback, e, null);
            }
        });
    }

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
        y request = buildRequest(url, params);
        //如果请求成功,将JSON数据转换为实体类
        enqueue(callback, request);
    }

    private static synchronized OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }
}
