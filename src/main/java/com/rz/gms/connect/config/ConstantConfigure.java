/*
 * Holds the last loaded config in one static field shared across the process.
 */
package com.rz.gms.connect.config;

public class ConstantConfigure {
    public static ConfigBean configBean;
}
