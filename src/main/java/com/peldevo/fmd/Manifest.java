/*
 * Holds the custom permission name that guards the login broadcasts.
 */
package com.peldevo.fmd;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.peldevo.fmd.permission.JPUSH_MESSAGE";
    }
}
