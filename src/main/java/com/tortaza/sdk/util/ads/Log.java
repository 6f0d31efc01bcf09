/*
 * Forwards debug lines to D.d, so both classes log the same way.
 */
package com.tortaza.sdk.util.ads;

/**
 * The SDK's log lines, as {@link D} writes them.
 */
public class Log {

    public static void d(String tag, String message) {
        D.d(tag, message);
    }
}
