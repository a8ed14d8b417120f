/*
 * Base for prompt dialogs that block other windows of their document while shown and close
 * themselves once their presentation holds a result. Subclasses supply the content, and
 * ModalPromptHandler's blocking setVisible returns when the dialog disposes itself.
 */
package com.meldavex.rx.bind.view.prompt;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;

import java.awt.Dialog;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class UserPromptDialog<PresentationType extends UserPromptPresentation>
    extends PresentationDialog<PresentationType> {

    private final PropertyChangeListener resultChangeListener = new ResultChangeListener();

    protected UserPromptDialog(final Window owner,
                               final PresentationType presentation) {
        super(owner, presentation, Dialog.ModalityType.DOCUMENT_MODAL);

        WeakPropertyChangeListener.add(presentation.getResult(), resultChangeListener);
    }

    private class ResultChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // A null result means no answer yet; any non-null value disposes the dialog.
            if (evt.getNewValue() != null) {
                dispose();
            }
        }
    }
}
