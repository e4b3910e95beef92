/*
 * Wraps one shared Gson instance and org.json for server replies. Most parsers here return null on
 * failure instead of throwing, but fromJson(JSONObject, Type) does throw. parseSpeechResult pulls
 * dictated text out of a result. fillList and fillConsultation fill in member counts and names
 * that the server left blank, changing the objects in place.
 */
package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON工具类
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(JSONObject json, Type type) {
        // Not wrapped in try, so a mismatch reaches the caller as a Gson exception.
        return gson.fromJson(json.toString(), type);
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            // Syntax and other runtime errors give null; empty input also gives null from Gson.
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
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
                // Each segment adds its first candidate. A missing key throws and ends the loop,
                // but the text gathered so far is still returned.
                text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            // Logged and swallowed, so null or malformed json gives an empty string.
            LogUtil.log(e);
        }
        return text.toString();
    }

    public static <T> List<T> parseList(String json, Class<T> cls) {
        try {
            // getParameterized builds List<cls> at runtime, because a type token cannot capture
            // the type variable T.
            return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 转诊列表的二次处理：逐条补全成员数和成员姓名
     */
    public static ArrayList<Consultation> fillList(String json, ArrayList<Consultation> list) {
        for (Consultation consultation : list) {
            fillConsultation(json, consultation);
        }
        return list;
    }

    /**
     * 转诊单的二次处理：服务器没给成员数和成员姓名时由成员列表补全
     */
    public static Consultation fillConsultation(String json, Consultation consultation) {
        List<ConsultationMember> members = consultation.getMembers();
        // A null member list is replaced by an empty one and stored on the consultation, so later
        // readers always get a list.
        if (members == null) {
            members = new ArrayList<>();
            consultation.setMembers(members);
        }
        // 0 is read as not provided: 3 members with a count of 0 gives 3.
        if (consultation.getMemberCount() == 0) {
            consultation.setMemberCount(members.size());
        }
        if (consultation.getMemberNames() == null || consultation.getMemberNames().isEmpty()) {
            List<String> names = new ArrayList<>();
            for (ConsultationMember member : members) {
                names.add(member.getName());
            }
            // Names are joined with the Chinese list comma, so two members become "A、B"; a member
            // with a null name adds the text "null".
            consultation.setMemberNames(String.join("、", names));
        }
        return consultation;
    }
}
