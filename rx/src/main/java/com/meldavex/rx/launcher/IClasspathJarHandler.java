package com.meldavex.rx.launcher;

import java.io.IOException;
import java.util.jar.JarFile;

/**
 * Interface for classes that want to act on files in the classpath.
 */
public interface IClasspathJarHandler {
    /**
     * Called for Jars in the classpath.
     *
     * @param jarFile the JarFile for a tentative patchset.
     * @return true to continue.
     */
    boolean handleJar(JarFile jarFile) throws IOException;
}
