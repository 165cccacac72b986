/*
 * Exposes one permission name as a string constant, nested in a holder class so it reads as
 * Manifest.permission.C2D_MESSAGE.
 */
package com.valnelia.kktravels;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valnelia.kktdrv.permission.C2D_MESSAGE";
    }
}
