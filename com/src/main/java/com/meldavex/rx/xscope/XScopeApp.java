/*
 * Starts the desktop front end. It sets the system look and feel when available and loads
 * XScopeAppPreferences from this package's user preferences node. It then builds an XScopeModel
 * and a dialog presentation over the model and preferences, and shows the dialog. The close
 * command given to the presentation saves the preferences back to the same node and exits the JVM.
 */
package com.meldavex.rx.xscope;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.xmanager.model.prefs.XScopeAppPreferences;

import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Main program.
 */
public class XScopeApp {
	/**
	 * There is no instance state; only the static main is used.
	 */
	private XScopeApp() {
	}

    /**
     * Main program.
     *
     * @param args
     *            ignored.
     */
    public static void main(String[] args) {
        try {
            // Any failure leaves the default look and feel in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
            // ignored
        }

        // Create the preferences.
        final XScopeAppPreferences preferences = new XScopeAppPreferences();
        final Preferences node = Preferences.userNodeForPackage(XScopeApp.class);

        // What we do on close.
        AbstractVoidCommand closeCommand = new AbstractVoidCommand(Expression.TRUE) {
            @Override
            protected void executeImpl() {
                // Saving must come before System.exit, which does not return.
                preferences.save(node);
                System.exit(0);
            }
        };

        // Load the preferences
        preferences.load(node);

        // Create the model.
        XScopeModel model = new XScopeModel();

        XScopeAppDialogPresentation presentation = new XScopeAppDialogPresentation(BeanHolder.create(model), BeanHolder.create(preferences), closeCommand);
        // The dialog is created with a null parent.
        Window dialog = XScopeAppDialog.getFactory().create(null, presentation);
        dialog.setVisible(true);
    }
}
