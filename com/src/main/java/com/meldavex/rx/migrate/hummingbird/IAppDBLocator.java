package com.meldavex.rx.migrate.hummingbird;

import java.io.BufferedReader;

/**
 * This interface allows a provider to implement finding the location of the application DB.
 */
public interface IAppDBLocator {

    /**
     * Callers treat a null reader as "not found" and close any reader returned.
     */
    BufferedReader getAppDBLocation(String appDBName);

}
