/*
 * Process-wide slot for a single SphereStore; getInstance returns null until setInstance runs.
 */
package com.orange.phone.sphere;

public class SphereHolder {
    private static SphereStore instance;

    public static void setInstance(SphereStore sphereStore) {
        instance = sphereStore;
    }

    public static SphereStore getInstance() {
        return instance;
    }
}
