package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hjq.http.EasyConfig;
import com.hjq.http.callback.NormalCallback;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.OnHttpListener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stand-in for EasyHttp (com.hjq.http, not served): a request being built. The body is the JSON of the api
 * object's fields (null fields left out) unless one is given; the call is cancelled when the owner is destroyed.
 */
public abstract class HttpRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            Class<?> type = field.getDeclaredClass();
            return Context.class.isAssignableFrom(type) || View.class.isAssignableFrom(type);
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private final LifecycleOwner mLifecycleOwner;
    private IRequestApi mRequestApi;
    private String mApi = "";
    private String mHost;
    private Object mTag;
    private RequestBody mBody;

    protected HttpRequest(LifecycleOwner owner) {
        mLifecycleOwner = owner;
    }

    public HttpRequest api(IRequestApi api) {
        mRequestApi = api;
        mApi = api.getApi();
        return this;
    }

    public HttpRequest api(String api) {
        mApi = api;
        return this;
    }

    /** A host for this request only, instead of the configured server's. */
    public HttpRequest server(String host) {
        mHost = host;
        return this;
    }

    public HttpRequest tag(Object tag) {
        mTag = tag;
        return this;
    }

    public HttpRequest body(RequestBody body) {
        mBody = body;
        return this;
    }

    public IRequestApi getRequestApi() {
        return mRequestApi;
    }

    protected abstract String getRequestMethod();

    /** Whether the owner still wants results: not destroyed. */
    public boolean isLifecycleActive() {
        return mLifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }

    public void request(OnHttpListener<?> listener) {
        if (!isLifecycleActive()) {
            return;
        }
        String host = mHost != null ? mHost : EasyConfig.getInstance().getServer().getHost();
        // Unless a body is given, this stub always sends the api object's fields as JSON and never
        // consults the server's getBodyType, whereas EasyHttp builds either a form or a JSON body
        // according to the configured body type.
        RequestBody body = mBody != null ? mBody
                : RequestBody.create(JSON, mRequestApi == null ? "{}" : GSON.toJson(mRequestApi));
        Request request = new Request.Builder()
                .url(host + mApi)
                .method(getRequestMethod(), body)
                .tag(mTag)
                .build();
        // The call goes straight to the configured client here: this stub applies no configured
        // interceptor and no common headers or parameters, whereas EasyHttp adds those from its
        // EasyConfig before the request is sent.
        Call call = EasyConfig.getInstance().getClient().newCall(request);
        // A lifecycle takes observers only on the main thread; a request made elsewhere is bound there.
        Runnable bind = () -> mLifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                call.cancel();
            }
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bind.run();
        } else {
            new Handler(Looper.getMainLooper()).post(bind);
        }
        new NormalCallback<>(this, call, cast(listener), resultType(listener)).start();
    }

    @SuppressWarnings("unchecked")
    private static <T> OnHttpListener<T> cast(OnHttpListener<?> listener) {
        return (OnHttpListener<T>) listener;
    }

    /** The T of the listener's OnHttpListener<T>, following type variables through its class hierarchy. */
    static Type resultType(Object listener) {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type face : c.getGenericInterfaces()) {
                Type found = argumentOf(face, OnHttpListener.class, bound);
                if (found != null) {
                    return found;
                }
            }
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                TypeVariable<?>[] variables = ((Class<?>) parameterized.getRawType()).getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < variables.length; i++) {
                    Type argument = arguments[i];
                    bound.put(variables[i], argument instanceof TypeVariable ? bound.getOrDefault(argument, Object.class) : argument);
                }
            }
        }
        return Object.class;
    }

    private static Type argumentOf(Type face, Class<?> wanted, Map<TypeVariable<?>, Type> bound) {
        if (!(face instanceof ParameterizedType) || ((ParameterizedType) face).getRawType() != wanted) {
            return null;
        }
        Type argument = ((ParameterizedType) face).getActualTypeArguments()[0];
        return argument instanceof TypeVariable ? bound.getOrDefault(argument, Object.class) : argument;
    }
}
