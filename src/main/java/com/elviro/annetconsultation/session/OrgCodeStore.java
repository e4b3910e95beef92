/*
 * Collects org codes in insertion order without duplicates, guarded by the class lock. getAll
 * returns a new set, so callers can iterate it while others add codes.
 */
package com.elviro.annetconsultation.session;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 当前用户绑定的机构代码
 */
public class OrgCodeStore {
    private static final Set<String> orgCodes = new LinkedHashSet<>();

    public static synchronized void add(String orgCode) {
        orgCodes.add(orgCode);
    }

    public static synchronized Set<String> getAll() {
        return new LinkedHashSet<>(orgCodes);
    }
}
