/*
 * Wraps another DirectoryFactory: a new directory is created by it and then restricted, while an
 * existing one is only checked.
 */
package com.meldavex.rx.jni.rxnative;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.Logger;

public abstract class AbstractSensitiveDirectoryFactory extends AbstractSensitiveFactory implements DirectoryFactory {

    private final DirectoryFactory factory;

    protected AbstractSensitiveDirectoryFactory(String allowedUsers, Logger logger, DirectoryFactory factory) {

        super(allowedUsers, logger);
        this.factory = factory;
    }

    @Override
    public void ensureDirectoryExists(File directory) throws IOException {

        // Sampled before creation, so existing directories are only checked and never have their
        // permissions changed.
        boolean alreadyExists = directory.exists();
        if (alreadyExists) {
            checkPermissions(directory);
        }
        else {
            factory.ensureDirectoryExists(directory);
            setPermissions(directory);
        }
    }
}
