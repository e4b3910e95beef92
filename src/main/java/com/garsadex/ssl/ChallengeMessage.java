/*
 * Carries the challenge text for a Radius challenge step of login.
 */
package com.garsadex.ssl;

/**
 * 挑战（Radius）认证信息。
 */
public class ChallengeMessage extends BaseMessage {
    public String challengeMsg;
}
