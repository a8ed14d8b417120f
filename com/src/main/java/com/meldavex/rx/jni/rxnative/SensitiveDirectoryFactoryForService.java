/*
 * Restricts directories to the service users named by RxNative.getServiceUsers, creating them
 * through DefaultDirectoryFactory and using the native service-user permission calls.
 */
package com.meldavex.rx.jni.rxnative;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;

public class SensitiveDirectoryFactoryForService extends AbstractSensitiveDirectoryFactory {

    private static final SensitiveDirectoryFactoryForService instance;
    static {

        // Built eagerly when the class loads, so the service-user string is fixed at that point.
        instance = new SensitiveDirectoryFactoryForService(DefaultDirectoryFactory.getInstance());
    }

    public static DirectoryFactory getInstance() {
        // Boolean.getBoolean is true only when the rx.development system property equals "true";
        // in that case the current-user factory is returned instead.
        if (Boolean.getBoolean("rx.development")) {
            return SensitiveDirectoryFactoryForUser.getInstance();
        }

        return instance;
    }
    private SensitiveDirectoryFactoryForService(DirectoryFactory factory) {

        super(RxNative.getServiceUsers(), LogManager.getLogger(), factory);
    }

    @Override
    protected void setCorrectPermissions(File file) throws IOException, UnsatisfiedLinkError {

        RxNative.setFilePermissionsToServiceUser(file.getAbsolutePath());
    }

    @Override
    protected boolean isCorrectPermissions(File file) throws IOException, UnsatisfiedLinkError {

        return RxNative.areFilePermissionsSetToServiceUser(file.getAbsolutePath());
    }
}
