/*
 * Pairs an int type tag with untyped data; Lombok generates the accessors and the two-argument
 * constructor.
 */
package com.elviro.annetconsultation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 列表项：类型和数据
 */
@Data
@AllArgsConstructor
public class ItemBean {
    private int type;
    private Object data;
}
