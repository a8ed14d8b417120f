/*
 * Wraps another FileFactory: files opened for writing get their permissions set, and files opened
 * for reading get them checked, each after the wrapped factory opens the file.
 */
package com.meldavex.rx.jni.rxnative;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.logging.log4j.Logger;

public abstract class AbstractSensitiveFileFactory extends AbstractSensitiveFactory implements FileFactory {

    private final FileFactory factory;

    protected AbstractSensitiveFileFactory(String allowedUsers, Logger logger, FileFactory factory) {

        super(allowedUsers, logger);
        this.factory = factory;
    }

    @Override
    public final InputStream openForRead(File file) throws FileNotFoundException {

        // Opened first, so a FileNotFoundException skips the check; a failed check only logs, and
        // the stream is still returned.
        InputStream in = factory.openForRead(file);
        checkPermissions(file);
        return in;
    }

    @Override
    public final OutputStream openForWrite(File file) throws FileNotFoundException {

        OutputStream out = factory.openForWrite(file);
        setPermissions(file);
        return out;
    }

    @Override
    public RandomAccessFile openForRandomAccess(File file, String mode) throws FileNotFoundException {

        RandomAccessFile randomAccessFile = factory.openForRandomAccess(file, mode);
        // A mode containing 'w', such as "rw" or "rwd", gets permissions set; "r" is only checked.
        if (mode.indexOf('w') != -1) {
            setPermissions(file);
        }
        else {
            checkPermissions(file);
        }

        return randomAccessFile;
    }
}
