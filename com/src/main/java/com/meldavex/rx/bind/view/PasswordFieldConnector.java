/*
 * Copies the text typed into a JPasswordField into a bound mutable CharSequence value, and mirrors
 * the component's editable flag onto the field. After each insertion or removal, a document
 * listener pushes the whole password as a SensitiveCharSequence, which is cleared right after
 * setValue. A shared listener logs a warning if the field's document is replaced, because the
 * document listener is attached only to the document present at construction. Unbind removes both
 * Swing listeners and the weak editable listener.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.component.EditableComponent;
import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.security.SensitiveCharSequence;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class PasswordFieldConnector extends ComponentConnector<JPasswordField,EditableComponent<?>>
{
    static PasswordFieldConnector connect(JPasswordField jcomponent, PasswordField component)
    {
        return new PasswordFieldConnector(jcomponent,component,component);
    }

    private final MutableValue<CharSequence> value;

    private final EditableChangeListener editableChangeListener = new EditableChangeListener();

    private final WeakPropertyChangeListener weakEditableChangeListener;

    /**
     * One static instance serves every connector; it only logs, so sharing it keeps no per-field
     * state.
     */
    private static final PropertyChangeListener documentPropertyListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            Logger logger = LogManager.getLogger();
            logger.warn("Document changed on bound JTextComponent");
        }
    };

    private final DocumentListener documentListener = new DocumentChangeListener();

    protected PasswordFieldConnector(JPasswordField jcomponent, EditableComponent<?> component, MutableValue<CharSequence> value)
    {
        super(jcomponent,component);
        this.value = value;

        this.jcomponent.addPropertyChangeListener("document",documentPropertyListener);
        this.jcomponent.getDocument().addDocumentListener(documentListener);

        // Registered for the EDITABLE property name only, so other property changes on the
        // component do not reach this listener.
        this.weakEditableChangeListener =
            WeakPropertyChangeListener.add(component,EditableComponent.EDITABLE.getName(),editableChangeListener);
    }


    @Override
    public void unbind()
    {
        super.unbind();
        this.jcomponent.removePropertyChangeListener("document",documentPropertyListener);
        this.jcomponent.getDocument().removeDocumentListener(documentListener);
        this.weakEditableChangeListener.unregister();
    }

    private class EditableChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Reads the flag from the component rather than from the event, so the field matches
            // isEditable when the change arrives.
            jcomponent.setEditable(component.isEditable());
        }
    }

    private class DocumentChangeListener implements DocumentListener
    {
        @Override
        public void insertUpdate(DocumentEvent e)
        {
            // Don't convert to String if possible
            SensitiveCharSequence password = new SensitiveCharSequence(jcomponent.getPassword());
            // getPassword returns the whole current text, so each edit sends the complete
            // password, not just the changed characters.
            value.setValue(password);
            // Cleared once setValue returns, so the value must take what it needs during that
            // call.
            password.clear();
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            // Don't convert to String if possible
            SensitiveCharSequence password = new SensitiveCharSequence(jcomponent.getPassword());
            value.setValue(password);
            password.clear();
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {
        }
    }
}
