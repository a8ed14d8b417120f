/*
 * Static java.io helpers that cannot be instantiated. getTestNGPathBuilder relies on createDir to
 * make its directory, and text reading is handed to the FileUtils class in the launcher package.
 */
package com.meldavex.rx.util;

import com.meldavex.rx.jni.rxnative.DefaultDirectoryFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
    private FileUtils() {
    }

    /**
     * Deletes depth-first: each child is removed recursively before the directory itself. The
     * first failure returns false at once and leaves the remaining entries in place. A plain file
     * or a missing path skips the loop and goes straight to delete().
     */
    public static boolean deleteDir(File dir)
    {
        if (dir.exists() && dir.isDirectory())
        {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    public static boolean copyFile(File fromFile, File toFile) throws IOException {
        boolean retVal = false;

        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try
        {
            if (!fromFile.exists() || !fromFile.isFile())
            {
                return retVal;
            }

            // createNewFile fails on an existing destination, so a copy never overwrites; in that
            // case false is returned before either stream is opened.
            if (!toFile.createNewFile())
            {
                return false;
            }

            in = new BufferedInputStream(new FileInputStream(fromFile));
            out = new BufferedOutputStream(new FileOutputStream(toFile));
            // Copies one byte per read() call until read() returns -1 at end of stream; the
            // buffered wrappers keep this from costing a system call per byte.
            int charRead = in.read();
            while (charRead != -1)
            {
                out.write(charRead);
                charRead = in.read();
            }
            out.flush();
            retVal = true;
        }
        finally
        {
            // Runs whether the copy finished, returned early or threw, so either stream may still
            // be null here if the method left before opening it.
            Closer.close(in);
            Closer.close(out);
        }

        return retVal;
    }

    // Ensure that the parent directory of this file exists on the system, any missing sub-directories may be created if necessary.
    // This method does not change the current working directory.
    public static void createDir(File file) throws IOException {
        File parent = file.getParentFile();
        // A bare file name has no parent, so nothing is created for it.
        if (parent != null) {
            DefaultDirectoryFactory.getInstance().ensureDirectoryExists(parent);
        }
    }

    // Path used by test cases to write TestNG results.
    public static StringBuilder getTestNGPathBuilder() throws IOException {
        StringBuilder result = new StringBuilder();
        result.append("testFunc");
        result.append(File.separator);
        result.append("funcTests");
        result.append(File.separator);
        result.append("testng.output");
        result.append(File.separator);
        // createDir makes the parent of its argument, so a dummy file name is appended to get the
        // testFunc/funcTests/testng.output directory itself created; the returned builder ends
        // with a separator.
        FileUtils.createDir(new File(result.toString() + "fakefile.txt"));
        return result;
    }

    public static String readTextFile(String filePath) throws IOException {
        return com.meldavex.rx.launcher.FileUtils.readTextFile(filePath);
    }

    public static void writeTextFile(File file, String text) throws IOException {
        // FileWriter truncates an existing file and uses the platform default charset;
        // try-with-resources closes and flushes the writer even if write throws.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(text, 0, text.length());
        }
    }
}
