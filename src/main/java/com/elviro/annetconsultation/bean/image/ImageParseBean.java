/*
 * A read-only holder for one AI image parse: the exam id and the nodes found in it; it has no
 * setters, and the node list may be null.
 */
package com.elviro.annetconsultation.bean.image;

import java.util.List;

/**
 * AI 影像解析文件（如 assets/ImageAiParse.json）：检查号与病灶列表
 */
public class ImageParseBean {
    private String examId;
    private List<Node> nodes;

    public String getExamId() {
        return examId;
    }

    public List<Node> getNodes() {
        return nodes;
    }
}
