/*
 * attachPlayer must run first. It stores the object returned by getMetadata in one static handle
 * shared by all callers, and hasFlag and getFlag then call that object's has and getBoolean
 * methods. Each method is found by name alone, taking the first declared method with that name
 * whatever its parameters. Reflection exceptions are printed, and hasFlag and getFlag then return
 * false.
 */
package app.ads;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads metadata flags of a MediaPlayer through its non-public getMetadata method, found by reflection.
 */
public class PlayerMetadata {
    /**
     * Written only by attachPlayer and read by hasFlag and getFlag.
     */
    private static Object metadataHandle;

    public static void attachPlayer(MediaPlayer player) {
        final Method getMetadataMethod = findGetMetadataMethod();
        if (getMetadataMethod != null) {
            // setAccessible lets invoke succeed even when the method is not public.
            getMetadataMethod.setAccessible(true);
            try {
                metadataHandle = getMetadataMethod.invoke(player, new Object[]{false, false});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                metadataHandle = null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                metadataHandle = null;
            }
        }
    }

    /**
     * Check this before hasFlag or getFlag, which dereference the handle and throw
     * NullPointerException when it is null.
     */
    public static boolean isAttached() {
        return metadataHandle != null;
    }

    public static boolean hasFlag(int flagId) {
        // The method is looked up on the handle's runtime class on every call; nothing is cached.
        final Method hasFlagMethod = findHasMethod(metadataHandle.getClass());
        if (hasFlagMethod != null) {
            try {
                return (boolean) hasFlagMethod.invoke(metadataHandle, flagId);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean getFlag(int flagId) {
        final Method getFlagMethod = findGetBooleanMethod(metadataHandle.getClass());
        if (getFlagMethod != null) {
            try {
                return (boolean) getFlagMethod.invoke(metadataHandle, flagId);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Linear search returning the first method with that name, or null. getDeclaredMethods leaves
     * out inherited methods, so a method declared only on a superclass is not found.
     */
    private static Method findGetBooleanMethod(final Class<?> clazz) {
        for (final Method method : clazz.getDeclaredMethods()) {
            if (TextUtils.equals(method.getName(), "getBoolean")) {
                return method;
            }
        }
        return null;
    }

    private static Method findHasMethod(final Class<?> clazz) {
        for (final Method method : clazz.getDeclaredMethods()) {
            if (TextUtils.equals(method.getName(), "has")) {
                return method;
            }
        }
        return null;
    }

    private static Method findGetMetadataMethod() {
        for (final Method method : MediaPlayer.class.getDeclaredMethods()) {
            if (TextUtils.equals(method.getName(), "getMetadata")) {
                return method;
            }
        }
        return null;
    }

}
