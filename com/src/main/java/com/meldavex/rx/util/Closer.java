/*
 * Gives one place to close several resource kinds. The overloads for naming contexts, search
 * results, font directories, file writers, jar files and file locks do nothing on null and swallow
 * the checked exception that closing throws. Java picks the most specific overload, so a
 * FileWriter or JarFile uses its own method rather than the Closeable one.
 */
package com.meldavex.rx.util;

import com.meldavex.rx.xserver.dix.font.fpe.FontDirectory;

import java.io.Closeable;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.jar.JarFile;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

import org.jetbrains.annotations.Nullable;

public final class Closer {

    private Closer() {}

    public static void close(final Closeable obj) {
        // Delegates to the launcher's FileUtils, so null and exception handling are whatever that
        // method does.
        com.meldavex.rx.launcher.FileUtils.close(obj);
    }

    public static void close(DirContext obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (NamingException ignored) {
            }
        }
    }

    public static void close(NamingEnumeration<SearchResult> searchResults) {
        if (searchResults != null) {
            try {
                searchResults.close();
            } catch (NamingException ignored) {
            }
        }
    }

    public static void close(final FontDirectory directory) {
        if (directory != null) {
            // This close call declares no checked exception, so nothing is caught here and
            // unchecked exceptions propagate.
            directory.close();
        }
    }

    public static void close(final FileWriter fileWriter) {
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void close(final JarFile obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void release(final @Nullable FileLock lock) {
        if (lock != null) {
            try {
                // Releasing an already released or invalid lock may throw, and that IOException is
                // ignored like the others.
                lock.release();
            } catch (IOException ignored) {
            }
        }
    }
}
