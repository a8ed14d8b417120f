/*
 * Opens a single-selection chooser that picks only directories, for a font directory chooser
 * presentation, with a localized title and one filter that accepts directories alone. The nested
 * factory lets the prompt framework build this chooser from an owner window and a presentation.
 */
package com.meldavex.rx.xmanager.view.font;

import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.xmanager.present.font.FontDirectoryChooserPresentation;
import com.meldavex.rx.xmanager.view.file.SingleFileChooserDialog;

import java.awt.Window;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FontDirectoryFileChooser extends SingleFileChooserDialog<FontDirectoryChooserPresentation> {
    /**
     * One shared factory instance, handed out by getFactory for every request.
     */
    private static final Factory factory = new Factory();

    public static PromptViewFactory<FontDirectoryChooserPresentation> getFactory() {
        return factory;
    }

    private static class Factory implements PromptViewFactory<FontDirectoryChooserPresentation> {
        @Override
        public UserPromptDialog<FontDirectoryChooserPresentation> create(Window owner, FontDirectoryChooserPresentation presentation) {
            return new FontDirectoryFileChooser(owner, presentation);
        }
    }

    public FontDirectoryFileChooser(Window parent, FontDirectoryChooserPresentation presentation) {
        super(parent, presentation, ChooserType.OPEN);
        // Kept final so the anonymous filter below can still read the bundle whenever
        // getDescription is called later.
        final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(resources.getString("LABEL_OpenFontDirectoryTitle"));
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // With the accept-all filter turned off, the directory filter added next is the only
        // filter the user can choose.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileFilter() {
            @Override
            public String getDescription() {
                return resources.getString("FontDirectoryFileChooserDLG_MSG_AllDirectories");
            }

            @Override
            public boolean accept(File file) {
                // Regular files fail this test, so only directories are listed.
                return file.isDirectory();
            }
        });
    }
}
