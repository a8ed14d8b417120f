/*
 * Single-method factory for opening a file as an output stream.
 */
package com.meldavex.rx.jni.rxnative;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public interface FileOutputStreamFactory {

    OutputStream openForWrite(File file) throws FileNotFoundException;
}
