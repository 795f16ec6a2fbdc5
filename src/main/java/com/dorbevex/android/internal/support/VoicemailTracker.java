/*
 * Finds the com.tune.Tune class by name at runtime and reads, through reflection, its SDK version
 * and singleton instance, then the user id and Android id kept for the getters. initialize must
 * run first. Its steps run in a fixed order because each uses a field stored by an earlier one:
 * class, version, class switch, instance, then each getter method and its value. Any reflection
 * failure propagates out of initialize and leaves the later fields null.
 */
package com.dorbevex.android.internal.support;

import com.dorbevex.android.internal.utils.tune.TuneVersion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads the user id and the Android id from the Tune SDK through reflection.
 */
public class VoicemailTracker {
    private Object tuneInstance;
    private Class tuneClass;
    private Method userIdMethod;
    private Method getInstanceMethod;
    private Method androidIdMethod;

    private String version;
    private String userId;
    private String androidId;


    private void loadUserIdMethod() throws NoSuchMethodException {
        // getMethod finds public methods, including inherited ones, on whichever class
        // switchToTuneInternal left in tuneClass.
        userIdMethod = tuneClass.getMethod("getUserId");
    }

    private void loadAndroidId() throws IllegalAccessException, InvocationTargetException {

        // Unlike loadUserId there is no null check, so a null Android id throws
        // NullPointerException out of initialize.
        androidId = androidIdMethod.invoke(tuneInstance).toString();

    }

    private void loadAndroidIdMethod() throws NoSuchMethodException {
        androidIdMethod = tuneClass.getMethod("getAndroidId");
    }

    private void loadGetInstanceMethod() throws NoSuchMethodException {
        // getDeclaredMethod finds only methods declared directly on the current class, so
        // getInstance must be declared on Tune or TuneInternal itself.
        getInstanceMethod = tuneClass.getDeclaredMethod("getInstance");
    }

    private void loadTuneInstance() throws IllegalAccessException, InvocationTargetException {
        // The null receiver means getInstance is called as a static method.
        tuneInstance = getInstanceMethod.invoke(null);
    }

    private void loadTuneClass() throws ClassNotFoundException {
        tuneClass = Class.forName("com.tune.Tune");
    }

    private void loadUserId() throws IllegalAccessException, InvocationTargetException {
        Object u = userIdMethod.invoke(tuneInstance);
        if (u != null) userId = u.toString();
    }

    private void loadSdkVersion() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = tuneClass.getDeclaredMethod("getSDKVersion");

        // The method is made accessible so that a non-public getSDKVersion can still be invoked;
        // reflection ignores the receiver argument when the method is static.
        if (!method.isAccessible()) method.setAccessible(true);

        version = method.invoke(tuneClass).toString();
    }

    // With Tune version 6 the instance methods are looked up on TuneInternal
    private void switchToTuneInternal() throws ClassNotFoundException {
        // Must run after loadSdkVersion, since version is null before that and equals would throw.
        if (version.equals(TuneVersion.VERSION_6.name)) tuneClass = Class.forName("com.tune.TuneInternal");
    }

    String getAndroidId() {
        return androidId;
    }

    String getUserId() {
        return userId;
    }

    /**
     * Running the steps out of this order leaves the methods or instance they depend on null.
     */
    void initialize() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        loadTuneClass();
        loadSdkVersion();
        switchToTuneInternal();
        loadGetInstanceMethod();
        loadTuneInstance();
        loadUserIdMethod();
        loadUserId();
        loadAndroidIdMethod();
        loadAndroidId();
    }
}
