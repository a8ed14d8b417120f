/*
 * File factory that sets or checks service-user permissions on files opened through
 * DefaultFileFactory.
 */
package com.meldavex.rx.jni.rxnative;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;

public class SensitiveFileFactoryForService extends AbstractSensitiveFileFactory {

    private static final SensitiveFileFactoryForService instance;
    static {

        instance = new SensitiveFileFactoryForService(DefaultFileFactory.getInstance());
    }

    public static FileFactory getInstance() {
        // With the rx.development system property set to "true", the current-user factory is
        // returned and this instance goes unused.
        if (Boolean.getBoolean("rx.development")) {
            return SensitiveFileFactoryForUser.getInstance();
        }

        return instance;
    }

    /**
     * Package-private, unlike the directory variant, so other classes in this package can wrap a
     * FileFactory other than the default one.
     */
    SensitiveFileFactoryForService(FileFactory factory) {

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
