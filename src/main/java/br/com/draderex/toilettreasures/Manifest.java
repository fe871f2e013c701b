package br.com.draderex.toilettreasures;

/**
 * Stub class for accessing permission name.
 */
public final class Manifest {

    public static final class permission {

        /**
         * Fully qualified custom permission name, prefixed by the app package name.
         */
        public static final String C2D_MESSAGE = 
                "br.com.draderex.toilettreasures.permission.C2D_MESSAGE";
    }
}
