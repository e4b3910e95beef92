/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc), which carries Android-only native code: the constants the app uses.
 */
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int USER_PRIORITY_HIGH = 50;
    public static final int AUDIO_ROUTE_EARPIECE = 1;
    public static final int AUDIO_ROUTE_SPEAKERPHONE = 3;
}
