package com.lorravel.tradergame.app;

/** Holds permission names used by the Android Manifest. */
public final class Manifest {
    /**
     * Lower-case nested name so the constant reads as Manifest.permission.C2D_MESSAGE.
     */
    public static final class permission {
        public static final String C2D_MESSAGE =
            "com.lorravel.tradergame.permission.C2D_MESSAGE";
    }
}
