package com.elviro.annetconsultation.activity.controlhospital;

/**
 * 管控医院相关日志的标签类
 */
public class ControlHospitalHelper {
}
