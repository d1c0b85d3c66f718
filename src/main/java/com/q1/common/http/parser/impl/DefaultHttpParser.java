/*
 * Finds the callback's type argument by reflection and lets Gson build that type from the body
 * text.
 */
package com.q1.common.http.parser.impl;

import com.google.gson.Gson;
import com.q1.common.http.callback.ResponseCallback;
import com.q1.common.http.parser.IHttpParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parses the body with Gson into the callback's T.
 */
public class DefaultHttpParser implements IHttpParser {
    /**
     * Shared instance; parse keeps no per-call state, only the Gson.
     */
    private static final DefaultHttpParser sParser = new DefaultHttpParser();
    private final Gson gson = new Gson();

    public static DefaultHttpParser getInstance() {
        return sParser;
    }

    @Override
    public <T> T parse(String result, ResponseCallback<T> callback) {
        // T is the type argument of the nearest parameterized superclass, e.g. Integer for
        // new DefaultResponseCallback<Integer>() {...}.
        Class<?> clazz = callback.getClass();
        // Walks up past classes that pass no type argument. For DefaultPaymentCallback the first
        // superclass, DefaultResponseCallback<Map<String, String>>, already matches.
        while (!(clazz.getGenericSuperclass() instanceof ParameterizedType)) {
            clazz = clazz.getSuperclass();
        }
        // Index 0 is the first type argument, which may itself be generic, such as Map<String,
        // String>, and not only a plain class.
        Type type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
        return gson.fromJson(result, type);
    }
}
