package com.meldavex.rx.migrate.reflection;

import java.io.File;

/**
 * Gets the File objects to read the Scheme (profile) information.
 */
public interface ISchemeFileFinder
{
    /**
     * Return the file used locate a profile information.
     * @return File object to read
     */
    File getSchemeFile();

}
