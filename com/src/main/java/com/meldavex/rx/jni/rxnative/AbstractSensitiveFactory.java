/*
 * Shared permission logic for the sensitive file and directory factories: subclasses supply the
 * native set and check calls, and this class wraps them so that failures become log warnings, not
 * exceptions. The allowedUsers text appears only in log messages.
 */
package com.meldavex.rx.jni.rxnative;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.Logger;

public abstract class AbstractSensitiveFactory {

    protected final String allowedUsers;
    protected final Logger logger;

    protected AbstractSensitiveFactory(String allowedUsers, Logger logger) {

        this.allowedUsers = allowedUsers;
        this.logger = logger;
    }

    /**
     * Never throws: an IOException or a missing native library is logged as a warning, and the
     * caller carries on with the file as it is.
     */
    protected void setPermissions(File file) {

        final String path = file.getAbsolutePath();

        try {
            logger.debug("Setting permissions for {} to only allow {} access", path, allowedUsers);
            setCorrectPermissions(file);
        }
        catch (IOException e) {
            logger.warn("Failed to set permissions for " + path + " to only allow " + allowedUsers + " access", e);
        }
        catch (UnsatisfiedLinkError e) {
            String library = System.mapLibraryName(RxNative.LIBRARY_NAME);
            logger.warn("Unable to set permissions for " + path + " due to a missing " + library + " library");
        }
    }

    /**
     * Subclasses call into the native library here, which can throw UnsatisfiedLinkError if it did
     * not load.
     */
    protected abstract void setCorrectPermissions(File file) throws IOException, UnsatisfiedLinkError;

    /**
     * Like setPermissions, this never throws; wrong permissions are only logged, and the file
     * stays usable.
     */
    protected void checkPermissions(File file) {

        final String path = file.getAbsolutePath();

        try {
            logger.debug("Checking permissions for {} to verify that no one other than {} has access", path, allowedUsers);
            if (!isCorrectPermissions(file)) {
                logger.warn("Permissions incorrect for " + file.getAbsolutePath() + ". The permissions should be set to only allow " + allowedUsers + " access.");
            }
        }
        catch (IOException e) {
            logger.warn("Failed checking permissions for " + path + " to verify that no one other than " + allowedUsers + " has access", e);
        }
        catch (UnsatisfiedLinkError e) {
            String library = System.mapLibraryName(RxNative.LIBRARY_NAME);
            logger.warn("Unable to check permissions for " + path + " due to a missing " + library + " library");
        }
    }

    protected abstract boolean isCorrectPermissions(File file) throws IOException, UnsatisfiedLinkError;
}
