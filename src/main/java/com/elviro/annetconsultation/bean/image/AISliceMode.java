/*
 * An immutable wrapper that ties one slice's AI result to a single detected Node.
 */
package com.elviro.annetconsultation.bean.image;

/**
 * 一层影像上的 AI 结果
 */
public class AISliceMode {
    private final Node node;

    public AISliceMode(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
