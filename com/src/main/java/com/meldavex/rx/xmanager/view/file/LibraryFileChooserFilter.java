/*
 * One shared filter instance accepts directories, so the user can browse into them, and files
 * whose lower-cased name ends in a library suffix. The description is read from the XManager
 * bundle on each call.
 */
package com.meldavex.rx.xmanager.view.file;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and shared libraries (.dll, .so with or without a version suffix, and
 * .dylib), for picking a PKCS#11 library.
 */
public class LibraryFileChooserFilter extends FileFilter {
    private static final LibraryFileChooserFilter instance = new LibraryFileChooserFilter();

    public static LibraryFileChooserFilter getInstance() {
        return instance;
    }

    /**
     * The constructor is private, so the instance from getInstance is the only one.
     */
    private LibraryFileChooserFilter() {
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        // Example: "libfoo.so.1.2" matches, while "libfoo.so.x" and "libfoo.sox" do not. "FOO.DLL"
        // is accepted after lower-casing.
        return name.endsWith(".dll") || name.endsWith(".dylib") || name.matches(".*\\.so(\\.\\d+)*");
    }

    @Override
    public String getDescription() {
        return ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").getString("LABEL_LibraryFileFilterDescription");
    }
}
