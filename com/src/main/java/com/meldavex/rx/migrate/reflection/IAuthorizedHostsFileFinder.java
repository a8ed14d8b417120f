package com.meldavex.rx.migrate.reflection;

import java.io.BufferedReader;

/**
 * Provides a reader for the authorized hosts file.
 */
public interface IAuthorizedHostsFileFinder
{
    /**
     * May return null, which AuthorizedHostsReader treats as an empty hosts file.
     */
    BufferedReader getAuthorizedHostsReader();

}
