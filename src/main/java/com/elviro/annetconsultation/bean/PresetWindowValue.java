/*
 * Immutable window preset set once through the six-argument constructor; width and center are
 * ints, while ImageParam keeps its current window as floats.
 */
package com.elviro.annetconsultation.bean;

/**
 * 预设窗：名称、窗宽、窗位和三种状态的图标
 */
public class PresetWindowValue {
    private final String name;
    private final int width;
    private final int center;
    private final int selectIcon;
    private final int unSelectIcon;
    private final int selectSlideIcon;

    /**
     * Argument order matters, because all five values after name are ints: width, center, then the
     * selected, unselected and selected-slide icons. Swapping two of them still compiles without
     * error.
     */
    public PresetWindowValue(String name, int width, int center, int selectIcon, int unSelectIcon, int selectSlideIcon) {
        this.name = name;
        this.width = width;
        this.center = center;
        this.selectIcon = selectIcon;
        this.unSelectIcon = unSelectIcon;
        this.selectSlideIcon = selectSlideIcon;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getCenter() {
        return center;
    }

    public int getSelectIcon() {
        return selectIcon;
    }

    public int getUnSelectIcon() {
        return unSelectIcon;
    }

    public int getSelectSlideIcon() {
        return selectSlideIcon;
    }
}
