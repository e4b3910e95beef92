/*
 * Pairs a ReasonCode with a text description of why the VPN status changed.
 */
package com.garsadex.ssl;

import com.garsadex.ssl.common.ReasonCode;

/**
 * 状态变更原因。
 */
public class StatusChangedReason {
    public ReasonCode reasonCode;
    public String reasonDes;
}
