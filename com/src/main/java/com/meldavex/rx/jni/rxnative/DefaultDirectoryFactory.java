/*
 * Singleton DirectoryFactory that makes a directory and its missing parents, with no permission
 * handling.
 */
package com.meldavex.rx.jni.rxnative;

import java.io.File;
import java.io.IOException;

public class DefaultDirectoryFactory implements DirectoryFactory {

    private static final DefaultDirectoryFactory instance = new DefaultDirectoryFactory();

    public static DefaultDirectoryFactory getInstance() {
        return instance;
    }

    private DefaultDirectoryFactory() {
    }

    @Override
    public void ensureDirectoryExists(File directory) throws IOException {

        boolean exists = directory.exists();
        if (!exists) {
            // mkdirs also creates missing parents; false means the directory was not created by
            // this call.
            if (!directory.mkdirs()) {
                throw new IOException("Unable to create directories: " + directory.getAbsolutePath());
            }
        }
        else {
            // A plain file already at the path is rejected rather than treated as the directory.
            if (!directory.isDirectory()) {
                throw new IOException(directory.getAbsolutePath() + " is not a directory");
            }
        }
    }
}
