package com.lorravel.tradergame.app.dev;

/**
 * Compile-time constants, so code guarded by them is dropped when they are false. debugLog follows
 * debug unless it is given its own literal.
 */
public final class DevConfig {
    // is it a debug build
    public static final boolean debug = true;
    // enable/disable debug logging (sub of debug for convenience)
    public static final boolean debugLog = debug;

}
