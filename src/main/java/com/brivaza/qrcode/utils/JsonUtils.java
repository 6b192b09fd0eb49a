/*
 * Parses JSON text into an instance of the given class with one shared Gson.
 */
package com.brivaza.qrcode.utils;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
