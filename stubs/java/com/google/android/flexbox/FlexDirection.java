/*
 * Stand-in for Google's flexbox-layout FlexDirection constants (not served by Maven Central).
 */
package com.google.android.flexbox;

public interface FlexDirection {
    int ROW = 0;
}
