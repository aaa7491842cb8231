/*
 * Holds an integer constant named ONLINE, set to 0.
 */
package com.rz.gms;

public class PeerSubscriptionOption {
    public static final int ONLINE = 0;
}
