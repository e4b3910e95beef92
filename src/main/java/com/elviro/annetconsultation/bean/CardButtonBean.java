/*
 * Generic card-button record; the two-argument constructor delegates to Lombok's all-args
 * constructor with a null expand value.
 */
package com.elviro.annetconsultation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 卡片按钮：图标、标题与附带的数据（如点击时执行的动作）
 */
@Data
@AllArgsConstructor
public class CardButtonBean<T> {
    private int icSrc;
    private String headline;
    private T expand;

    public CardButtonBean(int icSrc, String headline) {
        this(icSrc, headline, null);
    }
}
