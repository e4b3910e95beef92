/*
 * Builds an object-storage path without checking either part, e.g. date d and name a.jpg give
 * photo/d/a.jpg.
 */
package com.elviro.annetconsultation.tools;

/**
 * 附件在对象存储中的路径：photo/日期/文件名
 */
public class FileNameUtils {
    public static String buildRemotePath(String date, String name) {
        return "photo/" + date + "/" + name;
    }
}
