/*
 * Exposes one constant: the package-scoped C2D message permission name, nested in a permission
 * class.
 */
package com.telvivan.wizlearnapp_nuhs;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.telvivan.wizlearnapp_nuhs.gcm.permission.C2D_MESSAGE";
    }
}
