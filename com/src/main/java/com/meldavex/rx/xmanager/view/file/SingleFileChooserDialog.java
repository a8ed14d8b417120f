/*
 * Embeds one JFileChooser as the whole content of a prompt dialog and forwards the chooser's
 * approve and cancel actions to the presentation. The constructor seeds the chooser from the
 * presentation's current file before adding the listener, so the starting folder or selection
 * reflects that value.
 */
package com.meldavex.rx.xmanager.view.file;

import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.xmanager.present.file.FileChooserPresentation;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * A prompt dialog holding a file chooser that picks a single file. Approving stores the selected file in the
 * presentation's file value and executes its OK command; cancelling executes its cancel command. Subclasses set the
 * title and configure {@link #chooser} (filters, selection mode).
 *
 * @param <PresentationType> the type of the file chooser presentation
 */
public class SingleFileChooserDialog<PresentationType extends FileChooserPresentation<?>> extends UserPromptDialog<PresentationType> {

    /**
     * Whether the chooser opens an existing file or names a file to save to.
     */
    public enum ChooserType {
        OPEN(JFileChooser.OPEN_DIALOG),
        SAVE(JFileChooser.SAVE_DIALOG);

        /**
         * This holds the JFileChooser dialog type constant passed to setDialogType.
         */
        private final int dialogType;

        ChooserType(int dialogType) {
            this.dialogType = dialogType;
        }
    }

    /**
     * The chooser is created with the dialog and is protected, so a subclass constructor can add
     * filters or change the selection mode after super returns.
     */
    protected final JFileChooser chooser = new JFileChooser();

    public SingleFileChooserDialog(Window parent, final PresentationType presentation, ChooserType type) {
        super(parent, presentation);

        chooser.setDialogType(type.dialogType);
        chooser.setMultiSelectionEnabled(false);

        // Start from the file already held by the presentation: a folder is opened, a file is selected.
        File file = presentation.getFile().getValue();
        if (file != null) {
            // A directory becomes the current folder. Any other value, including a path that does
            // not exist, becomes the selected file.
            if (file.isDirectory()) {
                chooser.setCurrentDirectory(file);
            } else {
                chooser.setSelectedFile(file);
            }
        }

        chooser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
                    // The file is stored before OK runs, so the command sees the new choice. If OK
                    // is disabled, the value is still updated but no command runs.
                    presentation.getFile().setValue(chooser.getSelectedFile());
                    if (presentation.getOkCommand().isEnabled()) {
                        presentation.getOkCommand().execute();
                    }
                } else if (JFileChooser.CANCEL_SELECTION.equals(e.getActionCommand())) {
                    // Any other chooser action command is ignored.
                    if (presentation.getCancelCommand().isEnabled()) {
                        presentation.getCancelCommand().execute();
                    }
                }
            }
        });

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(chooser, BorderLayout.CENTER);
    }
}
