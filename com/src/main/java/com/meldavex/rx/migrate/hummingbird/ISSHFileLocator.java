package com.meldavex.rx.migrate.hummingbird;

/**
 * This interface allows a provider to implement finding the location of the SSH connections file.
 */
public interface ISSHFileLocator {

    /**
     * Returns the SSH connections file location as a string.
     */
    String getSSHLocation();

}
