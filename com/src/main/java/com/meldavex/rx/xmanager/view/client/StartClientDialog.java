/*
 * Builds the task dialog shown while a client starts. The progress log panel fills the dialog, and
 * Close and Help buttons sit in a bar along the bottom. The title, the log and the Close command
 * all come from the StartClientDialogPresentation. The Help button opens a fixed help page. New
 * dialogs are made through the shared factory returned by getFactory.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.present.client.StartClientDialogPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.meldavex.rx.xmanager.view.task.TaskActivityLogPanel;
import com.meldavex.rx.xmanager.view.task.TaskDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Task dialog of a client being started: the progress messages of the start, with Close and Help buttons.
 */
public class StartClientDialog extends TaskDialog<StartClientDialogPresentation> {

    /**
     * One factory instance is shared. It holds no state and returns a new dialog on each create
     * call.
     */
    private static final Factory factory = new Factory();

    private static class Factory extends AbstractWindowFactory<StartClientDialogPresentation> {
        public PresentationDialog<StartClientDialogPresentation> create(final Window parent, final StartClientDialogPresentation presentation) {
            return new StartClientDialog(parent, presentation);
        }
    }

    public static WindowFactory<StartClientDialogPresentation> getFactory() {
        return factory;
    }

    public StartClientDialog(Window owner, StartClientDialogPresentation presentation) {
        super(owner, presentation);
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        // The title is read once, here. Nothing in this class updates it if the presentation's
        // title value changes later.
        setTitle(presentation.getTitle().getValue());

        JButton closeButton = new JButton(new LocalizedCommandAction(presentation.getCloseCommand(), resources, "DLG_BTN_UniversalClose"));
        // Help runs a ViewHelpCommand that receives this dialog and the StartClientDialog help
        // page.
        JButton helpButton = new JButton(new LocalizedCommandAction(new ViewHelpCommand(this, "XManagerPage.StartClientDialog"), resources, "DLG_BTN_UniversalHelp"));
        // FlowLayout.RIGHT keeps the buttons at the right edge, 5px apart with no vertical gap.
        // The border adds 5px at the left, right and bottom.
        JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttonBar.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        buttonBar.add(closeButton);
        buttonBar.add(helpButton);

        JPanel contentPane = new JPanel(new BorderLayout());
        // The log panel sits in CENTER, so it takes all extra space when the dialog is resized.
        // The button bar in SOUTH keeps its natural height.
        contentPane.add(new TaskActivityLogPanel(presentation.getLogPresentation()), BorderLayout.CENTER);
        contentPane.add(buttonBar, BorderLayout.SOUTH);
        setContentPane(contentPane);
        // Pressing Enter closes the dialog through the presentation's Close command.
        setDefaultButton(closeButton);
    }
}
