/*
 * Collects form field names with local file paths in insertion order and flattens them into two
 * parallel arrays for an upload.
 */
package com.garsadex.ssl.service.https;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上传的文件：表单字段名 → 本地文件路径。
 */
public class FileInfo {
    private final Map<String, String> mFiles = new LinkedHashMap<>();

    public FileInfo put(String fieldName, String filePath) {
        // Putting an existing field name again replaces its path but keeps the field's first
        // position.
        mFiles.put(fieldName, filePath);
        return this;
    }

    /** 第0行为字段名，第1行为对应的文件路径 */
    public String[][] toArrays() {
        // Column i of both rows belongs to one file; with no files, both rows have length 0.
        String[][] ret = new String[2][mFiles.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : mFiles.entrySet()) {
            ret[0][i] = entry.getKey();
            ret[1][i] = entry.getValue();
            i++;
        }
        return ret;
    }
}
