/*
 * Gson fills these public fields from the config server's JSON answer.
 */
package com.rz.gms.connect.config;

import java.util.List;

/**
 * The config server's answer: {"code":200,"data":{"tavernServers":["http://..."]}}.
 */
public class ConfigBean {
    public int code;
    public Data data;

    public static class Data {
        public List<String> tavernServers;
    }
}
