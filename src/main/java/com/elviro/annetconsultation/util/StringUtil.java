/*
 * Builds alphabetical contact indexes from names. getFirstLetter maps a name to an uppercase
 * letter through pinyin, or to "#". getSortedLetters collects the distinct letters with "#" last.
 * groupByLetter sorts users by the pinyin of their sort name and places each one in its letter's
 * group, keeping the order of the letters list.
 */
package com.elviro.annetconsultation.util;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * 字符串工具：判空、资源字符串、通讯录按首字母分组
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** 是否为文字 "null" */
    public static boolean isNullText(String s) {
        return "null".equalsIgnoreCase(s);
    }

    public static String getString(int resId) {
        return CCPApplication.getInstance().getString(resId);
    }

    /** 首字母：A-Z（汉字取拼音首字母），其余为 "#" */
    public static String getFirstLetter(String s) {
        if (isEmpty(s)) {
            return "#";
        }
        // Only the first character of the pinyin matters, so "bob" gives "B", and "3d" gives "#"
        // because "3" is not in A-Z.
        String letter = toPinyin(s.trim()).substring(0, 1).toUpperCase();
        return letter.matches("[A-Z]") ? letter : "#";
    }

    private static String toPinyin(String s) {
        StringBuilder sb = new StringBuilder();
        // Converts one character at a time and joins the pieces with no separator.
        for (char c : s.toCharArray()) {
            sb.append(Pinyin.toPinyin(c));
        }
        return sb.toString();
    }

    /** 排好序、不重复的首字母，"#" 在最后 */
    public static List<String> getSortedLetters(List<String> names) {
        TreeSet<String> set = new TreeSet<>();
        for (String name : names) {
            // The TreeSet removes duplicates and sorts. "#" sorts before "A" in string order,
            // which is why it is moved below.
            set.add(getFirstLetter(name));
        }
        List<String> letters = new ArrayList<>(set);
        // remove returns true only if "#" was present, so "#" is added back only when some name
        // needs it.
        if (letters.remove("#")) {
            letters.add("#");
        }
        return letters;
    }

    /** 按首字母分组，组的顺序同 letters，组内按排序名的拼音排序 */
    public static LinkedHashMap<String, List<UserBaseInfoBean>> groupByLetter(List<UserBaseInfoBean> users, List<String> letters) {
        List<UserBaseInfoBean> sorted = new ArrayList<>(users);
        // String.valueOf turns a null sort name into the text "null" for sorting, while
        // getFirstLetter files that user under "#".
        Collections.sort(sorted, (a, b) -> toPinyin(String.valueOf(a.getSortName()))
                .compareToIgnoreCase(toPinyin(String.valueOf(b.getSortName()))));
        LinkedHashMap<String, List<UserBaseInfoBean>> map = new LinkedHashMap<>();
        for (String letter : letters) {
            // Every letter gets a group, so a letter with no users still maps to an empty list.
            map.put(letter, new ArrayList<>());
        }
        for (UserBaseInfoBean user : sorted) {
            List<UserBaseInfoBean> group = map.get(getFirstLetter(user.getSortName()));
            // A user whose letter is not in letters is left out instead of getting a new group.
            if (group != null) {
                group.add(user);
            }
        }
        return map;
    }
}
