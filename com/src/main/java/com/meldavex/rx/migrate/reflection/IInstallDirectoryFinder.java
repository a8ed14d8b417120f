package com.meldavex.rx.migrate.reflection;

/**
 * Finds the installation directory of the reflection application.
 */

public interface IInstallDirectoryFinder
{
    /**
     * Returns the installation directory as a path string.
     */
    String getInstallDirectory();
}
