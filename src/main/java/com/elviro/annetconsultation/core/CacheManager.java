/*
 * Empties every map in the CDS data store and starts a new, empty first-course record.
 */
package com.elviro.annetconsultation.core;

/**
 * 换病人时清除全景病历数据缓存
 */
public class CacheManager {
    public static void clearCache() {
        CdsDataManager.getInstance().clear();
    }
}
