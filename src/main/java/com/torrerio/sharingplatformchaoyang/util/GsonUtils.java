/*
 * Parses JSON into any Type, including generic ones, through one shared Gson instance.
 */
package com.torrerio.sharingplatformchaoyang.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson2(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
