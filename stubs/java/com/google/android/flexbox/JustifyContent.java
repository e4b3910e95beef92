/*
 * Stand-in for Google's flexbox-layout JustifyContent constants (not served by Maven Central).
 */
package com.google.android.flexbox;

public interface JustifyContent {
    int FLEX_START = 0;
}
