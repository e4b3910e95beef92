/*
 * Exposes the Matisse_Zhihu style resource id as a constant under ThemeRes.Style.
 */
package com.elviro.theme;

import com.elviro.annetconsultation.R;

/**
 * 主题资源
 */
public class ThemeRes {
    public static class Style {
        public static final int Matisse_Zhihu = R.style.Matisse_Zhihu;
    }
}
