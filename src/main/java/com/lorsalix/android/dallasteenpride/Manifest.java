/*
 * Exposes one package-scoped permission name string as a compile-time constant.
 */
package com.lorsalix.android.dallasteenpride;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lorsalix.android.dallasteenpride.permission.C2D_MESSAGE";
    }
}
