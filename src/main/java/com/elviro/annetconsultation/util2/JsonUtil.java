package com.elviro.annetconsultation.util2;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON工具类
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(JSONObject json, Type type) {
        return gson.fromJson(json.toString(), type);
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
}
