/*
 * Replaces the editor's document with one that pushes the edited text into the model's selection
 * after every change. Inserts and removes each trigger one update. Replace suppresses the updates
 * from its inner steps with a flag and updates once at the end. Nothing is installed when the
 * editor component is not a text component.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Combo box whose selected item follows the text typed into its editor.
 */
public class EditableComboBox extends JComboBox {

    public EditableComboBox() {
        Component editor = getEditor().getEditorComponent();
        if (editor instanceof JTextComponent) {

            JTextComponent editorTextComponent = (JTextComponent) editor;

            editorTextComponent.setDocument(
                new PlainDocument() {

                    // True only during replace, so the remove and insert it performs skip their
                    // own selection updates.
                    private boolean updateSelectedPending = false;

                    @Override
                    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                        try {
                            // The same thread can take the document write lock again, so the
                            // superclass's own locking and the selection update both run under
                            // this hold.
                            writeLock();
                            super.insertString(offs, str, a);
                            if (!updateSelectedPending) {
                                updateSelectedItem();
                            }
                        } finally {
                            writeUnlock();
                        }
                    }

                    @Override
                    public void remove(int offs, int len) throws BadLocationException {
                        try {
                            writeLock();
                            super.remove(offs, len);
                            if (!updateSelectedPending) {
                                updateSelectedItem();
                            }
                        } finally {
                            writeUnlock();
                        }
                    }

                    @Override
                    public void replace(int offs, int len, String str, AttributeSet attributeSet) throws BadLocationException {
                        try {
                            writeLock();
                            updateSelectedPending = true;
                            super.replace(offs, len, str, attributeSet);
                            updateSelectedPending = false;
                            // One update after the whole replacement, so the selection never sees
                            // the text in its half-removed state.
                            updateSelectedItem();
                        } finally {
                            writeUnlock();
                        }

                    }

                    // Selecting an item can rewrite the editor text and move the caret, so caret
                    // and selection are saved first and restored afterwards, letting typing
                    // continue where it was.
                    private void updateSelectedItem() {
                        JTextComponent editor = (JTextComponent)getEditor().getEditorComponent();
                        int position = editor.getCaretPosition();
                        int selectionStart = editor.getSelectionStart();
                        int selectionEnd = editor.getSelectionEnd();
                        getModel().setSelectedItem(getEditor().getItem());
                        editor.setCaretPosition(position);
                        editor.setSelectionStart(selectionStart);
                        editor.setSelectionEnd(selectionEnd);
                    }

                }



            );

        }
    }


}
