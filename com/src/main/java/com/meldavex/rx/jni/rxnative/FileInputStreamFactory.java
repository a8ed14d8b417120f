/*
 * Single-method factory for opening a file as an input stream.
 */
package com.meldavex.rx.jni.rxnative;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public interface FileInputStreamFactory {

    InputStream openForRead(File file) throws FileNotFoundException;
}
