/*
 * Process-wide in-memory cache of the CodeName dictionary. save and get both copy the list, though
 * not its elements, so callers cannot change the cache through the lists they pass in or receive.
 * A null list is saved as empty.
 */
package com.elviro.annetconsultation.service;

import com.elviro.annetconsultation.bean.dictionary.CodeName;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方项目类别字典的内存缓存
 */
public class CodeNameStore {

    private static List<CodeName> codeNames = new ArrayList<>();

    public static void save(List<CodeName> list) {
        codeNames = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static List<CodeName> get() {
        return new ArrayList<>(codeNames);
    }
}
