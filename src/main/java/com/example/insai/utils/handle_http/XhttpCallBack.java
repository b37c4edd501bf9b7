/*
 * An xUtils callback that turns the raw JSON string into the subclass's type argument in prepare,
 * with empty outcome handlers that subclasses override.
 */
package com.example.insai.utils.handle_http;

import com.google.gson.Gson;

import org.xutils.common.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络请求回调：把返回的JSON按子类给出的泛型类型（如 new XhttpCallBack&lt;SportLibraryBean&gt;(){}）
 * 用Gson解析后交给 onSuccess
 */
public class XhttpCallBack<T> implements Callback.PrepareCallback<String, T> {

    @Override
    public T prepare(String rawData) {
        // This works only on a direct subclass with a concrete type argument. A plain new
        // XhttpCallBack<Foo>() has no parameterized superclass, and this cast throws.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(rawData, type);
    }

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
