/*
 * Keeps a read-only PlainDocument in step with an observable queue of strings, one line per
 * element, each followed by the platform line separator. The public insertString and remove throw,
 * so the text changes only through the queue listener, which calls the superclass methods
 * directly. On add it appends at the end, on remove it deletes the first line, and on replace it
 * rebuilds the whole text. The constructor copies the queue's current contents before registering.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.queue.ObservableQueue;
import com.meldavex.rx.bind.model.queue.QueueListener;
import com.meldavex.rx.bind.model.queue.WeakQueueListener;
import com.meldavex.rx.util.Platform;

import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Maintains a PlainDocument based on an ObservableQueue of strings
 */
class RollingLogDocument extends PlainDocument
{
    private static final Logger logger = LogManager.getLogger();

    private final ObservableQueue<String> statements;
    /**
     * Held in a field so the document keeps a strong reference to the listener it registers
     * through WeakQueueListener.
     */
    private final QueueListener<String> statementQueueListener = new StatementQueueListener();

    /**
     * Any update to the queue will update the document.
     */
    /*package*/ RollingLogDocument(ObservableQueue<String> statements)
    {
        this.statements = statements;

        for (String statement : statements)
        {
            // Reuses the add path, so existing statements are appended in iteration order, just as
            // new ones would be.
            statementQueueListener.added(statement);
        }

        WeakQueueListener.add(statements,statementQueueListener);
    }

    /**
     * Disabled.
     */
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Disabled.
     */
    @Override
    public void remove(int offs, int len) throws BadLocationException
    {
        throw new UnsupportedOperationException();
    }

    private class StatementQueueListener implements QueueListener<String>
    {
        @Override
        public void added(String elementAdded)
        {
            try
            {
                String value = elementAdded + Platform.LINE_SEPARATOR;
                RollingLogDocument.super.insertString(getLength(),value,null);
            }
            catch (BadLocationException e)
            {
                logger.error("Unexpected BadLocationException",e);
            }
        }

        @Override
        public void replaced(List<String> elementsAdded, List<String> elementsRemoved)
        {
            // Replace the entire document

            try
            {
                // elementsRemoved is not read; the text is cleared and rebuilt from elementsAdded
                // alone.
                RollingLogDocument.super.remove(0,getLength());

                for (String elementAdded : elementsAdded)
                {
                    String value = elementAdded + Platform.LINE_SEPARATOR;
                    RollingLogDocument.super.insertString(getLength(),value,null);
                }
            }
            catch (BadLocationException e)
            {
                logger.error("Unexpected BadLocationException",e);
            }
        }

        @Override
        public void removed(String elementRemoved)
        {
            try
            {
                int length = elementRemoved.length() + Platform.LINE_SEPARATOR.length();
                // Deletes from offset 0, which is correct only when the removed element is the
                // oldest line. For "abc" with a one-character separator, four characters are
                // removed.
                RollingLogDocument.super.remove(0,length);
            }
            catch (BadLocationException e)
            {
                logger.error("Unexpected BadLocationException",e);
            }
        }
    }
}
