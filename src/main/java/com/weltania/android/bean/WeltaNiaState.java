package com.weltania.android.bean;

/**
 * The game's state, handed with the entry calls; no channel reads it.
 */
public class WeltaNiaState {
}
