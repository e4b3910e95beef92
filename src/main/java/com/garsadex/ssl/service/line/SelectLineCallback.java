/*
 * Receives a line-selection outcome: either a result plus a changed-line flag, or an int error
 * code.
 */
package com.garsadex.ssl.service.line;

/**
 * 选路结果回调。
 */
public interface SelectLineCallback {
    void onSelectLineSuccess(LineResult lineResult, boolean isLineChanged);

    void onSelectLineFailed(int errorCode);
}
