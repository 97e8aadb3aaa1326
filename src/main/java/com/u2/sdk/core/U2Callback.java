/*
 * The callbacks the SDK reports through; login hands over uid, token and ggId, which are empty
 * strings on failure.
 */
package com.u2.sdk.core;

/**
 * Results of the U2 SDK, handed to the game's side.
 */
public interface U2Callback {

    void init(boolean success, String desc);

    void login(boolean success, String uid, String appToken, String ggId, String desc);

    void logout(String desc);

    void pay(boolean success, String desc);
}
