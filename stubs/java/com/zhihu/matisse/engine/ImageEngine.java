/*
 * Stand-in for Matisse's ImageEngine (not served by a registry): the system picker draws its own thumbnails, so
 * the stand-in asks nothing of it.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
