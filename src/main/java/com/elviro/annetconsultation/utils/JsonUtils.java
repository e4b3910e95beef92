/*
 * Sends every parse through parseByType, which returns null for null or empty text and for input
 * Gson rejects, logging the rejection. The public methods differ only in how they name the target
 * type: a Class, a reflected Type, a JSONObject source, an array class turned into a list, or a
 * List type built at runtime. parseLoginResult takes the data field out of a ResponseMessage
 * carrying UserInfoBean.
 */
package com.elviro.annetconsultation.utils;

import android.text.TextUtils;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserInfoBean;
import com.elviro.annetconsultation.bean.WeChatUserBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JSON 工具（Gson）；空串、null 与解析失败都得到 null。
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return parseByType(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return parseByType(json, type);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return parseByType(json, clazz);
    }

    public static <T> T parseResponse(String json, Type type) {
        return parseByType(json, type);
    }

    public static <T> T fromJson(JSONObject json, Type type) {
        // json must not be null, because its toString runs before the empty check.
        return parseByType(json.toString(), type);
    }

    public static <T> T parseResponse(JSONObject json, Type type) {
        return parseByType(json.toString(), type);
    }

    /** 登录应答 data 中的用户信息 */
    public static UserInfoBean parseUserInfo(JSONObject response) {
        return parseLoginResult(response.toString());
    }

    public static UserInfoBean parseLoginResult(String json) {
        ResponseMessage<UserInfoBean> message = parseByType(json, new TypeToken<ResponseMessage<UserInfoBean>>() {
        }.getType());
        // null both when parsing fails and when the reply carries no data.
        return message == null ? null : message.getData();
    }

    public static WeChatUserBean parseWeChatUser(String json) {
        return parseObject(json, WeChatUserBean.class);
    }

    public static <T> T parseByType(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.logException(e);
            return null;
        }
    }

    public static <T> List<T> toList(String json, Class<T[]> clazz) {
        T[] array = parseByType(json, clazz);
        // Copied into an ArrayList so the result can grow, unlike the fixed-size view from
        // Arrays.asList.
        return array == null ? null : new ArrayList<>(Arrays.asList(array));
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        // Builds List<clazz> at runtime, because a type token cannot capture the type variable T.
        return parseByType(json, com.google.gson.reflect.TypeToken.getParameterized(List.class, clazz).getType());
    }
}
