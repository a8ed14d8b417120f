/*
 * Mirrors an observable string buffer in a Swing document that only the buffer can change. The
 * constructor copies the buffer's current text, then registers a listener whose insert and remove
 * callbacks call the superclass edit methods. The public overrides throw on any other edit.
 * Offsets pass through unchanged, which keeps the document and buffer text aligned.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.buffer.ObservableStringBuffer;
import com.meldavex.rx.bind.model.buffer.StringBufferListener;
import com.meldavex.rx.bind.model.buffer.WeakStringBufferListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class TextAreaDocument extends PlainDocument {
    private static final Logger logger = LogManager.getLogger();
    private final ObservableStringBuffer buffer;
    /**
     * Kept in a field so the document holds a strong reference to the listener given to
     * WeakStringBufferListener.
     */
    private final StringBufferListener bufferListener = new BufferChangeListener();

    TextAreaDocument(ObservableStringBuffer buffer) {
        this.buffer = buffer;
        try {
            // Calls the superclass directly because this class's own insertString always throws.
            super.insertString(0, buffer.toString(), null);
        }
        catch( BadLocationException e ) {
            logger.error("Unexpected BadLocationException", e);
        }
        // Registered after the first copy; later buffer inserts and removals are applied on top of
        // that text.
        WeakStringBufferListener.add(buffer, bufferListener);
    }

    @Override
    public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
        // Edits from the view or from other code fail with UnsupportedOperationException, so only
        // buffer events change the text.
        throw new UnsupportedOperationException();

    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        throw new UnsupportedOperationException();
    }

    private class BufferChangeListener implements StringBufferListener {

        @Override
        public void inserted(int offset, String value) {
            try {
                TextAreaDocument.super.insertString(offset, value, null);
            }
            catch( BadLocationException e ) {
                // On a bad offset the change is logged and skipped rather than thrown back into
                // the buffer's notification.
                logger.error("Unexpected BadLocationException", e);
            }
        }

        @Override
        public void removed(int offset, int length) {
            try {
                TextAreaDocument.super.remove(offset, length);
            }
            catch( BadLocationException e ) {
                logger.error("Unexpected BadLocationException", e);
            }
        }
    }
}
