/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package kc.app.reader;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kc.app.reader.lite.permission.C2D_MESSAGE";
    }
}
