package com.pellelix;

/**
 * Holds the package-prefixed C2D_MESSAGE permission name as a constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pellelix.permission.C2D_MESSAGE";
    }
}
