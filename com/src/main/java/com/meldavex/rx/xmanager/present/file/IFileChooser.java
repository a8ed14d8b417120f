/*
 * Declares the chooser setters that presentation code uses, so that setup such as
 * FileChooserUtil's works against this interface rather than a Swing class. FileChooserImpl backs
 * it with a JFileChooser.
 */
package com.meldavex.rx.xmanager.present.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.Nullable;

/**
 * These are methods ripped off from JFileChooser to use in abstract fileChooser presentation
 */
public interface IFileChooser {
    void setCurrentDirectory(@Nullable File dir);

    void setSelectedFile(File file);

    void setDialogType(int dialogType);

    void setFileFilter(FileFilter fileNameExtensionFilter);

    void setFileSelectionMode(int fileSelectionMode);

    void setMultiSelectionEnabled(boolean multiSelectionEnabled);

    void setAcceptAllFileFilterUsed(boolean acceptAllFileFilterUsed);

    void addChoosableFileFilter(FileFilter fileFilter);

    void setDialogTitle(String title);
}
