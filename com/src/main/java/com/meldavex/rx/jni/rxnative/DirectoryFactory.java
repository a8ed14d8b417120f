/*
 * Abstraction for making sure a directory exists, so implementations can add permission handling.
 */
package com.meldavex.rx.jni.rxnative;

import java.io.File;
import java.io.IOException;

public interface DirectoryFactory {

    void ensureDirectoryExists(File directory) throws IOException;

}
