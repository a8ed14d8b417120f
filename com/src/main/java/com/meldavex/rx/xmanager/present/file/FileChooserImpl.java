/*
 * Implements IFileChooser by forwarding each call, unchanged, to a wrapped Swing JFileChooser.
 * Code that configures a chooser through the interface therefore drives a real dialog. The class
 * keeps no state of its own beyond the delegate, and every setter passes its argument straight
 * through.
 */
package com.meldavex.rx.xmanager.present.file;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.Nullable;

/**
 * Adapter class.
 */
public class FileChooserImpl implements IFileChooser {

    /**
     * The chooser that receives every forwarded call. It is set once at construction and never
     * replaced.
     */
    private final JFileChooser delegate;

    public FileChooserImpl(JFileChooser delegate) {
        this.delegate = delegate;
    }

    /**
     * A null dir is passed on to JFileChooser, which then opens in the user's default directory.
     */
    public void setCurrentDirectory(@Nullable File dir) {
        delegate.setCurrentDirectory(dir);
    }

    public void setSelectedFile(File file) {
        delegate.setSelectedFile(file);
    }

    public void setDialogType(int dialogType) {
        delegate.setDialogType(dialogType);
    }

    public void setFileFilter(FileFilter fileNameExtensionFilter) {
        delegate.setFileFilter(fileNameExtensionFilter);
    }

    public void setFileSelectionMode(int fileSelectionMode) {
        delegate.setFileSelectionMode(fileSelectionMode);
    }

    public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
        delegate.setMultiSelectionEnabled(multiSelectionEnabled);
    }

    public void setAcceptAllFileFilterUsed(boolean acceptAllFileFilterUsed) {
        delegate.setAcceptAllFileFilterUsed(acceptAllFileFilterUsed);
    }

    public void addChoosableFileFilter(FileFilter fileFilter) {
        delegate.addChoosableFileFilter(fileFilter);
    }

    public void setDialogTitle(String title) {
        delegate.setDialogTitle(title);
    }
}
