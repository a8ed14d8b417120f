/*
 * File factory that sets or checks current-user permissions on files opened through
 * DefaultFileFactory.
 */
package com.meldavex.rx.jni.rxnative;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;

public class SensitiveFileFactoryForUser extends AbstractSensitiveFileFactory {

    private static final SensitiveFileFactoryForUser instance;
    static {

        instance = new SensitiveFileFactoryForUser(DefaultFileFactory.getInstance());
    }

    public static FileFactory getInstance() {
        return instance;
    }

    /**
     * Package-private so classes in this package can wrap another FileFactory; the user name is
     * read from user.name when this runs.
     */
    SensitiveFileFactoryForUser(FileFactory factory) {

        super(RxNative.getCurrentUser(), LogManager.getLogger(), factory);
    }

    @Override
    protected void setCorrectPermissions(File file) throws IOException, UnsatisfiedLinkError {

        // Passes the absolute path, which matches the path shown in the base class's log messages.
        RxNative.setFilePermissionsToCurrentUser(file.getAbsolutePath());
    }

    @Override
    protected boolean isCorrectPermissions(File file) throws IOException, UnsatisfiedLinkError {

        return RxNative.areFilePermissionsSetToCurrentUser(file.getAbsolutePath());
    }
}
