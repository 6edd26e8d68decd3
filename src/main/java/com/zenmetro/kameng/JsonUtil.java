/*
 * Parses a JSON string into an object of the given reflective type, using one shared Gson instance
 * for every call.
 */
package com.zenmetro.kameng;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {

    private static Gson GSON = new Gson();

    public static <T> T fromJson(String value, Type type) {
        return GSON.fromJson(value, type);
    }

}
