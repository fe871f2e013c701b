/*
 * Stand-in for Firebase's FirebaseApp (com.google.firebase): a Firebase project the app talks to. The real
 * app initializes its apps from its config at start: the default one (the game server) and the named
 * "devAuthServer" and "prodAuthServer" (cross-app sign-in). Here those three are made when the class
 * loads; any other name doesn't exist, as in Firebase.
 */
package com.google.firebase;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    static {
        for (String name : new String[]{"[DEFAULT]", "devAuthServer", "prodAuthServer"}) {
            apps.put(name, new FirebaseApp());
        }
    }

    public static FirebaseApp getInstance(String name) {
        FirebaseApp app = apps.get(name);
        if (app == null) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        }
        return app;
    }
}
