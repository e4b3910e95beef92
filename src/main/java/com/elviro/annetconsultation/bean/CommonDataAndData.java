/*
 * Lombok-generated pair of two typed values with equals and hashCode.
 */
package com.elviro.annetconsultation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 两个数据的组合
 */
@Data
@AllArgsConstructor
public class CommonDataAndData<A, B> {
    private A data1;
    private B data2;
}
