/*
 * Holds the app-specific C2D_MESSAGE permission name as a constant.
 */
package ge.lanmaster.oriflamecatalogue;

public final class Manifest {

    public final static class permission {
        public static final String C2D_MESSAGE = "ge.lanmaster.oriflamecatalogue.permission.C2D_MESSAGE";
    }
}
