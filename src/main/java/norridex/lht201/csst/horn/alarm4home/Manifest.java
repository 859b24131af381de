/*
 * Holds the name of the custom C2D_MESSAGE permission as a constant.
 */
package norridex.lht201.csst.horn.alarm4home;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.hnapp.tripleforindia.permission.C2D_MESSAGE";
    }
}
