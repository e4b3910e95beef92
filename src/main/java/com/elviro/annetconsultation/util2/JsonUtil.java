package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.google.gson.Gson;

import org.json.JSONArray;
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

    /**
     * WebService 返回的 JSON；无法解析时为 null
     */
    public static RequestNetDataBean fromJson(String json) {
        return fromJsonString(json, RequestNetDataBean.class);
    }

    /**
     * 讯飞听写结果 JSON 中的文字：ws 每段取第一个候选词
     */
    public static String parseSpeechResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            LogUtil.log(e);
        }
        return text.toString();
    }
}
