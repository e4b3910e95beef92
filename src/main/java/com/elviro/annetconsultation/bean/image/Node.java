/*
 * A read-only description of one lesion found by the AI: slice index, x/y position, diameter, type
 * label and probability, with getters only.
 */
package com.elviro.annetconsultation.bean.image;

/**
 * AI 识别出的一个病灶：所在层、位置、直径、类别和概率
 */
public class Node {
    /**
     * This is the key that ImageNodeUtil sorts on when it orders nodes slice by slice.
     */
    private int sliceIndex;
    private float x;
    private float y;
    private float diameter;
    private String type;
    private float probability;

    public int getSliceIndex() {
        return sliceIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getDiameter() {
        return diameter;
    }

    public String getType() {
        return type;
    }

    public float getProbability() {
        return probability;
    }
}
