/*
 * Stand-in for Google's flexbox-layout AlignContent constants (not served by Maven Central).
 */
package com.google.android.flexbox;

public interface AlignContent {
    int FLEX_START = 0;
}
