package com.elviro.annetconsultation.db;

/**
 * 应用本地存储
 */
public class AppStorage {
}
