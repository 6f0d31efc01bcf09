/*
 * Interface for anything that exposes an integer width and height through two methods.
 */
package com.tortaza.sdk.core.util;

/**
 * Something that has a width and a height.
 */
public interface Rectangle {

    int width();

    int height();
}
