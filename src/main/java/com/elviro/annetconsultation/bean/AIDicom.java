/*
 * Holds an image AI analysis result: exam id, conclusion text and per-layer lesion nodes. The
 * class declares only getters, so nothing in it sets these fields.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

/**
 * 影像AI分析结果（服务端）：检查号、结论和各层的病灶
 */
public class AIDicom {
    private String examId;
    private String conclusion;
    private List<com.elviro.annetconsultation.bean.image.Node> nodes;

    public String getExamId() {
        return examId;
    }

    public String getConclusion() {
        return conclusion;
    }

    public List<com.elviro.annetconsultation.bean.image.Node> getNodes() {
        return nodes;
    }
}
