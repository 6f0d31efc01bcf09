/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null"
 * instead of passing null on.
 */
package com.tortaza.sdk.util.ads;

/**
 * The SDK's log lines.
 */
public class D {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }
}
