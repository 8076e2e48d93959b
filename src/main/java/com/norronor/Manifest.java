/*
 * Holds two permission name strings as constants in a nested permission class.
 */
package com.norronor;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.norronor.permission.C2D_MESSAGE";
        public final static String MAPS_RECEIVE = "com.norronor.permission.MAPS_RECEIVE";
    }
}
