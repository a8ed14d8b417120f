/*
 * Restricts directories to the user running the process, creating them through
 * DefaultDirectoryFactory and using the native current-user permission calls.
 */
package com.meldavex.rx.jni.rxnative;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;

public class SensitiveDirectoryFactoryForUser extends AbstractSensitiveDirectoryFactory {

    private static final SensitiveDirectoryFactoryForUser instance;
    static {

        instance = new SensitiveDirectoryFactoryForUser(DefaultDirectoryFactory.getInstance());
    }

    public static DirectoryFactory getInstance() {
        return instance;
    }

    private SensitiveDirectoryFactoryForUser(DirectoryFactory factory) {

        // The user name comes from the user.name system property at construction, which happens
        // once when the class loads; it is used only in log messages.
        super(RxNative.getCurrentUser(), LogManager.getLogger(), factory);
    }

    @Override
    protected void setCorrectPermissions(File file) throws IOException, UnsatisfiedLinkError {

        RxNative.setFilePermissionsToCurrentUser(file.getAbsolutePath());
    }

    @Override
    protected boolean isCorrectPermissions(File file) throws IOException, UnsatisfiedLinkError {

        return RxNative.areFilePermissionsSetToCurrentUser(file.getAbsolutePath());
    }
}
