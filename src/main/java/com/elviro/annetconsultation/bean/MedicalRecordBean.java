package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 病历
 */
@Data
public class MedicalRecordBean implements Serializable {
}
