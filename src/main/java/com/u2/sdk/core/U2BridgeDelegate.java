/*
 * Static slot for the one callback; a later registration replaces the earlier one.
 */
package com.u2.sdk.core;

/**
 * Holds the callback registered through U2SDKDelegate; the SDK's screens report through it.
 */
public class U2BridgeDelegate {

    public static U2Callback bridge;
}
