package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.component.EditableComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.component.TextSelectableComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.converter.MutableIntegerString;
import com.meldavex.rx.bind.presentation.value.converter.MutableIntegerStringBlanking;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents a binding between a Component and a JTextComponent (more specifically, a JTextField)  The binding can be broken
 * with a call to the {@link #unbind()} method.
 */
class FieldConnector extends ComponentConnector<JTextComponent, EditableComponent<?>> {
    /**
     * Shared by every instance. The document listener is attached to the document present at
     * construction, so edits to a replacement document are not written to value. This listener
     * only logs that the document was replaced.
     */
    private static final PropertyChangeListener documentPropertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Logger logger = LogManager.getLogger();
            logger.warn("Document changed on bound JTextComponent");
        }
    };


    /**
     * Create a new FieldConnector.  Both the component and jcomponent must not be bound to anything.
     * @param jcomponent - the object implementing the JComponent.
     * @param textField - the view-model, which also holds the text value
     */
    static FieldConnector connect( JTextComponent jcomponent, TextField textField) {
        return new FieldConnector(jcomponent, textField, textField);
    }


    /**
     * Create a new FieldConnector for an integer component.  Both the component and jcomponent must not be bound to anything.
     * @param jcomponent - the object implementing the JComponent.
     * @param numericField - the view-model
     */
    static FieldConnector connect( JTextComponent jcomponent, NumericField numericField) {
        return connect(jcomponent, numericField, false);
    }

    /**
     * Create a new FieldConnector for an integer component.  Both the component and jcomponent must not be bound to anything, and
     * the jcomponent should start with a blank string as its value. The component must be nullable.
     * @param jcomponent - the object implementing the JComponent.
     * @param numericField - the view-model
     * @param nullable - if true, negative values will be represented by an empty string in the document
     */
    static FieldConnector connect( JTextComponent jcomponent, NumericField numericField, boolean nullable) {
        // Either converter presents the NumericField as the String value that the text component
        // edits.
        MutableValue<String> value;
        if(nullable)
            value = MutableIntegerStringBlanking.create(numericField);
        else
            value = MutableIntegerString.create(numericField);
        return new FieldConnector(jcomponent, numericField, value);
    }

    static FieldConnector connect(JTextComponent jcomponent, TextLabel textLabel) {
        // A TextLabel is wrapped so it can be bound as an EditableComponent. Its enabled state is
        // taken from the label's ENABLED property.
        Value<Boolean> enabled = BeanHolder.create(textLabel).getProperty(Component.ENABLED);

        EditableComponent<String> editableComponent = new EditableComponent<String>(textLabel, enabled, Expression.FALSE);
        // The label itself is passed as the value. If it is not a MutableValue, any document edit
        // other than one made by the value listener throws ClassCastException in the document
        // listener.
        return new FieldConnector(jcomponent, editableComponent, textLabel);
    }

    protected FieldConnector(JTextComponent jcomponent, EditableComponent<?> component, Value<String> value) {
        super(jcomponent, component);

        this.value = value;
        // Editable state and text are applied before any listener is added.
        jcomponent.setEditable( component.isEditable() );
        // The document listener is added only after this, so the initial text is not written back
        // into value.
        jcomponent.setText(value.getValue()); // Initial value
        jcomponent.getDocument().addDocumentListener(documentListener);
        jcomponent.addPropertyChangeListener("document", documentPropertyListener);

        weakEditableChangeListener = WeakPropertyChangeListener.add(component, EditableComponent.EDITABLE.getName(),
                editableChangeListener);
        weakValueChangeListener = WeakPropertyChangeListener.add(value, valueChangeListener);
        weakSelectAllListener = WeakPropertyChangeListener.add(component, TextSelectableComponent.SELECT_ALL.getName(),
                selectAllListener);
        weakFocusListener = WeakPropertyChangeListener.add(component, TextSelectableComponent.FOCUS.getName(),
                focusListener);
    }


    private class EditableChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            jcomponent.setEditable( component.isEditable() );
        }
    }

    private final EditableChangeListener editableChangeListener = new EditableChangeListener();
    private final WeakPropertyChangeListener weakEditableChangeListener;

    private class ValueChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // setText fires document remove and insert events. The flag stops those being written
            // back into value, which would otherwise also receive the intermediate text.
            if (!changing) {
                changing = true;
                try {
                    jcomponent.setText(value.getValue());
                }
                finally {
                    changing = false;
                }
            }
        }
    }

    private final Value<String> value;
    private final ValueChangeListener valueChangeListener = new ValueChangeListener();
    private final WeakPropertyChangeListener weakValueChangeListener;
    /**
     * Shared by both directions: it is true while text is being pushed either way, so the echo
     * from the other side is dropped. Because it is a plain field, both directions must run on the
     * same thread.
     */
    private boolean changing;

    private class DocumentChangeListener implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent e) {
            // Reads the whole text rather than the event's change, so value always receives the
            // full current text. Any insert or remove that is not an echo of value reaches the
            // MutableValue cast.
            if (!changing) {
                changing = true;
                try {
                    ((MutableValue<String>) value).setValue(jcomponent.getText());
                }
                finally {
                    changing = false;
                }
            }
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            if (!changing) {
                changing = true;
                try {
                    ((MutableValue<String>) value).setValue(jcomponent.getText());
                }
                finally {
                    changing = false;
                }
            }
        }

        /**
         * Only attribute changes arrive here. They leave the text unchanged, so nothing is
         * written.
         */
        @Override
        public void changedUpdate(DocumentEvent e) {

        }
    };

    private final DocumentListener documentListener = new DocumentChangeListener();




    private class SelectAllListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // SELECT_ALL acts as an event rather than as state: any change of the property selects
            // all text, whatever its new value.
            jcomponent.selectAll();
        }
    }

    private final SelectAllListener selectAllListener = new SelectAllListener();
    private final WeakPropertyChangeListener weakSelectAllListener;

    private class MyFocusListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // FOCUS acts as an event too: every change of the property requests focus, whatever
            // its new value.
            jcomponent.requestFocusInWindow();
        }
    }

    private final MyFocusListener focusListener = new MyFocusListener();
    private final WeakPropertyChangeListener weakFocusListener;

    /**
     * Unbind the component from the Value.
     */
    @Override
    public void unbind() {
        super.unbind();
        // This listener was added directly, not through a weak wrapper, so it is removed directly.
        jcomponent.getDocument().removeDocumentListener(documentListener);

        weakEditableChangeListener.unregister();
        weakValueChangeListener.unregister();
        weakSelectAllListener.unregister();
        weakFocusListener.unregister();
    }
}
