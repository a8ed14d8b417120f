/*
 * Combines the read and write stream factories and adds random-access opening with a
 * RandomAccessFile mode string.
 */
package com.meldavex.rx.jni.rxnative;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public interface FileFactory extends FileInputStreamFactory, FileOutputStreamFactory {

    RandomAccessFile openForRandomAccess(File file, String mode) throws FileNotFoundException;
}
