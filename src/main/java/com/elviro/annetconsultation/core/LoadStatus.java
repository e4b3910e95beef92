/*
 * Five flags, each set as its part of a load arrives; isAllLoaded is true only when all five are
 * set, and reset clears them all for the next round.
 */
package com.elviro.annetconsultation.core;

/**
 * 一轮全景病历数据加载中各部分是否已返回
 */
public class LoadStatus {
    private boolean baseInfoLoaded;
    private boolean pacsLoaded;
    private boolean lisLoaded;
    private boolean adviceLoaded;
    private boolean emrLoaded;

    public void setBaseInfoLoaded(boolean loaded) {
        baseInfoLoaded = loaded;
    }

    public void setPacsLoaded(boolean loaded) {
        pacsLoaded = loaded;
    }

    public void setLisLoaded(boolean loaded) {
        lisLoaded = loaded;
    }

    public void setAdviceLoaded(boolean loaded) {
        adviceLoaded = loaded;
    }

    public void setEmrLoaded(boolean loaded) {
        emrLoaded = loaded;
    }

    /**
     * For example, with base info, pacs, lab and advice loaded, this is still false until the
     * record part is set.
     */
    public boolean isAllLoaded() {
        return baseInfoLoaded && pacsLoaded && lisLoaded && adviceLoaded && emrLoaded;
    }

    public void reset() {
        baseInfoLoaded = false;
        pacsLoaded = false;
        lisLoaded = false;
        adviceLoaded = false;
        emrLoaded = false;
    }
}
