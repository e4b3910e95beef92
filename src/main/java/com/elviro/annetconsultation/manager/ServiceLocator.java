/*
 * Eagerly created singleton that gives global access to one shared HospitalManager, which reads
 * the current hospital from the session.
 */
package com.elviro.annetconsultation.manager;

/**
 * 全局管理对象的入口
 */
public class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();
    private final HospitalManager hospitalManager = new HospitalManager();

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public HospitalManager getHospitalManager() {
        return hospitalManager;
    }
}
