/*
 * Stand-in for Google's flexbox-layout FlexWrap constants (not served by Maven Central).
 */
package com.google.android.flexbox;

public interface FlexWrap {
    int WRAP = 1;
}
