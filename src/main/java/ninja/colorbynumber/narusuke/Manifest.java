/*
 * Holds one custom permission name as a string constant for code to reference.
 */
package ninja.colorbynumber.narusuke;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ninja.colorbynumber.narusuke.permission.C2D_MESSAGE";
    }
}
