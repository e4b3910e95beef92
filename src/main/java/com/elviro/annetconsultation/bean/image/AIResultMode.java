/*
 * Maps slice numbers to the AI result for each slice; the map starts empty and the setter can
 * replace it whole.
 */
package com.elviro.annetconsultation.bean.image;

import android.util.SparseArray;

/**
 * AI 分析结果：层号 → 该层结果
 */
public class AIResultMode {
    /**
     * Keys are int slice numbers; SparseArray keeps its keys sorted, so walking it by position
     * visits slices in ascending order.
     */
    private SparseArray<AISliceMode> indexMap = new SparseArray<>();

    public SparseArray<AISliceMode> getIndexMap() {
        return indexMap;
    }

    public void setIndexMap(SparseArray<AISliceMode> indexMap) {
        this.indexMap = indexMap;
    }
}
