package com.norberen.windowsregistry;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

public class WindowsRegistry {

    private static final String LIB_NAME = "windowsregistry";

    static {
        // A load failure is only printed and class initialization still completes. Each native
        // method then throws UnsatisfiedLinkError on its first call.
        try {
            System.loadLibrary(LIB_NAME);
        }
        catch (UnsatisfiedLinkError e) {
            System.err.println("Failed to load windowsregistry");
            System.err.println(e.getMessage());
        }
    }

    /**
     * Does the current user have read permission for the specified key.
     * @param root Registry hive
     * @param subKey The path to the key to check.
     * @return True if current user has read permission
     */
    public static boolean canRead(final RegistryRoot root, final String subKey) {
        // Every public method passes root.ordinal(), so a null root throws NullPointerException.
        return canRead(root.ordinal(), subKey);
    }

    private static native boolean canRead(final int root, final String subKey);

    /**
     * Returns the registry value type as defined by the Windows RegQueryValueEx function.
     * @param root Registry hive
     * @param subKey key name
     * @param valueName value name
     * @return Returns the registry value type. See RegQueryValueEx function.
     */
    public static int getValueType(final RegistryRoot root, final String subKey, final String valueName) {
        return getValueType(root.ordinal(), subKey, valueName);
    }

    private static native int getValueType(final int root, final String subKey, final String valueName);

    public static OptionalInt getDWordValue(final RegistryRoot root, final String subKey, final String valueName) {
        // The native call returns a long so that a negative failure result stays separate from any
        // 32-bit value.
        final long value = getDWordValue(root.ordinal(), subKey, valueName);
        // A negative result means the value could not be read
        if (value < 0) {
            return OptionalInt.empty();
        }
        // The cast keeps only the low 32 bits. A DWORD of 4294967295 becomes -1, and
        // Integer.toUnsignedLong recovers it.
        return OptionalInt.of((int) value);
    }

    private static native long getDWordValue(final int root, final String subKey, final String valueName);

    public static Optional<String> getStringValue(final RegistryRoot root, final String subKey, final String valueName) {
        // This overload passes false for allowRegExpandSz.
        return getStringValue(root, subKey, valueName, false);
    }

    public static Optional<String> getStringValue(final RegistryRoot root, final String subKey, final String valueName, boolean allowRegExpandSz) {
        final String value = getStringValue(root.ordinal(), subKey, valueName, allowRegExpandSz);
        return value == null ? Optional.empty() : Optional.of(value);
    }

    private static native String getStringValue(final int root, final String subKey, final String valueName, final boolean expand);

    public static String getStringValue(final RegistryRoot root, final String subKey, final String valueName, final String defaultValue) {
        // If the value cannot be read, defaultValue is returned unchanged, even when it is null.
        final String value = getStringValue(root.ordinal(), subKey, valueName, false);
        return value == null ? defaultValue : value;
    }

    public static Optional<List<String>> getValueNames(final RegistryRoot root, final String subKey) {
        final List<String> valueNames = getValueNames(root.ordinal(), subKey);
        // Only a null from native code gives an empty Optional, so a present empty list is a
        // different result.
        return valueNames == null ? Optional.empty() : Optional.of(valueNames);
    }

    private static native List<String> getValueNames(final int root, final String subKey);

    public static Optional<List<String>> getSubKeyNames(final RegistryRoot root, final String subKey) {
        final List<String> subKeyNames = getSubKeyNames(root.ordinal(), subKey);
        return subKeyNames == null ? Optional.empty() : Optional.of(subKeyNames);
    }

    private static native List<String> getSubKeyNames(final int root, final String subKey);

}
