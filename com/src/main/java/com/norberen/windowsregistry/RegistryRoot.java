/*
 * Registry hives. WindowsRegistry passes their ordinal positions to native code, so their order
 * matters.
 */
package com.norberen.windowsregistry;

public enum RegistryRoot {
    HKEY_CLASSES_ROOT,
    HKEY_CURRENT_USER,
    HKEY_LOCAL_MACHINE,
}
