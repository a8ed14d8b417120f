/*
 * Singleton FileFactory that opens files directly through the standard java.io stream and
 * RandomAccessFile constructors, with no permission handling; the sensitive factories wrap it.
 */
package com.meldavex.rx.jni.rxnative;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class DefaultFileFactory implements FileFactory {

    private static final DefaultFileFactory instance = new DefaultFileFactory();

    public static DefaultFileFactory getInstance() {
        return instance;
    }

    private DefaultFileFactory() {
    }

    @Override
    public InputStream openForRead(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    @Override
    public OutputStream openForWrite(File file) throws FileNotFoundException {
        // FileOutputStream creates the file if it is missing and truncates an existing one.
        return new FileOutputStream(file);
    }

    @Override
    public RandomAccessFile openForRandomAccess(File file, String mode) throws FileNotFoundException {
        // The mode is passed through unchecked, so an invalid one raises IllegalArgumentException
        // from RandomAccessFile.
        return new RandomAccessFile(file, mode);
    }
}
