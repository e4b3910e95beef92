package com.elviro.annetconsultation.tencent;

/**
 * 腾讯IM相关日志的标签
 */
public class TencentHelper {
}
