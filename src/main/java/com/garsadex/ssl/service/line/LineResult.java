/*
 * Holds one line-selection outcome in final fields; the candidates array is stored as given, so
 * the caller and every reader share the same array.
 */
package com.garsadex.ssl.service.line;

/**
 * 选路结果：选中的地址、选路方案、IP形式的地址和全部候选地址。
 */
public class LineResult {
    public final String selectedUrl;
    public final int type;
    public final String ipUrl;
    public final String[] candidates;

    public LineResult(String selectedUrl, int type, String ipUrl, String[] candidates) {
        this.selectedUrl = selectedUrl;
        this.type = type;
        this.ipUrl = ipUrl;
        this.candidates = candidates;
    }
}
