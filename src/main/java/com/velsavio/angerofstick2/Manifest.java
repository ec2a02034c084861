package com.velsavio.angerofstick2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds this package's C2D_MESSAGE permission name as a string constant.
     */
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.velsavio.angerofstick2.permission.C2D_MESSAGE";
    }
}
