/*
 * Stand-in for Google's flexbox-layout AlignItems constants (not served by Maven Central).
 */
package com.google.android.flexbox;

public interface AlignItems {
    int CENTER = 2;
}
