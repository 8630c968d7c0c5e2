/*
 * Logging facade whose v, i, d, w and e methods have empty bodies, so calls through them produce
 * no output. Only dL writes to the Android log, splitting a long message into numbered debug
 * lines.
 */
package com.melromex.android.logging;

import android.util.Log;

public class Logger {
    public static final void v(String tag, String message) {
    }

    public static final void i(String tag, String message) {
    }

    public static final void d(String tag, String message) {
    }

    public static final void w(String tag, String message) {
    }

    public static final void e(String tag, String message) {
    }

    // Logs a long message in numbered chunks of at most 4000 characters
    public static void dL(String tag, String message) {
        // Example: a 9000-character message logs [1] characters 0–3999, [2] 4000–7999 and [3]
        // 8000–8999. Because of the do-while, an empty message still logs a single empty [1] line.
        int maxLogSize = 4000;
        int len = message.length();
        int start = 0;
        int count = 1;

        do {
            if (start + maxLogSize < len) {
                Log.d(tag, "[" + count +"] " + message.substring(start, start + maxLogSize));
                start += maxLogSize;
            } else {
                Log.d(tag, "[" + count +"] " + message.substring(start, len));
                start = len;
            }
            count ++;
        } while (start < len);
    }
}
