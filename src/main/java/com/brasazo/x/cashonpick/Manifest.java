package com.brasazo.x.cashonpick;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the app-specific C2D_MESSAGE permission name, built from the package name.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.brasazo.x.cashonpick.permission.C2D_MESSAGE";
    }
}
