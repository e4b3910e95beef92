/*
 * Parses a JSON array of code and name dictionary entries; it never returns null.
 */
package com.elviro.annetconsultation.utils;

import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析字典接口返回的 [{code, name}] 数组
 */
public class CodeNameParser {

    public static List<CodeName> parse(String json) {
        try {
            List<CodeName> list = new Gson().fromJson(json, new TypeToken<List<CodeName>>() {
            }.getType());
            // Empty input makes Gson return null, which becomes a new empty list here; malformed
            // input also gives an empty list.
            return list == null ? new ArrayList<>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }
}
