/*
 * Info lines print to standard out only in debug builds; error lines always print to standard
 * error.
 */
package com.rz.gms.utils;

import com.rz.gms.BuildConfig;

public class LogUtils {
    /**
     * The parts are joined by spaces; i("a", "b") prints "a b".
     */
    public static void i(String... msg) {
        if (BuildConfig.DEBUG) {
            System.out.println(String.join(" ", msg));
        }
    }

    public static void e(String tag, String msg) {
        System.err.println(tag + " " + msg);
    }
}
