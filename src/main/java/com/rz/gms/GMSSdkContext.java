package com.rz.gms;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * What the SDK needs from its host: the network state and the folder for the cached config.
 */
public class GMSSdkContext {
    private final String configDir;

    public GMSSdkContext(String configDir) {
        this.configDir = configDir.endsWith(File.separator) ? configDir : configDir + File.separator;
    }

    /**
     * True when a network interface other than loopback is up.
     */
    public boolean checkNetWork() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            return false;
        }
        return false;
    }

    public String getConfigDir() {
        return configDir;
    }
}
