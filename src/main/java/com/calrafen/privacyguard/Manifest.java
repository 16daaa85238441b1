/*
 * Holds the app's custom permission name as a string constant.
 */
package com.calrafen.privacyguard;

 public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calrafen.privacyguard.permission.C2D_MESSAGE";
    }
 }
