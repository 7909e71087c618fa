/*
 * Holds custom permission name strings as constants, grouped in a nested class called permission.
 */
package jalnevia.activity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jalnevia.activity.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE = "jalnevia.activity.permission.MAPS_RECEIVE";
    } // end permission
} // end Manifest
