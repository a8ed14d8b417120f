/*
 * Overrides the default help viewer's browse-error report so the exception's localized message
 * appears in a modal error dialog over the owner window.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.help.DefaultHelpViewer;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class BrowserHelpViewer extends DefaultHelpViewer {
    /**
     * Parent for the error dialog; if it is null, JOptionPane falls back to its default frame.
     */
    protected final Window owner;

    public BrowserHelpViewer(final Window owner) {
        this.owner = owner;
    }

    @Override
    protected void reportBrowseError(final Exception ex) {
        // The dialog title comes from the shared XManager bundle, and its text is the exception's
        // localized message.
        JOptionPane.showMessageDialog(
            owner, ex.getLocalizedMessage(),
            ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").getString("ERR_BrowseErrorTitle"),
            JOptionPane.ERROR_MESSAGE
        );
    }
}
