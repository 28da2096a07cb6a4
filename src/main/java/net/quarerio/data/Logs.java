/*
 * Sends info-level messages to the Android log under one fixed tag.
 */
package net.quarerio.data;

import android.util.Log;

public class Logs {
    public static void i(String message) {
        Log.i("LOGS", message);
    }
}
