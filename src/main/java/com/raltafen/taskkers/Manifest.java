/*
 * Holds the custom C2D_MESSAGE permission name as a constant string.
 */
package com.raltafen.taskkers;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.raltafen.taskkers.pushnotification.permission.C2D_MESSAGE";
    }
}
