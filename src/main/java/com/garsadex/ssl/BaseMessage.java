package com.garsadex.ssl;

/**
 * 下一步认证所带信息的基类。
 */
public class BaseMessage {
}
